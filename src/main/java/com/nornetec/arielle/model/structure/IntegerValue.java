/*
 * Holds an int setting value with an inclusive min..max range and an immutable flag, and
 * round-trips through Jackson as one comma-joined string. The string constructor reads exactly
 * what toEncodedValue writes: "value,immutable,min,max". isValid decides which values are
 * accepted, and trySet also requires the input to already be an Integer.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Splitter;

import java.util.Iterator;

public class IntegerValue extends AbstractValueSet
{
  private int min, max;

  /**
   * Null value, mutable, covering the whole int range.
   */
  public IntegerValue()
  {
    this(null, false, Integer.MIN_VALUE, Integer.MAX_VALUE);
  }

  public IntegerValue(int minValue, int maxValue)
  {
    this(null, false, minValue, maxValue);
  }

  public IntegerValue(Integer value, boolean immutable, int minValue, int maxValue)
  {
    super(value, immutable);

    this.min = minValue;
    this.max = maxValue;
  }

  /**
   * Expects the four fields toEncodedValue writes, e.g. "7,false,0,100" gives value 7, mutable,
   * range 0..100; fewer fields make iterator.next throw NoSuchElementException, and a non-numeric
   * number field throws NumberFormatException.
   */
  @JsonCreator
  public IntegerValue(String input)
  {
    super(0, false);
    Iterable<String> split = Splitter.on(",").split(input);
    Iterator<String> iterator = split.iterator();
    String first = iterator.next().trim();
    // The literal "null" matches how string concatenation writes a null value in toEncodedValue.
    setValue("null".equals(first) ? null : Integer.valueOf(first));
    setImmutable(Boolean.parseBoolean(iterator.next().trim()));
    this.min = Integer.parseInt(iterator.next().trim());
    this.max = Integer.parseInt(iterator.next().trim());
  }

  @JsonValue
  public String toEncodedValue()
  {
    return getValue() + "," + isImmutable() + "," + min + "," + max;
  }

  public int getMinValue()
  {
    return min;
  }

  public int getMaxValue()
  {
    return max;
  }

  @JsonIgnore
  @Override
  public boolean isValid(Object o)
  {
    boolean val = false;
    if (o instanceof String)
    {
      // A non-numeric string throws NumberFormatException here instead of returning false.
      o = Integer.parseInt((String) o);
    }
    if (o instanceof Integer)
    {
      Integer v = (Integer) o;
      // An immutable value accepts only its own current value, whatever the range; a mutable one
      // accepts min <= v <= max, so with range 0..100 both 0 and 100 pass and 101 fails.
      if (isImmutable())
      {
        val = v.equals(getValue());
      }
      else
      {
        val = v >= min && v <= max;
      }
    }
    return val;
  }

  @Override
  public ValuePrototype getValuePrototype()
  {
    return ValuePrototype.INTEGER;
  }

  @JsonIgnore
  @Override
  public boolean trySet(Object value)
  {
    // Strings pass isValid but fail this instanceof check, so trySet("5") returns false without
    // calling setValue.
    return value instanceof Integer && isValid(value) ? setValue(value) : false;
  }

  @JsonIgnore
  @Override
  public boolean tryAdd(Object value)
  {
    return false;
  }

  @Override
  public String toString()
  {
    return "IntegerValue [max=" + max + ", min=" + min + ", getValue()=" + getValue()
            + ", isImmutable()=" + isImmutable() + "]";
  }

}
