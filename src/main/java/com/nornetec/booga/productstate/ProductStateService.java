/*
 * Mirrors the install state of one product version's DLCs, loaded from the classpath definitions,
 * into a ProductState, and tells a ProductStateListener when that state changes. Transitions
 * arrive through the inner ChopsListener. It first folds each transition into the state under the
 * service's lock, then fires listener hooks chosen by the transition's flags. A per-DLC history of
 * working install states lets getPreviousCommand report which command the last run of work was
 * carrying out. A pretty-printed JSON copy of the state is cached and dropped on every change made
 * through this class.
 */
package com.nornetec.booga.productstate;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.ProductVersionKey;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.arielle.productdb.ClasspathBenchmarkTestDefRepository;
import com.nornetec.arielle.productdb.DlcDefinition;
import com.nornetec.arielle.productdb.DlcProvidedBenchmarkTest;
import com.nornetec.arielle.util.JsonUtil;
import com.nornetec.chops.clientmodel.ChopsStateListener;
import com.nornetec.chops.clientmodel.ChopsTransition;
import com.nornetec.chops.clientmodel.DlcCommand;
import com.nornetec.chops.clientmodel.InstallState;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.concurrent.GuardedBy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProductStateService {
    private final static Logger log = LoggerFactory.getLogger(ProductStateService.class);

    /**
     * Handed out by getChopsListener. Each transition it receives goes through
     * updateToProductState before translateToProductStateListener, so the hooks see the already
     * updated state.
     */
    private final ChopsStateListener chopsListener = new ChopsListener();
    /**
     * Null means stale. getProductStateAsJson rebuilds it lazily, and it is reset after each
     * transition update or recommendation change.
     */
    @GuardedBy("this")
    private String cachedProductStateJson;

    @GuardedBy("this")
    private final ProductState productState = new ProductState();

    /**
     * Holds, for each DLC, the working install states seen since work on that DLC last started, in
     * arrival order; getPreviousCommand reads it.
     */
    @GuardedBy("this")
    private final HashMap<ChopsDlcToProductBindingKey, ArrayList<InstallState>> previousWorkingStates = new HashMap<>();

    private final ProductStateListener productStateListener;

    private final ProductVersionKey productVersionKey;
    @GuardedBy("this")
    private final ImmutableList<DlcDefinition> dlcDefinitions;

    // Test families whose providing DLCs are left out of the product state.
    private static ImmutableList<BenchmarkTestFamily> ignoredTests = null;

    /**
     * The ignored families must be stored before the DLC states are built, because
     * buildDlcInstallStates reads the static field. One onModelChange is fired at the end so the
     * listener sees the initial state. Because the field is static, the list from the most
     * recently constructed service applies to every later build.
     */
    public ProductStateService(ProductStateListener productStateListener, ProductVersionKey productVersionKey, ImmutableList<BenchmarkTestFamily> newIgnoredTests) {
        this.productStateListener = productStateListener;

        this.productVersionKey = productVersionKey;
        ClasspathBenchmarkTestDefRepository repository = new ClasspathBenchmarkTestDefRepository();
        dlcDefinitions = repository.findDlcDefinitions(getProductVersionKey());
        ignoredTests = newIgnoredTests;

        productState.setDlcInstallStates(buildDlcInstallStates(dlcDefinitions));

        productStateListener.onModelChange();
    }

    /**
     * Delegates with an empty ignore list, so no DLC is filtered out.
     */
    public ProductStateService(ProductStateListener productStateListener, ProductVersionKey productVersionKey) {
        this(productStateListener, productVersionKey, ImmutableList.of());
    }

    /**
     * onModelChange fires for every transition. The checks after it are independent, so one
     * transition can fire several hooks, in the order written.
     */
    private void translateToProductStateListener(ChopsTransition transition) {
        productStateListener.onModelChange();

        if (transition.isStopIdle()) {
            productStateListener.forcePowersaveOffHook();
        }

        if (transition.isStartIdle()) {
            productStateListener.forcePowersaveOnHook();
        }

        // The DLC set is recomputed from the definitions on each check, so DLCs that provide tests
        // count here even if they were filtered out of the product state.
        if (transition.isStopWorkingOnDlcs(getTestContainingDlcs())) {
            productStateListener.onUpdateCallbackCompletedHook();
        }

        if (transition.isWorkingOnDlcs(getTestContainingDlcs())) {
            productStateListener.onUpdatingBenchmarkTestHook(transition.getProgress());
        }
        if (transition.isStopWorkOnDlc(ChopsUiConstants.DLC_DATA_KEY_DIBBS_DEVICELIST)) {
            productStateListener.onUpdateDeviceListHook();
        }
    }

    /**
     * Records the overall state and progress, then updates the working-state history. Next, for
     * each DLC in the product state, it applies the transition's install state, error and progress
     * for that binding key in that order, and writes the result back. DLCs that appear only in the
     * transition change nothing here but still enter the history.
     */
    synchronized void updateToProductState(ChopsTransition transition) {
        productState.setChopsStatus(new ChopsStatus(transition.getOverallState(), transition.getProgress()));
        updatePreviousWorkingStateMap(transition);
        for (DlcInstallState dlcInstallState : productState.getDlcInstallStates()) {
            ChopsDlcToProductBindingKey bindingKey = dlcInstallState.getChopsDlcToProductBindingKey();
            dlcInstallState = dlcInstallState.applyInstallStateTransition(transition.getDlcInstallState(bindingKey));
            dlcInstallState = dlcInstallState.applyErrorTransition(transition.getDlcError(bindingKey));
            dlcInstallState = dlcInstallState.applyProgressTransition(transition.getDlcProgress(bindingKey));
            productState.replaceDlcStateFor(dlcInstallState);
        }
        invalidateCachedProductStateJson();
    }

    private synchronized void invalidateCachedProductStateJson() {
        cachedProductStateJson = null;
    }


    /**
     * A DLC's list is created the first time it is seen, cleared when the transition starts work
     * on it, and then the state is appended only if it is working. Example: a list holding [A, B]
     * followed by a start transition whose state C is working becomes [C].
     */
    private synchronized void updatePreviousWorkingStateMap(ChopsTransition transition) {
        for(Map.Entry<ChopsDlcToProductBindingKey, InstallState> entry : transition.getDlcInstallStateMap().entrySet()) {
            ChopsDlcToProductBindingKey dlcBindingKey = entry.getKey();
            InstallState state = entry.getValue();

            ArrayList<InstallState> list = previousWorkingStates.get(dlcBindingKey);

            if (list == null) {
                list = new ArrayList<>();
                previousWorkingStates.put(dlcBindingKey, list);
            }

            if (transition.isStartWorkingOnDlc(dlcBindingKey)) {
                list.clear();
            }

            if (state.isWorking()) {
                list.add(state);
            }
        }
    }


    public synchronized ChopsStateListener getChopsListener() {
        return chopsListener;
    }

    public synchronized ProductState getProductState() {
        return productState;
    }

    /**
     * Repeated calls with no change in between return the same string without serialising again.
     */
    public synchronized String getProductStateAsJson() {
        if (cachedProductStateJson == null) {
            cachedProductStateJson = JsonUtil.serializeObjectToPrettyJsonString(getProductState());
        }
        return cachedProductStateJson;
    }

    /**
     * Clears the flag on every test first, so at most one test is recommended. If no test state
     * matches the given type, none is.
     */
    public synchronized void updateRecommendedTest(TestAndPresetType recommendedTestAndPreset) {
        for (BenchmarkTestState state : productState.getBenchmarkTestStates()) {
            state.setRecommended(false);
        }
        BenchmarkTestState benchmarkTestState = productState.getBenchmarkTestState(recommendedTestAndPreset);
        if (benchmarkTestState != null) {
            benchmarkTestState.setRecommended(true);
        }
        invalidateCachedProductStateJson();
    }

    /**
     * A DLC is left out when any of its provided tests belongs to an ignored family; a DLC that
     * provides no tests is always kept. Example: with ignored families [X], a DLC providing tests
     * of families X and Y is dropped, and one providing only Y is kept with one
     * BenchmarkTestState.
     */
    public static ImmutableList<DlcInstallState> buildDlcInstallStates(ImmutableList<DlcDefinition> dlcDefinitions) {
        ImmutableList.Builder<DlcInstallState> dlcInstallStates = ImmutableList.builder();

        for (DlcDefinition dlcDefinition : dlcDefinitions) {
            boolean ignoreThisDlc = false;
            ImmutableList.Builder<BenchmarkTestState> benchmarkTestStatesForDlc = ImmutableList.builder();
            for (DlcProvidedBenchmarkTest dlcProvidedBmTest : dlcDefinition.getProvidedBenchmarkTests()) {
                benchmarkTestStatesForDlc.add(new BenchmarkTestState(dlcProvidedBmTest));
                // check to see if this package should be ignored
                if (ignoredTests != null) {
                    if (ignoredTests.contains(dlcProvidedBmTest.getBenchmarkTest().getBenchmarkTestFamily())) {
                        ignoreThisDlc = true;
                    }
                }
            }
            // skip the DLC if any of the ignored tests happen to be in here
            if (!ignoreThisDlc) {
                ImmutableList<BenchmarkTestState> testStates = benchmarkTestStatesForDlc.build();
                DlcInstallState chopsDlcInstallState = new DlcInstallState(dlcDefinition, testStates);
                dlcInstallStates.add(chopsDlcInstallState);
            }
        }

        return dlcInstallStates.build();
    }

    public ProductVersionKey getProductVersionKey() {
        return productVersionKey;
    }

    /**
     * Walks the stored working states oldest first and returns the first command that is not
     * unknown. If there is no history for the key, or it holds only unknown commands, the result
     * is INSTALL.
     */
    public synchronized DlcCommand getPreviousCommand(ChopsDlcToProductBindingKey dlcKey) {
        if(previousWorkingStates.containsKey(dlcKey)) {
            ArrayList<InstallState> workingStates = previousWorkingStates.get(dlcKey);
            for (InstallState workingState : workingStates) {
                DlcCommand correspondingCommand = workingState.getCorrespondingCommand();
                if (correspondingCommand.isUnknown()) {
                    continue;
                } else {
                    return correspondingCommand;
                }
            }
        }
        return DlcCommand.INSTALL;
    }

    /**
     * Builds keys from the names of DLC definitions that provide at least one benchmark test;
     * ignoredTests does not filter this list.
     */
    public synchronized ImmutableList<ChopsDlcToProductBindingKey> getTestContainingDlcs() {
        ImmutableList.Builder<ChopsDlcToProductBindingKey> b = new ImmutableList.Builder<>();
        for (DlcDefinition dlcDefinition : dlcDefinitions) {
            if (dlcDefinition.getProvidedBenchmarkTests().size() > 0 ) {
                ChopsDlcToProductBindingKey key = new ChopsDlcToProductBindingKey(dlcDefinition.getDlcName());
                b.add(key);
            }
        }
        return b.build();
    }

    /**
     * The state update holds the service lock, while the listener hooks are called from
     * translateToProductStateListener without holding it.
     */
    private class ChopsListener implements ChopsStateListener {
        @Override
        public void onTransition(ChopsTransition transition) {
            updateToProductState(transition);
            translateToProductStateListener(transition);
        }
    }

}
