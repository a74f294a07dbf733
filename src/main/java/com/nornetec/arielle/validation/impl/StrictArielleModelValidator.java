/*
 * Checks a benchmark run model for structural problems and collects every finding instead of
 * stopping at the first one. The constructor runs validate. validate first caches lists and sets
 * drawn from the model through the workload and workload-set utilities, then runs each scan in a
 * fixed order. Every scan reports through addProblem into one multimap keyed by problem type. An
 * exception escaping validate ends the remaining scans and is recorded as a single ERROR holding
 * its stack trace, so validation failures never escape the constructor.
 */
package com.nornetec.arielle.validation.impl;

import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.ConcreteSetting;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.types.DeprecatedWorkloadSetTypes;
import com.nornetec.arielle.model.types.DeprecatedWorkloadTypes;
import com.nornetec.arielle.model.types.SettingType;
import com.nornetec.arielle.model.types.WorkloadSetType;
import com.nornetec.arielle.model.types.WorkloadType;
import com.nornetec.arielle.model.util.ModelWorkloadSetsUtil;
import com.nornetec.arielle.model.util.ModelWorkloadsUtil;
import com.nornetec.arielle.validation.model.ValidationProblem;
import com.nornetec.arielle.validation.model.ValidationProblemType;
import com.nornetec.arielle.validation.model.ValidationResult;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;

class StrictArielleModelValidator implements ArielleModelValidator {

    /**
     * Keeps every problem added, several per type included, in the order the scans add them.
     */
    private final ImmutableMultimap.Builder<ValidationProblemType, ValidationProblem> problemsBuilder =
            new ImmutableMultimap.Builder<>();

    /**
     * Built once at the end of the constructor from the collected problems; getResult hands back
     * this same object each time.
     */
    private final ValidationResult result;

    /**
     * These fields are filled by extractCommonData and read by the scans, so no scan may run
     * before it.
     */
    private ImmutableList<WorkloadSetType> presentWorkloadSetTypes;
    private ImmutableList<WorkloadSet> presentWorkloadSets;
    private ImmutableSet<WorkloadSetType> presentWorkloadSetTypesSet;
    private ImmutableList<Workload> presentWorkloads;
    private ImmutableSet<WorkloadSetType> selectedWorkloadSetTypesSet;
    private ImmutableList<WorkloadType> presentWorkloadTypes;

    private final BenchmarkRunState bmRunState;
    /**
     * Filled by scanWorkloadSetsUnique with one entry per workload set type; when a type repeats,
     * the last set of that type stays in the map.
     */
    private final HashMap<WorkloadSetType, WorkloadSet> workloadSetsMap =
            new HashMap<>();

