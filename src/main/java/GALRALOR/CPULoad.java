package GALRALOR;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import android.util.Log;

/**
 * Total CPU usage in percent, from the "cpu" line of /proc/stat: the share of non-idle time
 * between two calls of getUsage. The first call gives the usage since boot.
 */
public class CPULoad
{
	private static final String TAG = "CPULoad";
	private static final String PROC_STAT = "/proc/stat";

	public long m_lUsage;

	private long m_lLastTotal;
	private long m_lLastIdle;

	public CPULoad()
	{
		m_lUsage = 0;
		m_lLastTotal = 0;
		m_lLastIdle = 0;
	}

	/**
	 * Reads /proc/stat and updates m_lUsage; on a read error m_lUsage keeps its value.
	 */
	public long getUsage()
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(PROC_STAT)))
		{
			return update(reader.readLine());
		}
		catch (IOException e)
		{
			Log.w(TAG, "cannot read " + PROC_STAT, e);
			return m_lUsage;
		}
	}

	/**
	 * Takes one "cpu user nice system idle iowait irq softirq ..." line. Idle time is idle plus
	 * iowait; the usage is the non-idle share of the time since the previous line, in percent.
	 */
	long update(String _cpuLine)
	{
		if (_cpuLine == null || !_cpuLine.startsWith("cpu"))
			return m_lUsage;
		String[] fields = _cpuLine.trim().split("\\s+");
		long total = 0;
		long idle = 0;
		for (int i = 1; i < fields.length; i++)
		{
			long value = Long.parseLong(fields[i]);
			total += value;
			if (i == 4 || i == 5)
				idle += value;
		}
		long deltaTotal = total - m_lLastTotal;
		long deltaIdle = idle - m_lLastIdle;
		m_lLastTotal = total;
		m_lLastIdle = idle;
		if (deltaTotal > 0)
			m_lUsage = Math.round(100.0 * (deltaTotal - deltaIdle) / deltaTotal);
		return m_lUsage;
	}
}
