package com.nornetec.arielle.csv;

import java.nio.charset.Charset;

/**
 * The monitoring CSV format: UTF-8 text, fields separated by ';' and quoted with '"'.
 */
public final class CsvConstants {

	public static final Charset ENCODING = Charset.forName("UTF-8");

	public static final char SEPARATOR_CHAR = ';';

	public static final char QUOTE_CHAR = '"';

	private CsvConstants() {
	}
}
