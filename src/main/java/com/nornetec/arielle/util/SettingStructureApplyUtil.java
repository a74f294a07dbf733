/*
 * Applies a template layer's local settings to a target setting source. The target's local
 * settings are captured once at construction. A SettingManipulationHelper built from the template
 * fills in missing entries and validates them, and the result is written back to the target only
 * when no validation error has been collected. apply() runs the steps in the order they must go:
 * the custom-run check, then populate and validate, then the conditional write. Errors build up in
 * an instance list that is never cleared, so calling the steps again keeps the earlier errors.
 */
package com.nornetec.arielle.util;

import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.structure.SettingSource;
import com.nornetec.arielle.model.structure.TemplateLayer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingStructureApplyUtil {
    private static final Logger log = LoggerFactory.getLogger(SettingStructureApplyUtil.class);

    private final List<ValidationError> errors = Lists.newArrayList();
    private final TemplateLayer sourceStructure;
    private final SettingManipulationHelper sourceSettingUtil;
    private final SettingSource<ConcreteSetting> target;
    private final ImmutableList<ConcreteSetting> existingSettings;
    /**
     * Null until populateAndValidateSettings runs, so calling updateTargetSettingsIfNoErrors first
     * would pass null to setSettings.
     */
    private ImmutableList<ConcreteSetting> missingPopulatedSettings;

    public SettingStructureApplyUtil(SettingSource<ConcreteSetting> target, TemplateLayer sourceStructure) {
        this.sourceStructure = sourceStructure;
        sourceSettingUtil = new SettingManipulationHelper(sourceStructure.getLocalSettings());
        this.target = target;
        existingSettings = target.getLocalSettings();
    }

    public void apply() {
        ensureCustomRunSettingsOk();
        populateAndValidateSettings();
        updateTargetSettingsIfNoErrors();
    }

    public void ensureCustomRunSettingsOk() {
        // A non-custom template may only run with its default values: any difference in the
        // existing target settings aborts with IllegalArgumentException before anything is
        // populated or written.
        if (!isCustom() && sourceSettingUtil.runSettingsDifferFromDefaultSettings(existingSettings)) {
            log.error("Trying to run {} (which has non custom preset) using custom settings from {} to {}", getLoggingName(), sourceStructure, target);
            throw new IllegalArgumentException("Using custom settings in default run");
        }
    }

    public boolean isCustom() {
        return sourceStructure.isCustom();
    }

    public String getLoggingName() {
        return sourceStructure.getLoggingName();
    }

    public void populateAndValidateSettings() {
        // The helper returns the existing settings with the template's missing entries added, and
        // validation is run on that completed list rather than on the raw target settings.
        missingPopulatedSettings = sourceSettingUtil.populateMissing(existingSettings);
        if (!sourceSettingUtil.validate(missingPopulatedSettings)) {
            for (ValidationError ve : sourceSettingUtil.getErrors()) {
                log.warn("Validation problem in settings for {}: {} {}", getLoggingName(), ve.getErrorType(), ve.getExtraInformation());
            }
            // The helper's errors are logged one by one and then copied into this instance's list,
            // which is what isErrorFree and getErrors read.
            errors.addAll(sourceSettingUtil.getErrors());
        }
    }

    public void updateTargetSettingsIfNoErrors() {
        if (isErrorFree()) {
            target.setSettings(missingPopulatedSettings);
        }
    }

    private boolean isErrorFree() {
        return errors.size() == 0;
    }

    public ImmutableList<ValidationError> getErrors() {
        // Returns a snapshot, so callers cannot change the list that decides whether the target
        // gets written.
        return ImmutableList.copyOf(errors);
    }

}
