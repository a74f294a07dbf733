/*
 * Holds one battery reading as plain public fields that are written directly from outside, and
 * turns the two coded fields, health and charge status, into display text. Nothing here is
 * synchronized or range-checked, so a reader sees whatever values were last assigned.
 */
package GALRALOR;

import android.os.BatteryManager;

/**
 * The battery state as the ACTION_BATTERY_CHANGED broadcast reports it, filled by
 * CPUID.batteryInfoReceiver. Temperature is in tenths of a degree Celsius, voltage in millivolts.
 */
public class BatteryInfos
{
	public int m_iHealth;
	public int m_iLevel;
	public int m_iPlugged;
	public int m_iScale;
	public int m_iStatus;
	public int m_iTemperature;
	public int m_iVoltage;
	public boolean m_bPresent;
	public String m_szTechnology;

	/**
	 * A fresh object holds zero in every code field, and zero matches none of the BatteryManager
	 * constants listed below, so both text getters return "Unknown" until the fields are filled.
	 */
	public BatteryInfos()
	{
		m_iHealth = 0;
		m_iLevel = 0;
		m_iPlugged = 0;
		m_iScale = 0;
		m_iStatus = 0;
		m_iTemperature = 0;
		m_iVoltage = 0;
		m_bPresent = false;
		m_szTechnology = "";
	}

	/**
	 * The BatteryManager.BATTERY_HEALTH_* code as text.
	 */
	public String szGetHealthStatus()
	{
		switch (m_iHealth)
		{
			case BatteryManager.BATTERY_HEALTH_GOOD:                return "Good";
			case BatteryManager.BATTERY_HEALTH_OVERHEAT:            return "Overheat";
			case BatteryManager.BATTERY_HEALTH_DEAD:                return "Dead";
			case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:        return "Over voltage";
			case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE: return "Unspecified failure";
			case BatteryManager.BATTERY_HEALTH_COLD:                return "Cold";
			// Any other code, BATTERY_HEALTH_UNKNOWN among them, ends here.
			default:                                                return "Unknown";
		}
	}

	/**
	 * The BatteryManager.BATTERY_STATUS_* code as text.
	 */
	public String szGetChargeStatus()
	{
		switch (m_iStatus)
		{
			case BatteryManager.BATTERY_STATUS_CHARGING:     return "Charging";
			case BatteryManager.BATTERY_STATUS_DISCHARGING:  return "Discharging";
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING: return "Not charging";
			case BatteryManager.BATTERY_STATUS_FULL:         return "Full";
			// Any other code, BATTERY_STATUS_UNKNOWN among them, ends here.
			default:                                         return "Unknown";
		}
	}
}
