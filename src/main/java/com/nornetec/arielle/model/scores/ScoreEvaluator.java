/*
 * Runs fmscore scripts against VirtualMachineState objects: the generated ANTLR lexer and parser
 * read each script and ScoreVisitor executes it. The public evaluate and evaluateString overloads
 * only turn resource names, streams or strings into ScriptSource bytes. They then reach the
 * private evaluate, either with a fresh state or through evalBmRunState. For a BenchmarkRunState,
 * evalBmRunState builds one state per run and seeds each through readInitialState. It runs the
 * local script per run and writes results with that run index, then runs the global scripts over
 * one extra state that sees the per-run states, writing with index -1.
 */
package com.nornetec.arielle.model.scores;

import com.nornetec.arielle.model.BenchmarkResult;
import com.nornetec.arielle.model.BenchmarkRunState;
import com.nornetec.arielle.model.Status;
import com.nornetec.arielle.model.Workload;
import com.nornetec.arielle.model.WorkloadSet;
import com.nornetec.arielle.model.scores.antlr4.FmScoreLexer;
import com.nornetec.arielle.model.scores.antlr4.FmScoreParser;
import com.nornetec.arielle.model.types.ResultBaseType;
import com.nornetec.arielle.model.types.ResultLevelType;
import com.nornetec.arielle.model.types.ResultType;
import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.antlr.v4.runtime.ANTLRInputStream;
import org.antlr.v4.runtime.CommonTokenStream;
import org.antlr.v4.runtime.tree.ParseTree;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Evaluates fmscore scripts against benchmark run states and writes the
 * computed results back into the run state.
 */
public class ScoreEvaluator {

    /**
     * Classpath resource paths of fmscore scripts, usable as resource names in the evaluate
     * overloads; being absolute, they resolve the same whatever class is passed.
     */
    public static final String FMSCORE_PCMA_VIDEO_PLAYBACK = "/productdb/pcma/1.2/videotest.fmscore";
    public static final String FMSCORE_PCMA_WEB = "/productdb/pcma/1.2/webtest.fmscore";
    public static final String FMSCORE_PCMA_PHOTO_EDITING = "/productdb/pcma/1.2/photoediting.fmscore";
    public static final String FMSCORE_PCMA_WRITING = "/productdb/pcma/1.2/writing.fmscore";
    public static final String FMSCORE_PCMA = "/productdb/pcma/1.2/PCMarkAndroid.fmscore";
    public static final String FMSCORE_PCMA_BATTERY = "/productdb/pcma/1.2/PCMarkAndroid_battery.fmscore";

    public static final String FMSCORE_PCMA_GLOBAL = "/productdb/pcma/1.2/PCMarkAndroid_global.fmscore";

    public static final String FMSCORE_ICE_STORM_BATTERY = "/productdb/dma/1.4/ice_storm_battery.fmscore";
    public static final String FMSCORE_ICE_STORM_CUSTOM = "/productdb/dma/1.4/ice_storm_custom.fmscore";
    public static final String FMSCORE_ICE_STORM_CUSTOM_GLOBAL = "/productdb/dma/1.4/ice_storm_custom_global.fmscore";
    public static final String FMSCORE_ICE_STORM_UNLIMITED = "/productdb/dma/1.4/ice_storm_unlimited.fmscore";
    public static final String FMSCORE_ICE_STORM_UNLIMITED_GLOBAL = "/productdb/dma/1.4/ice_storm_unlimited_global.fmscore";
    public static final String FMSCORE_ICE_STORM_EXTREME = "/productdb/dma/1.4/ice_storm_extreme.fmscore";
    public static final String FMSCORE_ICE_STORM_EXTREME_GLOBAL = "/productdb/dma/1.4/ice_storm_extreme_global.fmscore";
    public static final String FMSCORE_ICE_STORM_PERFORMANCE = "/productdb/dma/1.4/ice_storm_performance.fmscore";
    public static final String FMSCORE_ICE_STORM_PERFORMANCE_GLOBAL = "/productdb/dma/1.4/ice_storm_performance_global.fmscore";

