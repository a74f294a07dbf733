/*
 * Holds a free-text setting value and encodes it for Jackson as "value,immutable", escaping commas
 * in the value with a backslash so the string constructor can split it back. Any string is valid
 * unless the value is immutable, in which case only the current value is.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.common.base.Joiner;

public class TextValue extends AbstractValueSet
{

  public TextValue()
  {
    super(null, false);
  }

  public TextValue(String value, boolean immutable)
  {
    super(value, immutable);
  }

  @JsonCreator
  public TextValue(String input)
  {
    super("", false);
    // split on commas that are not escaped with a backslash
    String[] parts = input.split("(?<!\\\\)" + ",");
    // For example "a\,b,true" splits into "a\,b" and "true", and this unescape restores "a,b".
    String value = parts[0].replace("\\,", ",");
    setValue(value);
    // Input with no unescaped comma leaves parts with one element, and this index throws
    // ArrayIndexOutOfBoundsException.
    setImmutable(Boolean.parseBoolean(parts[1]));
  }

  @JsonValue
  public String toEncodedValue()
  {
    String value = (String) getValue();
    if(value != null) value = value.replace(",", "\\,");
   // A null value is written as an empty first field, so it reads back as "" rather than null.
   return Joiner.on(",").useForNull("").join(value,
            isImmutable());
  }

  @Override
  @JsonIgnore
  public boolean isValid(Object o)
  {
    boolean valid = true;
    // Null is always accepted, and any non-String is rejected.
    if (o != null)
    {
      if (!(o instanceof String))
      {
        valid = false;
      }
      else
      {
        String v = o.toString();
        if (isImmutable())
        {
          valid = v.equals(getValue());
        }
        else
        {
          valid = true;
        }
      }
    }
    else
    {
      valid = true;
    }
    return valid;
  }

  @Override
  public ValuePrototype getValuePrototype()
  {
    return ValuePrototype.TEXT;
  }


  @JsonIgnore
  @Override
  public boolean trySet(Object value)
  {
    // Null returns false without touching the value; any other object is stored in its toString
    // form.
    return value == null ? false : setValue(value.toString());
  }

  @JsonIgnore
  @Override
  public boolean tryAdd(Object value)
  {
   return false;
  }

}
