/*
 * Names a lock either directly or after a dlc key's name; two locks are equal and hash alike
 * exactly when their names match, so they work as set or map keys.
 */
package com.nornetec.chops.engine.impl;

import com.nornetec.chops.values.ChopsDlcKey;
import com.google.common.base.MoreObjects;

public final class ChopsLock {
  public final String lockName;

  ChopsLock(String lockName) {
    this.lockName = lockName;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ChopsLock other = (ChopsLock) o;
    return lockName.equals(other.lockName);
  }

  @Override
  public int hashCode() {
    return lockName.hashCode();
  }

  public ChopsLock(ChopsDlcKey dlcKey) {
    lockName = dlcKey.getName();
  }

  @Override
  public String toString() {
      return MoreObjects.toStringHelper(this).addValue(lockName).toString();
  }
}
