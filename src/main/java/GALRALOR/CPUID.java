/*
 * Keeps one shared object that gathers processor and battery details and turns them into a text
 * report. getInstance creates the object lazily, and init and refresh forward to socinfos.
 * printReport reads the socinfos fields, the GPU strings that OGLRenderer writes into this same
 * instance, Build constants and the text from SystemUtils.get_cpu_info, and stores the result in
 * m_szReport. Battery fields are filled only by batteryInfoReceiver when broadcasts reach it, and
 * the storage and RAM getters query the platform on each call.
 */
package GALRALOR;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class CPUID 
{
	/**
	 * Reset by clear(), after which getInstance builds a new object; references obtained earlier
	 * still point at the old one.
	 */
	private static CPUID instance = null;
	
	public static SystemUtils sysUtils = new SystemUtils();
	
	public SOCInfos socinfos;
	public BatteryInfos batteryinfos;
	public BroadcastReceiver batteryInfoReceiver;
	public List<Sensor> sensorList;
	
	public String m_szReport;
	public static int m_iTemperatureUnit = 0;
	public static boolean m_bDoGPU = true;
	public static boolean m_bDoCPULoad = true;
	public static boolean m_bDoSensors = true;
	
	private CPUID() 
	{
		socinfos = new SOCInfos();
		batteryinfos = new BatteryInfos();
		sensorList = null;
		m_szReport = "";
		
		// Copies each broadcast's battery extras into batteryinfos, with absent integer extras
		// read as 0; it does nothing until it is registered with a Context.
		batteryInfoReceiver = 
	    		new BroadcastReceiver()
 	    	    {
			 		public final void onReceive(Context context,
			 									Intent intent)
			 		{
			 			batteryinfos.m_iHealth      = intent.
			 										  getIntExtra("health", 0);
			 			batteryinfos.m_iLevel       = intent.
					  								  getIntExtra("level", 0);
			 			batteryinfos.m_iPlugged     = intent.
			 										  getIntExtra("plugged", 0);
			 			batteryinfos.m_bPresent     = intent.
			 										  getExtras().getBoolean("present");
			 			batteryinfos.m_iScale       = intent.
			 										  getIntExtra("scale", 0);
			 			batteryinfos.m_iStatus      = intent.
			 										  getIntExtra("status", 0);
			 			batteryinfos.m_szTechnology = intent.
			 										  getExtras().getString("technology");
			 			batteryinfos.m_iTemperature = intent.
			 										  getIntExtra("temperature", 0);
			 			batteryinfos.m_iVoltage     = intent.
			 										  getIntExtra("voltage", 0);
			 		}
			 	};
				
	}
	
	/**
	 * Drops only the shared reference, not this object's data, so the next getInstance call starts
	 * from fresh SOCInfos and BatteryInfos.
	 */
	public void clear()
	{	
		instance = null;
	}
	
	/**
	 * Returns the same object on every call until clear() resets the static reference.
	 */
	public static CPUID getInstance()
	{
		if (instance == null)
			instance = new CPUID();		    	    
		return instance;		
	}
	
	
	public void init()
	{
		socinfos.init();
	}	
	

	
	public void printReport()
	{
		// Rebuilds the report from scratch on each call rather than appending to the previous
		// text.
		m_szReport = "";
		
		m_szReport += "CPU : " 	   + socinfos.m_szProcInfoName + "\n";
		m_szReport += "Name : " 	   + socinfos.m_szName        + "\n";
		
		if (socinfos.m_szSubModel!="")
			m_szReport += "Model : " + socinfos.m_szSubModel    + "\n";
		
		m_szReport += "Arch : " 	   + socinfos.m_szArchitecture+ "\n";
		m_szReport += "Rev : " 	   + socinfos.m_szRevision    + "\n";
		m_szReport += "Cores : "     + socinfos.m_iNbCPUs						+ "\n";
		
		// Printed as eight uppercase, zero-padded hex digits, so 255 gives 0x000000FF; a zero or
		// negative value skips the line.
		if (socinfos.m_iCPUID_L>0)
		    m_szReport += "CPUID : 0x" + String.format("%08X", socinfos.m_iCPUID_L)    + "\n";
		
		if (socinfos.m_iNbCompCores>0)
			m_szReport += "Comp. Cores : " + socinfos.m_iNbCompCores + "\n";

		if (socinfos.m_iProcess>0)
			m_szReport += "Process : "     + socinfos.m_iProcess     + " nm" + "\n";
			
		// Integer division by 1000 truncates, so 1958400 becomes 1958 MHz.
		m_szReport += "Max Clock : " + (socinfos.m_iMaxClockFrequency / 1000) + " MHz" + "\n";		
		m_szReport += "GPU Vendor : "  + socinfos.m_szGPUVendor   + "\n";
		m_szReport += "GPU Renderer : "+ socinfos.m_szGPURenderer + "\n";

		// A negative implementer id skips the whole id block, including its trailing blank line.
		if (socinfos.m_iImplementerId >= 0)
		{
			m_szReport += "Impl.id : 0x"+ Integer.toHexString(socinfos.m_iImplementerId ) + "\n";
			m_szReport += "Arch.id : 0x"+ Integer.toHexString(socinfos.m_iArchitecture  ) + "\n";
			m_szReport += "Var.id : " +   socinfos.m_iVariant    + "\n";
			m_szReport += "Part.id : 0x"+ Integer.toHexString(socinfos.m_iPart          ) + "\n";
			m_szReport += "Rev.id : " +   socinfos.m_iRevision   + "\n";	
			m_szReport += "\n";	
		}				
		
		m_szReport += "Model : " + Build.MODEL                    + " (" + Build.PRODUCT + ")\n";
		
		m_szReport += "Manufacturer : " + Build.MANUFACTURER + "\n";
		m_szReport += "Board : " + Build.BOARD               + "\n";
		m_szReport += "Hardware : " + Build.HARDWARE         + "\n";
		m_szReport += "Android Ver. : " + Build.VERSION.RELEASE   + "\n";
		
		// Appends the two ABI lines and then the raw /proc/cpuinfo text.
		m_szReport += "\nCPUInfos : \n" + sysUtils.get_cpu_info() + "\n";		
	}

	/**
	 * @return total size of the data partition in GB
	 */
	public float getTotalMemory() 
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
		long blockSize  = stat.getBlockSize();
		long totalBlocks= stat.getBlockCount();
		// The block product is computed as a long before the float divisions, so 1,000,000 blocks
		// of 4096 bytes give 4,096,000,000 bytes, or about 3.81 GB.
		return totalBlocks * blockSize / 1024f / 1024f / 1024f;
	}

	/**
	 * @return free space of the data partition in GB
	 */
	public float getAvailableMemory()
	{
		StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
		
		long blockSize  = stat.getBlockSize();
		long availableBlocks = stat.getFreeBlocks();
		return availableBlocks * blockSize / 1024f / 1024f / 1024f;
	}

	/**
	 * @return total RAM in MB, read from the first line of /proc/meminfo
	 */
	public int getTotalRAM()
	{
		RandomAccessFile reader = null;
		String load = null;
		int totRam = 0;
		
		try 
		{
			reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();

			// Takes the number before " kB" on the first line: "MemTotal:  3882312 kB" leaves
			// "3882312" as the last space-separated token.
			String[] firstTemp = load.split(" kB");
			String[] secondTemp = firstTemp[0].split(" ");
			String StringVal =  secondTemp[secondTemp.length - 1];
			totRam = Integer.parseInt(StringVal);			
			// totRam/1024 is integer division, so 3882312 kB yields 3791 MB.
			totRam = (int) Math.round(totRam/1024);
			
		} 
		catch (IOException ex) 
		{
			// Only IOException is caught, and it leaves 0 as the returned value.
			ex.printStackTrace();
		}
		finally
		{
			if (reader != null)
			{
				try
				{
					reader.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		} 
		
		return totRam;
	}


	/**
	 * @return available RAM in MB
	 */	
	public int getAvailableRAM(Context anActivity)
	{
		long megs = 0;
		
		ActivityManager activityManager = 
				(ActivityManager)anActivity.getSystemService(
						Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		
		activityManager.getMemoryInfo(mi);
		
		// Converts bytes to MB with truncation, so 1,610,612,736 bytes give 1536.
		megs=mi.availMem / 1024l / 1024l;
		
		return (int)megs;
	}	

	public void refresh()
	{
		try
		{
			// Any exception from socinfos.refresh is printed and swallowed, so callers cannot tell
			// whether the refresh succeeded.
			socinfos.refresh();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		} 		
	}

	
    static 
    {
       // Runs once when the class is first initialized, so the library is loaded before iCPUID can
       // be called.
       System.loadLibrary("cpuid");
    }
    
    /**
     * Implemented in the cpuid native library loaded above.
     */
    public static native int iCPUID(int op,int reg,int[] data);	

}
