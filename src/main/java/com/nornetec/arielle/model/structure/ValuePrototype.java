/*
 * Names each kind of value a setting can hold; the deserializer switches on it.
 */
package com.nornetec.arielle.model.structure;

public enum ValuePrototype
{
  BOOLEAN,
  INTEGER,
  LONG,
  FLOAT,
  TEXT,
  BASE64_TEXT,
  ENUM_SET,
  ENUM,
  FLOAT_LIST

}
