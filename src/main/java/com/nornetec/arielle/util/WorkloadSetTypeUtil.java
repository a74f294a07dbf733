/*
 * Resolves workload set types by name. A static block builds two immutable maps once: every
 * WorkloadSetTypeEnum and WorkloadSetTypeOpenClOff value keyed by name, and the OpenCL-off values
 * keyed by their name base. getByName tries an exact name first. If that fails, it splits at the
 * first underscore and builds a device-specific OpenCL type when the prefix is a known base.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadSetTypeEnum;
import com.nornetec.arielle.model.types.WorkloadSetTypeOpenClDeviceId;
import com.nornetec.arielle.model.types.WorkloadSetTypeOpenClOff;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

public class WorkloadSetTypeUtil {

  private static final ImmutableMap<String, WorkloadSetType> byName;
  private static final ImmutableMap<String, WorkloadSetTypeOpenClOff> byOpenClNameBase;

  static {
    ImmutableMap.Builder<String, WorkloadSetType> byNameBuilder = new ImmutableMap.Builder<String, WorkloadSetType>();
    ImmutableMap.Builder<String, WorkloadSetTypeOpenClOff> byOpenClNameBaseBuilder = new ImmutableMap.Builder<String, WorkloadSetTypeOpenClOff>();

    // Both value sets go into one builder, so a name shared between them makes build() throw and
    // class initialization fail.
    for (WorkloadSetType wlSetType : WorkloadSetTypeEnum.values()) {
      byNameBuilder.put(wlSetType.getName(), wlSetType);
    }

    for (WorkloadSetTypeOpenClOff wlSetType : WorkloadSetTypeOpenClOff.values()) {
      byNameBuilder.put(wlSetType.getName(), wlSetType);
      byOpenClNameBaseBuilder.put(wlSetType.getNameBase(), wlSetType);
    }

    byName = byNameBuilder.build();
    byOpenClNameBase = byOpenClNameBaseBuilder.build();
  }

  public static WorkloadSetType getByName(String name) {
    // A null or empty name is rejected with IllegalArgumentException.
    if (StringUtils.isEmptyOrNull(name)) {
      throw new IllegalArgumentException("WorkloadSetType not found with name: " + name);
    }

    Preconditions.checkArgument(name != null, "Name can't be null.");

    boolean containsExactMatch = byName.containsKey(name);
    if (!containsExactMatch) {
      // Look for smart match for OpenCL according to its prefix.
      int indexOfSeparator = name.indexOf("_");
      // Only the first underscore splits the name, so "abc_x_y" gives base "abc" and suffix "x_y".
      // A leading underscore or no underscore falls through to the not-found exception.
      if (indexOfSeparator > 0) {
        final String baseName = name.substring(0, indexOfSeparator);
        final String nameSuffix = name.substring(indexOfSeparator + 1);
        boolean containsOpenClBaseName = byOpenClNameBase.containsKey(baseName);

        if (containsOpenClBaseName) {
          WorkloadSetTypeOpenClOff openClRootType = byOpenClNameBase.get(baseName);
          // The suffix goes through convertDeviceIdFromXml, and the resulting device id is
          // combined with the matched OpenCL-off type to create a new type instead of a lookup
          // from the maps.
          String openClDeviceID = WorkloadSetTypeOpenClDeviceId.convertDeviceIdFromXml(nameSuffix);
          return WorkloadSetTypeOpenClDeviceId.makeWorkloadSetTypeOpenCl(openClRootType, openClDeviceID);
        }
      }

      throw new IllegalArgumentException("WorkloadSetType not found with name: " + name);
    } else {
      return byName.get(name);
    }
  }

}
