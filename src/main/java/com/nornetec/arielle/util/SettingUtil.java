/*
 * Looks up settings by type, for both concrete settings and setting templates, through two
 * parallel families of methods. A lookup scans a local collection, treating null as empty, and
 * takes the first element whose type is the same SettingType reference (compared with ==). Some
 * overloads fall back to a parent SettingSource only when the local scan finds nothing. The typed
 * getters sit on top of these lookups and return the caller's default whenever no setting is
 * found.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.SettingType;

import java.util.Collection;

public class SettingUtil {
  /**
   * Returns the first match in iteration order, so with duplicate types later entries are ignored;
   * returns null for a null collection or no match.
   */
  public static ConcreteSetting findSettingByType(SettingType type, Collection<ConcreteSetting> settings) {
    if (settings != null) {
      for (ConcreteSetting setting : settings) {
        if (setting.getType() == type) {
          return setting;
        }
      }
    }

    return null;
  }

  /**
   * Local settings win over the parent: the parent is asked only when the local scan gives null,
   * and with no parent the result is null.
   */
  public static ConcreteSetting findSettingByType(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type) {
    ConcreteSetting cs = findSettingByType(type, settings);
    if (cs == null && parent != null) {
      return parent.getSettingByType(type);
    }
    return cs;
  }

  /**
   * Same local-then-parent order as the concrete lookup, using the template scan below for the
   * local step.
   */
  public static SettingTemplate findStructureSettingByType(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type) {
    SettingTemplate settingTemplate = findStructureSettingByType(settingTemplates, type);
    if (settingTemplate == null && parent != null) {
      return parent.getSettingByType(type);
    }
    return settingTemplate;
  }

  public static SettingTemplate findStructureSettingByType(Collection<SettingTemplate> settingTemplates, SettingType type) {
    if (settingTemplates != null) {
      for (SettingTemplate setting : settingTemplates) {
        if (setting.getType() == type) {
          return setting;
        }
      }
    }
    return null;
  }

  /**
   * Looks only at the given collection, with no parent fallback; for example a list without the
   * type and defValue 5 returns 5.
   */
  public static int getIntSetting(Collection<ConcreteSetting> settings, SettingType settingType, int defValue) {
    ConcreteSetting settingByType = findSettingByType(settingType, settings);
    return settingByType != null ? settingByType.getIntValue() : defValue;
  }

  public static boolean getBooleanSetting(Collection<ConcreteSetting> settings, SettingType settingType, boolean defValue) {
    ConcreteSetting settingByType = findSettingByType(settingType, settings);
    return settingByType != null ? settingByType.getBooleanValue() : defValue;
  }

  /**
   * Parent-aware variant: the default is used only when neither the local settings nor the parent
   * give a setting.
   */
  public static boolean getBooleanSetting(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type, boolean defaultValue) {
    ConcreteSetting settingByType = findSettingByType(settings, parent, type);
    return settingByType != null ? settingByType.getBooleanValue() : defaultValue;
  }

  public static int getIntSetting(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type, int defaultValue) {
    ConcreteSetting settingByType = findSettingByType(settings, parent, type);
    return settingByType != null ? settingByType.getIntValue() : defaultValue;
  }

  public static String getStringSetting(Collection<ConcreteSetting> settings, SettingSource<ConcreteSetting> parent, SettingType type, String defaultValue) {
    ConcreteSetting settingByType = findSettingByType(settings, parent, type);
    return settingByType != null ? settingByType.getStringValue() : defaultValue;
  }

  /**
   * The template getters use the same fallback chain and read the value from the SettingTemplate
   * found instead of a concrete setting.
   */
  public static boolean getBooleanStructureSetting(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type, boolean defaultValue) {
    SettingTemplate settingTemplate = findStructureSettingByType(settingTemplates, parent, type);
    return settingTemplate != null ? settingTemplate.getBooleanValue() : defaultValue;
  }

  public static int getIntStructureSetting(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type, int defaultValue) {
    SettingTemplate settingByType = findStructureSettingByType(settingTemplates, parent, type);
    return settingByType != null ? settingByType.getIntValue() : defaultValue;
  }

  public static String getStringStructureSetting(Collection<SettingTemplate> settingTemplates, SettingSource<SettingTemplate> parent, SettingType type, String defaultValue) {
    SettingTemplate settingByType = findStructureSettingByType(settingTemplates, parent, type);
    return settingByType != null ? settingByType.getStringValue() : defaultValue;
  }
}
