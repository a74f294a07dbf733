/*
 * Reports memory and storage figures from the activity manager, the Java runtime, /proc/meminfo
 * and the data partition via StatFs. sufficientTotalMemory compares the data partition's total
 * size against a 1 GiB threshold. That size is cached after the first StatFs lookup.
 */
package com.nornetec.booga.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryUtils {
	private static final Logger logger = LoggerFactory.getLogger(MemoryUtils.class);
	/**
	 * 1 GiB, 1073741824 bytes.
	 */
	private static final long REQUIRED_MEMORY_AMOUNT = 1024 * 1024 * 1024;
	/**
	 * 10 GiB; the long cast applies to the first factor, so the whole product is computed in long
	 * and does not overflow int.
	 */
	private static final long SAFE_MEMORY_AMOUNT = (long) 10 * 1024 * 1024 * 1024;
	/**
	 * Cache for getTotalInternalMemoryBytes; 0 means not yet computed.
	 */
	private static long totalMemoryBytes = 0;
	
	/**
	 * System-wide available memory from the activity manager, not limited to this process.
	 */
	public static long getFreeMemoryBytes(Context ctx) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		return mi.availMem;
	}
    
    /**
     * Gets amount of free memory available to application in bytes.
     * @return Amount of available memory to application or -1 if value could not be retrieved
     */
    public static long getFreeMemoryBytesApp() {
        long memorySize = -1;
        try {
        	memorySize = Runtime.getRuntime().freeMemory();
        } catch (Exception e) {
        	logger.error("Could not get app memory usage", e);
        }
        return memorySize;
    }
    
    /**
     * Gets total amount of memory in the application's runtime in bytes.
     * 
     * @return Amount of total memory of the application's runtime or -1 if value could not be retrieved
     */
    public static long getTotalMemoryBytesApp() {
        long memorySize = -1;
        try {
        	memorySize = Runtime.getRuntime().totalMemory();
        } catch (Exception e) {
        	logger.error("Could not get app memory usage", e);
        }
        return memorySize;
    }
    
	public static boolean sufficientTotalMemory() {
		// This local shadows the cached static field of the same name.
		long totalMemoryBytes = getTotalInternalMemoryBytes();
		logger.debug("total memory bytes:" + totalMemoryBytes + ", required: " + REQUIRED_MEMORY_AMOUNT);
		return totalMemoryBytes >= REQUIRED_MEMORY_AMOUNT;
	}

	public static long getTotalMemoryBytes() {
		RandomAccessFile reader = null;
	    try {
	    	  // Only the first line is read. It must match MemTotal followed by a kB count, which
	    	  // is multiplied by 1024, so "MemTotal: 2048 kB" gives 2097152.
	    	  reader = new RandomAccessFile("/proc/meminfo", "r");
	    	  String load = reader.readLine();
	    	  reader.close();
	    	  
	    	  Pattern p = Pattern.compile("\\s*MemTotal\\:\\s*(\\d+)\\s*kB");
	    	  logger.debug("meminfo:" + load);
	    	  Matcher m = p.matcher(load);
	    	  if (m.matches()) {
	    		  String group = m.group(1);
	    		  return Long.parseLong(group) * 1024;
	    	  }
		    // A first line that does not match returns the 10 GiB fallback, as does any exception
		    // below.
		    return SAFE_MEMORY_AMOUNT;
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	return SAFE_MEMORY_AMOUNT;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
	    }
	}


    public static long getTotalInternalMemoryBytes() {
		// Total size of the data partition as block count times block size, computed on the first
		// call and reused afterwards.
		if (totalMemoryBytes == 0) {
	        File path = Environment.getDataDirectory(); 
	        StatFs stat = new StatFs(path.getPath()); 
	        long blockSize = stat.getBlockSize(); 
	        long totalBlocks = stat.getBlockCount(); 
	        totalMemoryBytes = totalBlocks * blockSize;
		}
        return totalMemoryBytes;
    }

}
