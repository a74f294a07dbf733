package com.nornetec.arielle.csv;

import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.SeriesKeyUtil;
import com.nornetec.arielle.util.StringUtils;
import com.google.common.collect.ImmutableList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * THIS CLASS IS NOT THREAD SAFE!
 */
public class CsvReader {

	private static final Logger logger = LoggerFactory.getLogger(CsvReader.class);

	/** The data columns headers. */
	private String[] header;

	/** The line number. */
	private int lineNumber;

	/** The reader to read the input stream. Has UTF-8 encoding. */
	private final Reader reader;

	/**
	 * All reads go through this buffered wrapper around reader; close() closes both.
	 */
	private final BufferedReader bufferedReader;

	/**
	 * Creates a reader that reads the CSV data in the given input stream. The input stream is expected to
	 * use UTF-8 encoding.
	 * 
	 * @param in the input stream.
	 */
	public CsvReader(InputStream in) {
		// We assume the input is in UTF-8 encoding
		try {
			// Every JVM must support UTF-8, so this catch is not expected to run.
			reader = new InputStreamReader(in, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error reading CSV.", e);
		}
		bufferedReader = new BufferedReader(reader);
	}

	/**
	 * Creates a reader that reads the CSV data in the given file. The file is expected to be encoded as
	 * UTF-8.
	 * 
	 * @param file the input file.
	 * @throws FileNotFoundException if file can not be found
	 */
	public CsvReader(File file) throws FileNotFoundException {
		// We assume the input is in UTF-8 encoding
		try {
			reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Error reading CSV.", e);
		}
		bufferedReader = new BufferedReader(reader);
	}

	/**
	 * Parses the CSV file and returns all the records in it.
	 * 
	 * @return the records.
	 */
	public Iterable<String[]> parseRecords() throws IOException {
		// The first line is always taken as the header, so records start from the second line. An
		// empty or missing first line gives an empty header.
		parseColumnsHeader();
		List<String[]> recordList = new ArrayList<>();
		while (true) {
			String[] record = parseRecord();
			if (record == null) {
				break;
			}
			recordList.add(record);
		}
		// The stream is closed here, so an instance can serve only one parse call.
		close();
		return recordList;
	}

	/**
	 * Reads at most outputRowCount data rows into series keyed by the header columns, then closes
	 * the stream like the other parse methods.
	 */
	public MonitoringData parseMonitoringData(int outputRowCount) throws IOException {
		parseColumnsHeader();
		// Keys are built from the header parsed just above.
		MonitoringData monitoringData = new MonitoringData(getSeriesKeys());
		int row = 0;
		ImmutableList<SeriesKey> keys = getSeriesKeys();
		
		while (true) {
			String[] record = parseRecord();
			if (record == null || row >= outputRowCount) {
				break;
			}
			// Cells beyond the header width are dropped. A short record adds no sample for its
			// missing columns in that row.
			for (int column = 0; column < Math.min(keys.size(), record.length); column++) {
				SeriesKey key = keys.get(column);
				String sample = record[column];
				monitoringData.addSample(row, key, sample);
			}
			++row;
		}
		
		close();
		return monitoringData;
	}

	/**
	 * Parses the CSV file and returns all the data series keys in it.
	 * 
	 * @return the series keys.
	 */
	public ImmutableList<SeriesKey> parseSeriesKeys() throws IOException {
		parseColumnsHeader();
		close();
		return getSeriesKeys();
	}

	/**
	 * Close errors are only logged, so an already parsed result is still returned.
	 */
	private void close() {
		try {
			reader.close();
			bufferedReader.close();
		} catch (IOException e) {
			logger.error("Closing readers", e);
		}
	}

	/** Parsers the columns' header. */
	private void parseColumnsHeader() throws IOException {
		// The header is parsed with line number 0, which the error messages use to mark the
		// header.
		header = split(readLine(), 0);
	}

	/**
	 * Parses a single line of data record.
	 * 
	 * @return the parsed line as array with a string for each column. null if no input is left.
	 */
	private String[] parseRecord() throws IOException {
		String[] record;
		String line = readLine();
		
		if (line != null) {
			record = split(line, lineNumber);
			lineNumber++;
		} else {
			record = null;
		}

		return record;
	}

	/**
	 * Splits a CSV line to its pieces. Takes into account the fields surrounded by quotes.
	 * 
	 * @param s the string to split.
	 * @param lineNumber the line number (with regards to input file). 0 indicates it is header. this is only
	 * used for the error reporting.
	 * @return the split parts. An empty array if s was null or empty.
	 */
	static String[] split(String s, int lineNumber) {
		String[] parts;

		if (StringUtils.isEmptyOrNull(s)) {
			parts = new String[0];
		} else {
			// A separator is split only when an even number of quotes follows it up to the end of
			// the line, i.e. when it is outside a quoted field. Limit -1 keeps trailing empty
			// fields, so a line ending in a separator still yields a last, empty column.
			parts = s.split(CsvConstants.SEPARATOR_CHAR + "(?=([^\"]*\"[^\"]*\")*[^\"]*$)", -1);
			for (int i = 0; i < parts.length; i++) {
				parts[i] = removeQuotes(parts[i], lineNumber);
			}
		}

		return parts;
	}

	/**
	 * Reads a line from CSV.
	 * 
	 * @return the line. Doesn't have the newline. null if no input left.
	 */
	public String readLine() throws IOException {
		return bufferedReader.readLine();
	}

	/**
	 * Removes quotes from the given string if they seem to be properly there. If they don't seem to be
	 * properly used, throws IllegalArgumentException. Also double-quotations are replaced with single
	 * quotes.
	 * 
	 * @param s the string to check.
	 * @param lineNumber the line number (with regards to input file). 0 indicates it is header. this is only
	 * used for the error reporting.
	 * @return null if the string was null or empty. The string itself if it wasn't quoted. The contents of
	 * quotes if it was properly quoted.
	 */
	public static String removeQuotes(String s, int lineNumber) {
		// Empty fields come back as null, not as an empty string.
		if (s == null || s.length() == 0) {
			return null;
		}

		if (s.charAt(0) == CsvConstants.QUOTE_CHAR) {
			// Quotes have been used, check they are done properly and remove them.
			if (s.charAt(s.length() - 1) != CsvConstants.QUOTE_CHAR) {
				throw new IllegalArgumentException("Ending quote missing on a column on line " + lineNumber);
			}
			// Strip the outer quotes and keep only the content between them.
			s = s.substring(1, s.length() - 1);

			// If there are quotes still within, there should be only 2 consecutive quotes in them, other
			// quotes are error.
			if (s.contains("\"")) {
				// A doubled quote stands for one literal quote. For example, the field "a""b"
				// becomes a""b here, splits into a and b, and is joined back as a"b. Any quote
				// left in a part was not doubled.
				String[] parts = s.split("\"\"", -1);
				for (String part : parts) {
					if (part.contains("\"")) {
						throw new IllegalArgumentException("Quote incorrectly quoted on a column on line "
								+ lineNumber);
					}
				}
				s = StringUtils.join("\"", parts);
			}
		} else {
			// Quotes have not been used, there should not be any quotes. If there are, it's an error.
			if (s.contains("\"")) {
				throw new IllegalArgumentException(
						"Data contains quotes but whole column entry is not quoted on line " + lineNumber);
			}
		}

		return s;
	}
	
	private SeriesKey getSeriesKey(String header) {
		return SeriesKeyUtil.parseByName(header);
	}

	/**
	 * header is only set by parseColumnsHeader, so call this after one of the parse methods. Each
	 * column name is turned into a key by SeriesKeyUtil.parseByName.
	 */
	public ImmutableList<SeriesKey> getSeriesKeys() {
		ImmutableList.Builder<SeriesKey> builder = ImmutableList.builder();
		for (String column : header) {
			builder.add(getSeriesKey(column));
		}
		return builder.build();
	}

}