    public static final String FMSCORE_SLING_SHOT_ES_30 = "/productdb/dma/1.4/arkan_entry.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_GLOBAL = "/productdb/dma/1.4/arkan_entry_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_UNLIMITED = "/productdb/dma/1.4/arkan_entry_unlimited.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_30_UNLIMITED_GLOBAL = "/productdb/dma/1.4/arkan_entry_unlimited_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31 = "/productdb/dma/1.4/arkan_performance.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_GLOBAL = "/productdb/dma/1.4/arkan_performance_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_UNLIMITED = "/productdb/dma/1.4/arkan_unlimited.fmscore";
    public static final String FMSCORE_SLING_SHOT_ES_31_UNLIMITED_GLOBAL = "/productdb/dma/1.4/arkan_unlimited_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_CUSTOM = "/productdb/dma/1.4/arkan_custom.fmscore";
    public static final String FMSCORE_SLING_SHOT_CUSTOM_GLOBAL = "/productdb/dma/1.4/arkan_custom_global.fmscore";
    public static final String FMSCORE_SLING_SHOT_CUSTOM_UNLIMITED = "/productdb/dma/1.4/arkan_custom_unlimited.fmscore";

    public static final String FMSCORE_ICE_STORM_ULTRA_PERFORMANCE_GLOBAL = "/productdb/dma/1.4/humppa_performance_global.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_PERFORMANCE = "/productdb/dma/1.4/humppa_performance.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_UNLIMITED = "/productdb/dma/1.4/humppa_unlimited.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_UNLIMITED_GLOBAL = "/productdb/dma/1.4/humppa_unlimited_global.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_CUSTOM = "/productdb/dma/1.4/humppa_custom.fmscore";
    public static final String FMSCORE_ICE_STORM_ULTRA_CUSTOM_GLOBAL = "/productdb/dma/1.4/humppa_custom_global.fmscore";


    /**
     * Run index for the whole run rather than one pass; readInitialState hands it to
     * getScoresForPassIndex and findCustomResults when seeding the global state.
     */
    public static final int ALL_RUNS = -1;
    private static final Logger logger = LoggerFactory.getLogger(ScoreEvaluator.class);
    private final EvaluationMode vmMode;

    public ScoreEvaluator(EvaluationMode vmMode) {
        this.vmMode = vmMode;
    }

    /**
     * Reads the whole stream into memory before parsing; any IOException while reading is rethrown
     * unchecked.
     */
    public VirtualMachineState evaluate(InputStream source) {
        try {
            return evalString(ByteStreams.toByteArray(source), getClass());
        } catch (IOException e) {
            throw new RuntimeException("failed to evaluate source from stream", e);
        }
    }


    /**
     * Evaluates the script found as a resource of the given class in a fresh
     * virtual machine state, which is returned for inspection.
     *
     * @param clazz
     * @param localResourceName
     */
    public VirtualMachineState evaluate(Class<?> clazz, String localResourceName) {
        try {
            VirtualMachineState vmState = new VirtualMachineState(this.vmMode);
            ScriptStream local = new ScriptStream(clazz.getResourceAsStream(localResourceName), localResourceName);
            evaluate(local.loadScript(), vmState, clazz);
            return vmState;
        } catch (IOException e) {
            throw new RuntimeException("failed to evaluate source from stream", e);
        }
    }

    /**
     * Global scripts are loaded before the local one. A null local skips the per-run pass and a
     * null globals array skips the global pass; an empty array still creates and returns the
     * global state, with no script run over it.
     */
    public ImmutableList<VirtualMachineState> evaluateStream(BenchmarkRunState runState, Class<?> clazz, ScriptStream local, ScriptStream... globals) {
        try {
            ScriptSource[] globalScripts = null;
            if (globals != null) {
                globalScripts = new ScriptSource[globals.length];
                for (int i = 0; i < globals.length; i++) {
                    globalScripts[i] = globals[i].loadScript();
                }
            }
            return evalBmRunState(runState, clazz, local != null ? local.loadScript() : null, globalScripts);
        } catch (IOException e) {
            throw new RuntimeException("failed to evaluate source from stream", e);
        }
    }

