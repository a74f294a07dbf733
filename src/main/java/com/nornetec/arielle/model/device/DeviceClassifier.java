/*
 * Holds a device's brand, model, device name, manufacturer, CPU model and CPU clock frequency in
 * final fields that are read through getters. equals, hashCode and toString pass each string
 * through getKeyValue, so a null field and an empty field are treated alike. For example, an
 * instance with a null brand equals one whose brand is empty, all else matching.
 */
package com.nornetec.arielle.model.device;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Immutable data class for device classifier data.
 *
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class DeviceClassifier {

  private static final String EMPTY_IDENTIFIER = "";
  private static final int NO_VALUE = 0;
  /**
   * Built through the six-string constructor, so its CPU model is empty and its clock is NO_VALUE;
   * it therefore equals an instance made by the no-argument constructor.
   */
  public static final DeviceClassifier EMPTY_CLASSIFIER =
      new DeviceClassifier(EMPTY_IDENTIFIER, EMPTY_IDENTIFIER, EMPTY_IDENTIFIER, EMPTY_IDENTIFIER,
          EMPTY_IDENTIFIER, EMPTY_IDENTIFIER);
  private final int cpuClockFrequency;
  private final String cpuModel;
  private final String manufacturer;
  private final String device;
  private final String model;
  private final String brand;

  // Needed by reflection
  public DeviceClassifier() {
    // Sets the same values as EMPTY_CLASSIFIER, so a reflectively created instance compares equal
    // to that constant until its fields are set.
    brand = EMPTY_IDENTIFIER;
    model = EMPTY_IDENTIFIER;
    device = EMPTY_IDENTIFIER;
    manufacturer = EMPTY_IDENTIFIER;
    cpuModel = EMPTY_IDENTIFIER;
    cpuClockFrequency = NO_VALUE;
  }


  public DeviceClassifier(String brand, String model, String device, String manufacturer,
      String hardware, String board) {
    // Delegates to the full constructor with an empty CPU model and a clock frequency of NO_VALUE.
    this(brand, model, device, manufacturer, EMPTY_IDENTIFIER, NO_VALUE);
  }

  public DeviceClassifier(String brand, String model, String device, String manufacturer,
      String cpuModel, int cpuClockFrequency) {
    this.brand = brand;
    this.model = model;
    this.device = device;
    this.manufacturer = manufacturer;
    this.cpuModel = cpuModel;
    this.cpuClockFrequency = cpuClockFrequency;
  }

  public String getBrand() {
    return brand;
  }

  public String getModel() {
    return model;
  }

  public String getManufacturer() {
    return manufacturer;
  }

  public String getDevice() {
    return device;
  }

  public String getCpuModel() {
    return cpuModel;
  }

  public int getCpuClockFrequency() {
    return cpuClockFrequency;
  }

  @Override
  public String toString() {
    return "DeviceClassifier [brand=" + getKeyValue(brand) + ", model=" + getKeyValue(model)
        + ", device =" + getKeyValue(device) + ", manufacturer=" + getKeyValue(manufacturer)
        + ", cpuModel=" + getKeyValue(cpuModel) + ", cpuClockFrequency=" + cpuClockFrequency + "]";
  }

  @Override
  public int hashCode() {
    // Concatenates the normalized strings, hashes the result and adds the clock frequency, with
    // int overflow wrapping. Equal instances hash alike because equals compares the same
    // normalized strings and the same frequency. Splits such as "ab" + "c" and "a" + "bc" hash
    // alike but still compare unequal.
    return (getKeyValue(brand) + getKeyValue(model) + getKeyValue(device) + getKeyValue(
        manufacturer) + getKeyValue(cpuModel)).hashCode() + cpuClockFrequency;
  }

  @Override
  public boolean equals(Object object) {
    boolean result = false;
    // The instanceof test already rejects null, and it also accepts subclasses, since it does not
    // compare exact classes.
    if (object != null && object instanceof DeviceClassifier) {
      DeviceClassifier another = (DeviceClassifier) object;
      result =
          keysAreEqual(brand, another.getBrand()) && keysAreEqual(model, another.getModel())
              && keysAreEqual(device, another.getDevice()) && keysAreEqual(manufacturer,
              another.getManufacturer()) && keysAreEqual(cpuModel, another.getCpuModel())
              && cpuClockFrequency == another.getCpuClockFrequency();
    }
    return result;
  }

  private boolean keysAreEqual(String key1, String key2) {
    return getKeyValue(key1).equals(getKeyValue(key2));
  }

  /**
   * Maps null to the empty identifier, so that equals, hashCode and toString never dereference a
   * null field.
   */
  private String getKeyValue(String key) {
    return key == null ? EMPTY_IDENTIFIER : key;
  }

}
