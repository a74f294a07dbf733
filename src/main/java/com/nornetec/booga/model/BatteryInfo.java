/*
 * Mutable holder for a battery state and level that can be turned into JSON with a shared Jackson
 * mapper.
 */
package com.nornetec.booga.model;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatteryInfo
{
  /**
   * Shared by all instances. Jackson mappers can be used from many threads once configured.
   */
  private static final ObjectMapper mapper = new ObjectMapper();
  private static final Logger logger = LoggerFactory.getLogger(BatteryInfo.class);

  
  public static enum BatteryState
  {
    ERROR_NOT_SET, 
    ERROR_PLUGGED_IN, 
    ERROR_NO_BATTERY_DATA, 
    ERROR_NOT_ENOUGH_BATTERY,
    OK
    
  }
  
  /**
   * Stays ERROR_NOT_SET until a caller sets a real state.
   */
  private BatteryState batteryState = BatteryState.ERROR_NOT_SET;
  private int batteryLevel;
  
  public BatteryInfo()
  {
  }

  public BatteryState getBatteryState()
  {
    return batteryState;
  }

  public void setBatteryState(BatteryState batteryState)
  {
    this.batteryState = batteryState;
  }

  public int getBatteryLevel()
  {
    return batteryLevel;
  }

  public void setBatteryLevel(int batteryLevel)
  {
    this.batteryLevel = batteryLevel;
  }

  public String toJson()
  {
    String json;
    try
    {
      json = mapper.writeValueAsString(this);
    } catch (JsonProcessingException e)
    {
      logger.info("JSON mapping failed.", e);
      // Rethrown unchecked so that callers of toJson need no checked exception handling.
      throw new RuntimeException(e);
    }
    return json;
  }


}
