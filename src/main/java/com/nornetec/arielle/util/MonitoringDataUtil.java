/*
 * Merges every monitoring-data CSV file in a folder into one MonitoringData and writes it out as a
 * single CSV. Files are processed in name order, and each file's rows are appended after the
 * longest series gathered so far. Each file's run-time column is shifted by the largest run time
 * of the previous file, so consecutive runs form one continuous timeline.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.csv.CsvReader;
import com.nornetec.arielle.csv.CsvWriter;
import com.nornetec.arielle.monitoring.MonitoringData;
import com.nornetec.arielle.monitoring.Series;
import com.nornetec.arielle.monitoring.SeriesKey;
import com.nornetec.arielle.monitoring.VariableType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitoringDataUtil
{
	private static final Logger logger = LoggerFactory.getLogger(MonitoringDataUtil.class);
	
	public void collectMonitoringData(File sourceFolder, File resultFile)
	{
		MonitoringData resultData = new MonitoringData();
		double startRunTime = 0;

		if ( sourceFolder != null && resultFile != null )
		{
			logger.debug("combining monitoring data to file " + resultFile.getName() + " from folder " + sourceFolder.getAbsolutePath());
			List<File> files = getMonitoringDataFiles(sourceFolder);

			StringBuffer sb = new StringBuffer();
			Iterator<File> it = files.iterator();
			while ( it.hasNext() )
			{
				File file = it.next();
				if ( file != null )
				{
					sb.append(file.getName());
				}
				else
				{
					sb.append("null");
				}
				sb.append(" ");
			}
			logger.debug("folder contains monitoringdata files: " + sb.toString());

			it = files.iterator();
			while ( it.hasNext() )
			{
				File file = it.next();
				// The value returned for one file becomes the run-time offset for the next file.
				if ( file != null )
					startRunTime = addMonitoringDataToResultData(file, resultData, startRunTime);
			}

			try
			{
				CsvWriter csvWriter = new CsvWriter(new FileOutputStream(resultFile), resultData);
				csvWriter.write();
			}
			catch (IOException ioe)
			{
				logger.error("writing monitoringdata failed", ioe);
			}
		}
		else
		{
			logger.error("cannot combine monitoring data to file, sourcefolder or resultfile is null");
		}
	}

	private List<File> getMonitoringDataFiles(File sourceFolder)
	{
		final Comparator<File> fileComparator = new Comparator<File>()
		{
			@Override
			public int compare(File f1, File f2)
			{
				if ( f1 != null && f2 != null )
				{
					return f1.getName().compareTo(f2.getName());
				}
				return 0;
			}
		};

		List<File> list;
		// listFiles returns null when the folder is not a directory or cannot be read, which
		// leaves an empty list and nothing to merge.
		File[] filesArray = sourceFolder.listFiles();
		if ( filesArray != null )
		{
			list = Arrays.asList(filesArray);
		}
		else
		{
			list = new ArrayList<File>();
		}
		// Names compare lexicographically, so run_10.csv sorts before run_2.csv and is merged
		// first.
		Collections.sort(list, fileComparator);
		return list;
	}

	/**
	 * Returns the largest shifted run time parsed from this file, or 0 when none is parsed or the
	 * file cannot be read.
	 */
	private double addMonitoringDataToResultData(File sourceFile, MonitoringData resultData, double startRunTime)
	{
		//find current sample count
		int sampleCount = getSampleCount(resultData);

		//for calculating max run time
		double maxRunTime = 0;

		try (FileInputStream inputStream = new FileInputStream(sourceFile))
		{
			CsvReader csvReader = new CsvReader(inputStream);
			MonitoringData monitoringData = csvReader.parseMonitoringData(1000);

			// add series keys that resultfile doesn't have
			for ( SeriesKey seriesKey : monitoringData.getSeriesKeys() )
			{
				// Keys that are new to the result are registered first, so every series of this
				// file exists there before any samples are added.
				if ( !resultData.getSeriesKeys().contains(seriesKey) )
				{
					resultData.addSeries(seriesKey);
				}
			}

			//copy samples to combined monitoring data
			for ( Map.Entry<SeriesKey, Series> seriesEntry : monitoringData.getSeriesMap().entrySet() )
			{
				// Every series restarts at the same row, so all series of this file line up. With
				// 10 rows already merged, a five-row file fills rows 10 through 14.
				int sampleIndex = sampleCount;
				SeriesKey seriesKey = seriesEntry.getKey();
				for ( String sample : seriesEntry.getValue().getSamples() )
				{
					if ( seriesKey.getVariableType() == VariableType.RUN_TIME_SECONDS && sample != null)
					{
						try
						{
							// With a previous maximum of 60.0, the sample "1.5" becomes 61.5; a
							// sample that does not parse stays unchanged.
							double newRunTime = Double.parseDouble(sample) + startRunTime;
							newRunTime = roundTime(newRunTime);
							sample = "" + newRunTime;
							if ( newRunTime > maxRunTime )
								maxRunTime = newRunTime;

						}
						catch (Exception e)
						{
						}

					}
					resultData.addSample(sampleIndex++, seriesKey, sample);
				}
			}
		}
		catch (IOException ioe)
		{
			logger.error("failed to open monitoringdata file", ioe);
		}

		return maxRunTime;
	}

	private double roundTime(double time)
	{
		// Rounds to three decimals: 12.34567 becomes 12346 thousandths, which is 12.346.
		return Math.round(time * 1000d) / 1000d;
	}

	private int getSampleCount(MonitoringData resultData)
	{
		// The longest series sets the row count, and an empty result gives 0, so the first file
		// starts at row 0.
		int sampleCount = 0;
		Map<SeriesKey, Series> seriesMap = resultData.getSeriesMap();
		for ( Series series : seriesMap.values() )
		{
			if ( series.size() > sampleCount )
				sampleCount = series.size();
		}
		return sampleCount;
	}
}
