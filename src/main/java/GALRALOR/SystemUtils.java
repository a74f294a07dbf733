/*
 * Stateless helpers for probing the device: reading integers or text from system files, either
 * directly or through /system/bin/cat, dumping ABI and /proc/cpuinfo text, checking for root
 * access, and rounding up to powers of two. No method touches shared fields, so calls can be made
 * in any order. The two integer readers turn every failure into -1 instead of throwing.
 */
package GALRALOR;

import android.os.Build;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Scanner;

public class SystemUtils
{

	public static final String TAG = "SystemUtils";

	/**
	 * Rounds up to the next power of two.
	 */
	public int Next_Highest_Pow2(int _t)
	{
		// Decrementing first keeps exact powers unchanged: 8 becomes 7, spreads to 7, and then
		// returns 8.
		_t--;
		// Five shifts (1, 2, 4, 8, 16) copy the highest set bit into every lower bit: 5 becomes 4
		// (100), then 110, then 111, and returns 8. Zero wraps to -1, stays -1 and returns 0.
		for (int i=1; i < 32; i=i*2)	_t |= _t >> i;
		return ++_t;	
	}
	
	/**
	 * @return the integer on the first line of the file, or -1 on failure
	 */
	public int readSystemFileAsInt(final String pSystemFile) throws Exception 
	{
		// Stays -1 if the file cannot be opened, is empty (readLine returns null) or does not hold
		// a bare integer, because every exception is swallowed.
		int result = -1;		
		try 
		{
			RandomAccessFile reader = new RandomAccessFile(pSystemFile, "r");
			String line = reader.readLine();			
			reader.close();
			result = Integer.parseInt(line);
		} 
		catch (Exception e) 
		{
		}		
		return result;
	}
	
	/**
	 * Reads the file through /system/bin/cat.
	 * @return the integer content of the file, or -1 on failure
	 */
	public int readSystemFileAsInt2(final String pSystemFile) throws Exception 
	{
		int result = -1;	
		try 
		{
		    // Reads through a child process instead of opening the file directly. Output lines are
		    // joined without separators, so multi-line content fails to parse and yields -1.
		    ProcessBuilder cmd = new ProcessBuilder("/system/bin/cat", pSystemFile);
	
		    java.lang.Process process = cmd.start();
		    try
		    {
		    InputStream in = process.getInputStream();
	
		    result = Integer.parseInt(readFully(in));
		    }
		    finally
		    {
		        try
		        {
		            // All three streams are closed and the process is destroyed whether parsing
		            // succeeded or not; close errors are ignored.
		            process.getInputStream().close();
		            process.getOutputStream().close();
		            process.getErrorStream().close();
		        }
		        catch (IOException e)
		        {
		        }
		        process.destroy();
		    }
		} 
		catch (Exception e) 
		{
		}
	
		return result;
	}
	
	public String readFully(final InputStream pInputStream) throws IOException 
	{
		StringBuilder rResult = new StringBuilder();
		// Line breaks are dropped, so "12\n34" is returned as "1234".
		Scanner scanner = new Scanner(pInputStream);
		while (scanner.hasNextLine()) 
		{
			rResult.append(scanner.nextLine());
		}
		return rResult.toString();
	}
	
	public String get_cpu_info() 
	{
		StringBuffer rStringBuffer = new StringBuffer();
		
		rStringBuffer.append("abi : ").append(Build.CPU_ABI).append("\n");
		
		rStringBuffer.append("abi2 : ").append(Build.CPU_ABI2).append("\n");
		
		// If /proc/cpuinfo is absent, only the two ABI lines are returned; an IOException partway
		// through keeps the lines read so far.
		if (new File("/proc/cpuinfo").exists()) 
		{
			try 
			{
				BufferedReader br = new BufferedReader(
										new FileReader(
										new File("/proc/cpuinfo")));
				
				String aLine;
				
				while ((aLine = br.readLine()) != null) 
				{
					rStringBuffer.append(aLine + "\n");
				}
				
				br.close();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		return rStringBuffer.toString();
	}

	/**
	 * @return true if the command could be started
	 */
	private static boolean canExecute(String commandPath) 
	{
		Process process = null;
	
		try
		{
			// Success means only that exec started the process. Its exit status is never checked,
			// and the finally block destroys it at once.
			process = Runtime.getRuntime().exec(commandPath);
			
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			if (process != null)
			{
				try
				{
					process.destroy();
				}
				catch (Exception e)
				{}
			}
		}
	}	

	public boolean isDeviceRooted() 
	{
		String buildTags = Build.TAGS;
		// The checks run in order and the first hit returns true: test-keys in the build tags,
		// then a Superuser.apk file, then whether su can be started.
		if( buildTags != null && buildTags.contains( "test-keys" ) ) 
		{
		  return true;
		} 
		
		try 
		{
			File file = new File( "/system/app/Superuser.apk" );
			if( file.exists() ) 
			{
				return true;
			}
		} 
		catch( Throwable e1 ) 
		{
		}
	
		return canExecute("su");
	}	


	public String convertStreamToString(InputStream is) throws IOException
	{ 
	    // A null stream gives an empty string.
	    if (is != null)
	    {
	        Writer writer = new StringWriter();

	        char[] buffer = new char[1024];
	        try 
	        {
	            Reader reader = new BufferedReader(
	                    new InputStreamReader(is, "UTF-8"));
	            int n;
	            
	            // Decodes UTF-8 in chunks of up to 1024 chars until the end of the stream; the
	            // finally block closes the input stream even if reading fails.
	            while ((n = reader.read(buffer)) != -1)
	            {
	                writer.write(buffer, 0, n);
	            }
	        } 
	        finally
	        {
	            is.close();
	        }
	        return writer.toString();
	    }
	    else
	    {        
	        return "";
	    }
	}	
}