    /**
     * Each name becomes a ScriptStream resolved relative to clazz; a null local name or null array
     * is passed on as null, skipping that pass.
     */
    public ImmutableList<VirtualMachineState> evaluate(BenchmarkRunState runState, Class<?> clazz, String localResourceName, String... globalResourceNames) {
        ScriptStream local;
        if (localResourceName != null) {
            local = new ScriptStream(clazz.getResourceAsStream(localResourceName), localResourceName);
        } else {
            local = null;
        }
        ScriptStream[] globals = null;
        if (globalResourceNames != null) {
            globals = new ScriptStream[globalResourceNames.length];

            for (int i = 0; i < globalResourceNames.length; i++) {
                globals[i] = new ScriptStream(clazz.getResourceAsStream(globalResourceNames[i]), globalResourceNames[i]);
            }
        }
        return evaluateStream(runState, clazz, local, globals);
    }

    public ImmutableList<VirtualMachineState> evaluate(BenchmarkRunState runState, Class<?> clazz, String localResourceName) {
        // The cast makes the varargs parameter itself null rather than an array holding one null
        // name, so no global pass runs.
        return evaluate(runState, clazz, localResourceName, (String[]) null);
    }

    /**
     * convenience method when locating sources in same bundle as this class and
     * the sources contain references in their imports that are in same package.
     */
    public ImmutableList<VirtualMachineState> evaluate(BenchmarkRunState runState, String localResourceName, String globalResourceName) {
        // Both names resolve against ScoreEvaluator's package unless they start with a slash; the
        // global name becomes a one-element array, so the global pass always runs.
        return evaluate(runState, ScoreEvaluator.class, localResourceName, globalResourceName);
    }

    /**
     * Evaluates the given source code in a fresh virtual machine state, which
     * is returned and can be checked for values after evaluation.
     *
     * @param source
     */
    public VirtualMachineState evaluateString(String source) {
        // Encodes as UTF-8 and runs in a fresh state, passing this evaluator's runtime class as
        // the class for the script.
        return evalString(source.getBytes(Charsets.UTF_8), getClass());
    }

    /**
     * Strings are UTF-8 encoded and wrapped without a name; source stays null, so a null local
     * only skips the per-run pass.
     */
    public ImmutableList<VirtualMachineState> evaluateString(BenchmarkRunState runState, String local, String... globals) {
        ScriptSource source = null;
        ScriptSource[] globalBytes = null;

        if (globals != null) {
            globalBytes = new ScriptSource[globals.length];
            for (int i = 0; i < globals.length; i++) {
                globalBytes[i] = new ScriptSource(globals[i].getBytes(Charsets.UTF_8), null);
            }
        }
        return evalBmRunState(runState, getClass(), local != null ? new ScriptSource(local.getBytes(Charsets.UTF_8), null) : source, globalBytes);

    }

    /**
     * Evaluates a further script into an existing state instead of a fresh one, so what it stores
     * sits in vmState beside earlier evaluations.
     */
    protected void evaluateImport(ScriptStream source, VirtualMachineState vmState, Class<?> clazz) {
        try {
            evaluate(source.loadScript(), vmState, clazz);
        } catch (IOException e) {
            throw new RuntimeException("failed to evaluateString source from stream", e);
        }
    }

