/*
 * Contract for a setting's value holder: the current value, validity checks, whether it may
 * change, and attempts to set or add a value that report success.
 */
package com.nornetec.arielle.model.structure;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface ValueSet
{
  public abstract Object getValue();

  @JsonIgnore
  public abstract boolean isValid();

  @JsonIgnore
  public abstract boolean isValid(Object o);

  @JsonIgnore
  public abstract ValuePrototype getValuePrototype();

  public abstract boolean isImmutable();

  public abstract boolean trySet(Object value);

  public abstract boolean tryAdd(Object value);

}