    public StrictArielleModelValidator(BenchmarkRunState bmRunState) {
        this.bmRunState = bmRunState;
        // validate runs before result is assigned, so every scan has finished or stopped by the
        // time the problems are built.
        try {
            validate();
        } catch (Exception e) {
            String exceptionAsString = null;

            StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            exceptionAsString = sw.toString();

            // A failing scan cancels the scans after it, but problems already added stay in the
            // builder alongside this error.
            addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                    "Unexpected exception while validating model: \n " + exceptionAsString));
        }

        result = buildResult(bmRunState);
    }

    @Override
    public ValidationResult getResult() {
        return result;
    }

    private ValidationResult buildResult(BenchmarkRunState bmRunState) {
        return new ValidationResult(bmRunState, problemsBuilder.build());
    }

    /**
     * extractCommonData must come first. The scans then run in this order, each adding zero or
     * more problems, and this order fixes the order of problems within each type in the result.
     */
    private void validate() {
        extractCommonData(bmRunState);
        scanNoWorkloadSets();
        scanWorkloadSetsUnique();
        scanWorkloadSetsMatchesSelectedSets();
        scanWorkloadSetTypesNotDeprecated();
        scanWorkloadTypesNotDeprecated();
        scanWorkloadSetsNotEmpty();
        scanSettings();
    }

    /**
     * Scans the run's global settings, then each present workload set's settings, then each
     * workload's settings. Each group is labelled with its context, such as "workload set "
     * followed by the set type's name.
     */
    private void scanSettings() {
        scanSettings("global setting", bmRunState.getSettings());

        for (WorkloadSet set : presentWorkloadSets) {
            scanSettings("workload set " + set.getType().getName(), set.getSettings());
        }

        for (Workload workload : presentWorkloads) {
            scanSettings("workload " + workload.getType().getName(), workload.getSettings());
        }
    }

    /**
     * The checks are independent, so one setting can yield several problems. A setting with a null
     * type and a null value gives two ERRORs, while an UNKNOWN type gives only a WARNING.
     */
    private void scanSettings(String context, List<ConcreteSetting> settings) {
        for (ConcreteSetting s : settings) {
            if (s.getType() == null) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                        "Setting " + s.getRawName() + " in " + context + " has null type!"));
            }
            if (s.getType() == SettingType.UNKNOWN) {
                addProblem(new ValidationProblem(ValidationProblemType.WARNING,
                        "Setting " + s.getRawName() + " in " + context + " has UNKNOWN type!"));
            }
            if (s.getValue() == null) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                        "Setting " + s.getType() + " in " + context + " has null value!"));
            }
        }
    }

    /**
     * An empty model is only a WARNING; the later per-set scans then find nothing to check.
     */
    private void scanNoWorkloadSets() {
        if (presentWorkloadSets.size() == 0) {
            addProblem(new ValidationProblem(ValidationProblemType.WARNING, "Model has no workload sets!"));
        }
    }

    /**
     * Copying the present types into a set drops duplicates and ignores order; the deprecation
     * scans build their own sets from the list versions.
     */
    private void extractCommonData(BenchmarkRunState bmRunState) {
        this.presentWorkloadSetTypes = ModelWorkloadSetsUtil.getPresentWorkloadSetTypes(bmRunState);
        this.presentWorkloadSetTypesSet =
                ImmutableSet.copyOf(ModelWorkloadSetsUtil.getPresentWorkloadSetTypes(bmRunState));
        this.selectedWorkloadSetTypesSet =
                ImmutableSet.copyOf(ModelWorkloadSetsUtil.getSelectedWorkloadSetTypes(bmRunState));
        this.presentWorkloadTypes = ModelWorkloadsUtil.getPresentWorkloadTypes(bmRunState);
        this.presentWorkloads = ModelWorkloadsUtil.getWorkloads(bmRunState);
        this.presentWorkloadSets = ModelWorkloadSetsUtil.getWorkloadSets(bmRunState);
    }

    /**
     * Reports every deprecated present type in one ERROR that prints the intersection view; a type
     * repeated in the model counts once.
     */
    private void scanWorkloadSetTypesNotDeprecated() {
        Sets.SetView<WorkloadSetType> intersection = Sets.intersection(
                DeprecatedWorkloadSetTypes.DEPRECATED_WORKLOAD_SET_TYPES,
                ImmutableSet.copyOf(presentWorkloadSetTypes));
        if (intersection.size() > 0) {
            addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                    "Deprecated workload set types found: " + intersection));
        }
    }

    /**
     * Same check for individual workload types, again with one ERROR covering all matches.
     */
    private void scanWorkloadTypesNotDeprecated() {
        Sets.SetView<WorkloadType> intersection = Sets.intersection(
                DeprecatedWorkloadTypes.DEPRECATED_WORKLOAD_TYPES,
                ImmutableSet.copyOf(presentWorkloadTypes));
        if (intersection.size() > 0) {
            addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                    "Deprecated workload types found: " + intersection));
        }
    }

    /**
     * Compares present and selected types as sets. For present {A, B} and selected {B, C}, the
     * problem lists A as present but not selected and C as selected but not present.
     */
    private void scanWorkloadSetsMatchesSelectedSets() {
        if (!presentWorkloadSetTypesSet.equals(selectedWorkloadSetTypesSet)) {
            Sets.SetView<WorkloadSetType> difference1 =
                    Sets.difference(presentWorkloadSetTypesSet, selectedWorkloadSetTypesSet);
            Sets.SetView<WorkloadSetType> difference2 =
                    Sets.difference(selectedWorkloadSetTypesSet, presentWorkloadSetTypesSet);
            addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                    "Selected workload sets does not match present workload sets. "
                            + "Present, but not selected:" + difference1
                            + " Selected but not present:" + difference2));
        }
    }

    /**
     * Each repeat of a type adds its own ERROR: three sets of one type give two problems, one for
     * the second occurrence and one for the third.
     */
    private void scanWorkloadSetsUnique() {
        for (WorkloadSet set : presentWorkloadSets) {
            WorkloadSetType type = set.getType();
            if (workloadSetsMap.containsKey(type)) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                        "More than 1 workload set with type " + type));
            }
            workloadSetsMap.put(type, set);
        }
    }

    /**
     * A null workload list and an empty one both count as empty; the message shows the set through
     * its toString.
     */
    private void scanWorkloadSetsNotEmpty() {
        for (WorkloadSet set : presentWorkloadSets) {
            if (set.getWorkloads() == null || set.getWorkloads().size() == 0) {
                addProblem(new ValidationProblem(ValidationProblemType.ERROR,
                        "Set without workloads found: " + set.toString()));
            }
        }
    }

    /**
     * Files the problem under its own type, so the multimap key always matches the problem's
     * getType.
     */
    private void addProblem(ValidationProblem validationProblem) {
        problemsBuilder.put(validationProblem.getType(), validationProblem);
    }
}