    private ImmutableList<VirtualMachineState> evalBmRunState(BenchmarkRunState runState, Class<?> clazz, ScriptSource localScript, final ScriptSource... globalScripts) {
        // A null runState fails here before any state is built, even though readInitialState and
        // writeResult tolerate null.
        Preconditions.checkNotNull(runState);

        int n = getRunCount(runState);

        ImmutableList.Builder<VirtualMachineState> states = ImmutableList.builder();

        // Every per-run state is created and seeded before any script runs, so the list later
        // given to the global state is complete and in run order.
        for (int i = 0; i < n; i++) {
            VirtualMachineState vmState = new VirtualMachineState(vmMode);
            readInitialState(runState, vmState, i);
            states.add(vmState);
        }

        // This snapshot holds only the per-run states; the builder is reused below, so the global
        // state appears in the returned list but not in the list given to setRunStates.
        ImmutableList<VirtualMachineState> vmStates = states.build();

        if (localScript != null) {
            logger.debug("processing local scripts");

            for (int i = 0; i < n; i++) {
                logger.debug("processing local script {}/{}", i + 1, n);

                VirtualMachineState vmState = vmStates.get(i);

                evaluate(localScript, vmState, clazz);
                writeResult(runState, vmState, i);

            }
        }

        if (globalScripts != null) {
            logger.debug("processing global scripts");

            VirtualMachineState vmState = new VirtualMachineState(vmMode);
            readInitialState(runState, vmState, ALL_RUNS);
            vmState.setRunStates(vmStates);

            // All global scripts share one state in array order, so a later script can read values
            // an earlier one stored; results are written once, after the last.
            for (ScriptSource globalScript : globalScripts) {
                evaluate(globalScript, vmState, clazz);
            }

            writeResult(runState, vmState);

            // add the final state into the results too
            states.add(vmState);

        }

        // Returns the n per-run states in run order, then the global state when a global pass ran.
        return states.build();
    }

    /**
     * Smallest result count over all workloads, e.g. counts 3, 2 and 3 give 2. With no workloads
     * it stays -1, so evalBmRunState's per-run loops do nothing.
     */
    private int getRunCount(BenchmarkRunState runState) {
        int n = -1;
        for (Workload workload : runState.getAllWorkloads()) {
            if (n < 0) {
                n = workload.getResults().size();
                continue;
            }

            n = Math.min(workload.getResults().size(), n);
        }
        return n;
    }

    /**
     * Evaluates the given source code in a fresh virtual machine state, which
     * is returned and can be checked for values after evaluation.
     *
     * @param input
     *            Calculator source code
     * @param clazz
     */
    private VirtualMachineState evalString(byte[] input, Class<?> clazz) {
        VirtualMachineState vmState = new VirtualMachineState(this.vmMode);
        evaluate(new ScriptSource(input, null), vmState, clazz);
        return vmState;
    }

