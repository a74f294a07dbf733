package com.nornetec.arielle.csv;

import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.base.Charsets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * THIS CLASS IS NOT THREAD SAFE!
 */
public class CsvWriter {

	public final OutputStream output;
	public final MonitoringData data;

	public CsvWriter(OutputStream output, MonitoringData data) {
		this.output = output;
		this.data = data;
	}

	public void write() throws IOException {
		writeHeader();
		writeData(0);
	}
	
	/**
	 * Writes rows from startRowIndex to the largest sample count over all series. This lets rows
	 * be added after earlier ones without repeating the header.
	 */
	public void writeData(int startRowIndex) throws IOException {
		int sampleRows = 0;
		for (Series series : data.getSeriesMap().values()) {
			sampleRows = Math.max(series.getSamples().size(), sampleRows);
		}
		
		for (int row = startRowIndex; row < sampleRows; ++row) {
			List<String> rowData = new ArrayList<>(data.getSeriesMap().size());
			// Columns follow the same getSeriesMap() iteration order as writeHeader, which keeps
			// cells under their headers.
			for (Series series : data.getSeriesMap().values()) {
				String value = series.getValue(row);
				value = CsvWriter.addQuotesIfNeeded(value);
				rowData.add(value);
			}
			// Trailing empty cells are cut. For example, "1", "", "" is written as just 1, and a
			// row of only empty cells still keeps one cell.
			String csvRow = StringUtils.join(";", rowData, 0, countIncludingAllNonEmpty(rowData));
			csvRow += "\r\n";
			write(csvRow);
		}
	}
	
	public void writeHeader() throws IOException {
		// Runs before anything is written, so a bad key leaves the output untouched.
		keySanityCheck();
		List<String> rowData = new ArrayList<>();
		for (Series series : data.getSeriesMap().values()) {
			// Header names are always quoted, even when they contain no quote or separator.
			String value = addQuotes(series.getKey().getName());
			rowData.add(value);
		}
		String csvRow = StringUtils.join(";", rowData);
		csvRow += "\r\n";
		write(csvRow);
	}

	/**
	 * Finds out how many values from the start of the list there are before a run of empty values. Nulls
	 * and empty strings after the count are considered useless empty cells which are ignored. The count is
	 * at least 1.
	 * 
	 * @param values the values to investigate.
	 * @return the number.
	 */
	public static int countIncludingAllNonEmpty(List<String> values) {
		int lastNonEmpty;
		// Scans from the end for the last non-null, non-empty value and returns its position
		// counted from 1.
		for (lastNonEmpty = values.size(); lastNonEmpty > 0; --lastNonEmpty) {
			String val = values.get(lastNonEmpty - 1);
			if (val != null && val.length() > 0) {
				return lastNonEmpty;
			}
		}
		// An all-empty list still counts 1, so the row is written as a single empty cell.
		return 1;
	}

	/**
	 * Escapes the input and adds double quotes around the escaped string.
	 * 
	 * @param s the string to escape.
	 * @return the escaped string with quotes around it.
	 */
	public static String addQuotes(String s) {
		if (s.contains("\"")) {
			s = escapeDoubleQuotes(s);
		}
		return '"' + s + '"';
	}

	/**
	 * Escapes the input if necessary.
	 * 
	 * @param s the string to escape.
	 * @return the escaped string.
	 */
	public static String addQuotesIfNeeded(String s) {
		if (s == null) {
			s = "";
		} else if (s.contains("\"") || s.contains(";")) {
			s = addQuotes(s);
		}
		return s;
	}

	/**
	 * Escapes all double quotes in the input
	 * 
	 * @param s the string to escape.
	 * @return the escaped string.
	 */
	public static String escapeDoubleQuotes(String s) {
		return s.replace("\"", "\"\"");
	}

	/**
	 * Leveraging the fact that we have parser available as well, make sure that all the names of the series
	 * keys are "stable", i.e. not changed by reconstructing keys from names.
	 */
	private void keySanityCheck() {
		// CsvReader rebuilds keys from header names with parseByName, so a name that does not
		// parse back to an equal key would not survive a write and read.
		for (Series series : data.getSeriesMap().values()) {
			SeriesKey parsed = SeriesKeyUtil.parseByName(series.getKey().getName());
			if (parsed == null || !parsed.equals(series.getKey())) {
				throw new IllegalArgumentException(
						"MonitoringData contains key that does not have stable serialization: "
								+ series.getKey()
								+ " "
								+ series.getKey().getName()
								+ " "
								+ (parsed == null ? null : parsed.getName()));
			}
		}
	}

	private void write(String row) throws IOException {
		// Rows are encoded one at a time with CsvConstants.ENCODING.
		byte[] bytes = row.getBytes(CsvConstants.ENCODING);
		output.write(bytes, 0, bytes.length);
	}

	/**
	 * Returns the CSV file bytes using UTF-8 encoding.
	 * 
	 * @return the bytes.
	 */
	public static byte[] toBytes(MonitoringData data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		CsvWriter writer = new CsvWriter(baos, data);
		writer.write();
		try {
			baos.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return baos.toByteArray();
	}

	/**
	 * Returns the CSV file contents as string, decoded from UTF-8.
	 * 
	 * @return the string.
	 */
	public static String toString(MonitoringData data) throws IOException {
		return new String(toBytes(data), Charsets.UTF_8);
	}

	/**
	 * Returns the CSV file contents as string with \n replacing the normal \r\n line feeds. For debugging.
	 * 
	 * @return the string.
	 */
	public static String toStringJavaLineFeeds(MonitoringData data) throws IOException {
		String s = toString(data);
		String searchFor = "\r\n".replaceAll("\\\\", "\\\\\\\\");
		return s.replace(searchFor, "\n");
	}

}
