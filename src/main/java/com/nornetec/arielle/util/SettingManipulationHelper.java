package com.nornetec.arielle.util;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.structure.SettingClassifier;
import com.nornetec.arielle.model.structure.SettingTemplate;
import com.nornetec.arielle.model.types.SettingType;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingManipulationHelper
{
    private static final Logger log = LoggerFactory.getLogger(SettingManipulationHelper.class);

    /**
     * Errors accumulate over every validate call on this instance and are never cleared. A later
     * call therefore returns false if any earlier call failed.
     */
    private List<ValidationError> errors = Lists.newArrayList();

    private final List<SettingTemplate> availableSettingTemplates;
    private final Set<SettingType> availableTypes;

    public SettingManipulationHelper(List<SettingTemplate> settingTemplates)
    {
        this.availableSettingTemplates = settingTemplates;
        // The set of known types is fixed at construction from the given templates.
        this.availableTypes = getModelTypes(settingTemplates);
    }

    public boolean validate(List<ConcreteSetting> runTimeSettings)
    {
        // Every template type absent from the run-time settings is reported as missing. Run-time
        // types with no template are neither reported nor checked.
        Set<SettingType> types = getRuntimeTypes(runTimeSettings);
        for (SettingType t : Sets.difference(availableTypes, types))
        {
            errors.add(new ValidationError(ValidationError.ErrorType.MISSING_SETTING, t.name()));
        }

        for (ConcreteSetting setting : runTimeSettings)
        {
            // Returns the first template of the type, or null when none exists. Null skips the
            // value check.
            SettingTemplate modelSettingTemplate = getModelSettingFor(setting.getType());

            if (modelSettingTemplate != null &&
                    !modelSettingTemplate.getValueSet().isValid(setting.getValue()))
            {
                errors.add(
                        new ValidationError(
                                ValidationError.ErrorType.INVALID_SETTING,
                                setting.getType().name(),
                                modelSettingTemplate.getValueSet()));
            }
        }

        // The result reflects errors from this call and all earlier ones.
        return errors.isEmpty();
    }

    private SettingTemplate getModelSettingFor(SettingType type)
    {
        for (SettingTemplate template : availableSettingTemplates)
        {
            if (template.getType() == type)
            {
                return template;
            }
        }
        return null;
    }

    private Set<SettingType> getRuntimeTypes(List<ConcreteSetting> settings)
    {
        Set<SettingType> set = new HashSet<SettingType>();
        for (ConcreteSetting s : settings)
        {
            set.add(s.getType());
        }
        return set;
    }

    private Set<SettingType> getModelTypes(List<SettingTemplate> settingTemplates)
    {
        Set<SettingType> set = new HashSet<SettingType>();
        for (SettingTemplate s : settingTemplates)
        {
            set.add(s.getType());
        }
        return set;
    }

    public ImmutableList<ConcreteSetting> populateMissing(ImmutableList<ConcreteSetting> runSettings)
    {
        ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
        builder.addAll(runSettings);
        for (SettingType t : Sets.difference(availableTypes, getRuntimeTypes(runSettings)))
        {
            // The lookup cannot return null here, because every type in the difference comes from
            // the templates. Added settings follow the given ones, in hash-set order.
            log.trace("Setting missing: {} value {}", t, getModelSettingFor(t).getStringValue());
            builder.add(getModelSettingFor(t).toModelSetting());
        }
        return builder.build();
    }

    /**
     * loops all items in the run settings looking for the specified type of setting and returns that if found, otherwise null
     *
     * @param runSettings
     *            the settings we are comparing
     * @param type
     *            the type of setting we are looking for
     * @return the setting Found, otherwise null
     */
    private ConcreteSetting getSettingFromType(List<ConcreteSetting> runSettings, SettingType type)
    {
        ConcreteSetting foundSetting = null;
        for (ConcreteSetting setting : runSettings)
        {
            if (setting.getType().equals(type))
            {
                foundSetting = setting;
                break;
            }
        }

        return foundSetting;
    }

    /**
     * returns if the two settings values are equal or not
     *
     * @param s1
     *            a setting we are checking against its default
     * @param s2
     *            a setting created using the view
     * @return true if the settings values are indeed equal otherwise false
     */
    private boolean settingsEqual(SettingTemplate s1, ConcreteSetting s2)
    {
        String value1 = s1.getStringValue();
        String value2 = s2.getStringValue();

        // Compares string forms, not typed values. A null run-time string throws
        // NullPointerException.
        return value2.equals(value1);
    }

    /**
     * returns if any of the run settings classified as never in non custom xml differs from its default value
     *
     * @param runSettings
     *            the settings we are looping through
     * @return true if any such setting differs from its default value
     */
    public boolean runSettingsDifferFromDefaultSettings(List<ConcreteSetting> runSettings)
    {
        boolean defaultSettings = true;

        // only settings classified as NEVER_IN_NON_CUSTOM_XML are checked
        for (SettingTemplate settingTemplate : availableSettingTemplates)
        {
            // A classified setting absent from the run settings counts as unchanged.
            ConcreteSetting runSetting = getSettingFromType(runSettings, settingTemplate.getType());

            if (SettingClassifier.NEVER_IN_NON_CUSTOM_XML.contains(settingTemplate.getSettingClassifier()) &&
                    runSetting != null &&
                    !settingsEqual(settingTemplate, runSetting))
            {
                log.warn("Setting " + runSetting.getType().getName() + " has default value (" +
                        settingTemplate.getValue() + "), trying to use value (" + runSetting.getValue() + ")");
                defaultSettings = false;
                // Stops at the first differing setting, so only that one is logged.
                break;
            }
        }

        // return opposite of the booleans since this matches the naming of the method
        return !defaultSettings;
    }

    public ImmutableList<ConcreteSetting> addMissingSetting(ImmutableList<ConcreteSetting> runSettings,
                                                          SettingType type,
                                                          int threadCount)
    {
        ImmutableList.Builder<ConcreteSetting> builder = ImmutableList.builder();
        builder.addAll(runSettings);
        // When the type is already present, the list is returned unchanged and threadCount is
        // ignored.
        boolean settingExists = false;
        for (ConcreteSetting setting : runSettings)
        {
            if (setting.getType().equals(type))
            {
                settingExists = true;
            }
        }
        if (!settingExists)
        {
            ConcreteSetting newSetting = ConcreteSetting.of(type, threadCount);
            builder.add(newSetting);
        }
        return builder.build();
    }

    public List<ValidationError> getErrors()
    {
        // This returns the live list, so later validate calls change what the caller holds.
        return errors;
    }

}