    /**
     * Lexes and parses the bytes starting at the grammar's program rule, then lets ScoreVisitor
     * walk the tree and apply the script to vmState, with clazz and input passed along. An
     * IOException from reading the bytes is rethrown unchecked.
     */
    private void evaluate(final ScriptSource input, final VirtualMachineState vmState, Class<?> clazz) {
        Preconditions.checkNotNull(vmState);
        try {

            FmScoreLexer lexer = new FmScoreLexer(new ANTLRInputStream(new ByteArrayInputStream(input.getScript())));
            CommonTokenStream tokens = new CommonTokenStream(lexer);
            FmScoreParser parser = new FmScoreParser(tokens);
            final ParseTree tree = parser.program();

            ScoreVisitor visitor = new ScoreVisitor(vmMode, vmState, clazz, input);
            visitor.visit(tree);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the global state's results with run index -1, skipping variables for which
     * isInitialValue holds. Only the two complementary levels, COMPONENT_TEST and OVERALL are
     * accepted; any other level is logged and dropped.
     */
    private void writeResult(BenchmarkRunState runState, VirtualMachineState vmState) {
        if (runState == null) {
            return;
        }
        for (ResultType globalVariable : vmState.getGlobalVariables()) {
            if (vmState.isInitialValue(globalVariable)) {
                continue;
            }

            ResultBaseType baseType = globalVariable.getResultBaseType();
            ResultLevelType levelType = baseType.getScoreLevel();

            switch (levelType) {
            case COMPLEMENTARY_OVERALL:
            case COMPLEMENTARY:
            case COMPONENT_TEST:
            case OVERALL:
                Number value = vmState.dereferenceVariable(globalVariable);
                // NaN is stored as 0 with status NA; otherwise Number.intValue is used, so a
                // Double of 87.9 is stored as 87 with status OK.
                if (Double.isNaN(value.doubleValue())) {
                    runState.addResult(new BenchmarkResult(-1, globalVariable, 0, Status.NA));
                } else {
                    runState.addResult(new BenchmarkResult(-1, globalVariable, value.intValue(), Status.OK));
                }
                break;

            default:
                logger.warn("invalid result type going to global context: {}", globalVariable);
                break;
            }

        }
    }

    /**
     * Per-run counterpart of the method above: results carry runIndex, a wider set of levels is
     * accepted, UNKNOWN logs a warning and other levels are skipped silently.
     */
    private void writeResult(BenchmarkRunState runState, VirtualMachineState vmState, int runIndex) {
        if (runState == null) {
            return;
        }

        for (ResultType globalVariable : vmState.getGlobalVariables()) {
            if (vmState.isInitialValue(globalVariable)) {
                continue;
            }

            // Dereferenced before the level check, so this happens even for variables whose level
            // is then skipped.
            Number value = vmState.dereferenceVariable(globalVariable);
            ResultBaseType baseType = globalVariable.getResultBaseType();
            ResultLevelType levelType = baseType.getScoreLevel();
            switch (levelType) {
            case COMPONENT_TEST:
            case COMPONENT_TEST_SINGLE_PASS:
            case TEST_PART:
            case TEST_SECONDARY:
            case COMPLEMENTARY_OVERALL:
            case COMPLEMENTARY:
            case TEST_PART_COMPLEMENTARY:
            case OVERALL:
            case TEST_OVERALL_SINGLE_PASS:
                if (Double.isNaN(value.doubleValue())) {
                    runState.addResult(new BenchmarkResult(runIndex, globalVariable, 0, Status.NA));
                } else {
                    runState.addResult(new BenchmarkResult(runIndex, globalVariable, value.intValue(), Status.OK));
                }
                break;
            case UNKNOWN:
                logger.warn("unable to place {} in the benchmark run state, result level {}", globalVariable.name(), levelType);
                break;
            default:
                break;

            }

        }
    }

    /**
     * Seeds currentVmState from the run state; a null runState leaves it empty. Scores for
     * runIndex become globals stored with the flag true. Each workload's custom results for that
     * index become locals in a context named by set type, dot, workload type, e.g. S.W for set S
     * and workload W.
     */
    private void readInitialState(BenchmarkRunState runState, VirtualMachineState currentVmState, int runIndex) {

        if (runState == null) {
            return;
        }
        logger.trace("[run state] starting initial variable copy");

        for (Score score : runState.getScoresForPassIndex(runIndex).values()) {
            currentVmState.storeGlobal(score.getScoreKey().name(), score.getValue(), true);

        }

        for (WorkloadSet wlset : runState.getSets()) {
            String workloadSetName = wlset.getType().toString();
            // Workload context names carry the set name as prefix, keeping equal workload types in
            // different sets apart by name.
            currentVmState.enterContext(workloadSetName);
            for (Workload wl : wlset.getWorkloads()) {
                String workloadName = wl.getType().toString();
                currentVmState.enterContext(workloadSetName + "."
                        + workloadName);
                for (Score result : wl.findCustomResults(runIndex)) {
                    logger.trace("context: {} score: {} value: {}", currentVmState.getCurrentContextName(), result.getName(), result.getValue());
                    processSecondaryInitialValue(currentVmState, result);
                }
            }
        }

        logger.trace("[run state] completed initial variable copy");
    }

    /**
     * Null results are ignored, a null name is logged and dropped, and a name hasVariable already
     * reports keeps its existing value, with later duplicates only logged.
     */
    private void processSecondaryInitialValue(final VirtualMachineState vmState, final Score result) {
        if (result == null) {
            return;
        }

        String variableName = result.getName() ;

        if (variableName == null) {
            logger.warn("variable without quantity or result type. unable to consider value {} {} in context {}", result.getValue(), result.getUnit(), vmState.getCurrentContextName());
            return;
        }

        if (vmState.hasVariable(variableName)) {
            logger.warn("multiple declarations of {} in context {}", variableName, vmState.getCurrentContextName());
            return;
        }

        vmState.storeLocal(variableName, result.getValue());
    }
}
