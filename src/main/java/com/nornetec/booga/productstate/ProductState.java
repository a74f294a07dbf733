/*
 * Central UI model holding the list of DLC install states and the current chops status. The DLC
 * list is immutable and replaced as a whole, either by setDlcInstallStates or by
 * replaceDlcStateFor, which rebuilds it with one entry swapped. The field is volatile, so readers
 * on other threads see each new list. Single-test lookups flatten the tests of all DLCs on every
 * call.
 */
package com.nornetec.booga.productstate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonPropertyOrder;
import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.chops.clientmodel.OverallState;
import com.nornetec.chops.progress.SimpleProgress;
import com.nornetec.chops.values.ChopsDlcToProductBindingKey;
import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import javax.annotation.Nonnull;

/**
 * This holds everything UI needs to know about products current status.
 *
 * <ul>
 * <li>What is discovery state and progress</li>
 * <li>What is dlcs state and progress</li>
 * <li>What is every tests availability/version/recommendation/promo status</li>
 * </ul>
 */
@JsonPropertyOrder(alphabetic = true)
public class ProductState {
    public volatile ImmutableList<DlcInstallState> dlcInstallStates = ImmutableList.of();
    /**
     * Starts as UNKNOWN with zero progress until setChopsStatus replaces it.
     */
    private ChopsStatus chopsStatus = new ChopsStatus(OverallState.UNKNOWN, SimpleProgress.ZERO);

	/**
	 * @return list of {@link DlcInstallState}
	 */
	public ImmutableList<DlcInstallState> getBenchmarks() { return dlcInstallStates; }

	/**
	 * Serialized as discovery; getChopsStatus returns the same object but is left out of JSON.
	 */
	public ChopsStatus getDiscovery() {
	    return chopsStatus;
    }

	@JsonIgnore
	public ImmutableList<DlcInstallState> getDlcInstallStates() {
		return dlcInstallStates;
	}

	@JsonIgnore
	public ImmutableList<BenchmarkTestState> getBenchmarkTestStates() {
		// Tests are collected into a new list on each call, in DLC list order and then in each
		// DLC's own order.
		ImmutableList.Builder<BenchmarkTestState> builder = new ImmutableList.Builder<BenchmarkTestState>();

		for(DlcInstallState dlcInstallState : getDlcInstallStates()) {
			for(BenchmarkTestState benchmarkTestState : dlcInstallState.getTests()) {
				builder.add(benchmarkTestState);
			}
		}

		return builder.build();
	}

	/**
	 * Compares with ==, returns the first match, and returns null when no DLC lists the test; if
	 * two DLCs list the same test, the earlier one wins.
	 */
	public BenchmarkTestState getBenchmarkTestState(TestAndPresetType testAndPresetType) {
		for(BenchmarkTestState benchmarkTestState : getBenchmarkTestStates()) {
			if(benchmarkTestState.getBenchmarkTest() == testAndPresetType) {
				return benchmarkTestState;
			}
		}
		return null;
	}

	@JsonIgnore
	public void setDlcInstallStates(@Nonnull ImmutableList<DlcInstallState> dlcInstallStates) {
		// Null is rejected with NullPointerException, so the field is never null.
		Preconditions.checkNotNull(dlcInstallStates);
		this.dlcInstallStates = dlcInstallStates;
	}


    @JsonIgnore
    public boolean isChopsWorking() {
        // Delegates to the overall state's isWorking.
        return chopsStatus.getChopsOverallState().isWorking();
    }


    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("discoveryState", chopsStatus.getChopsOverallState())
                .add("discoveryProgress", chopsStatus.getProgress())
                .add("dlcInstallStates", dlcInstallStates)
                .toString();
    }

    /**
     * Entries whose binding key equals the given state's key are replaced and all others are kept,
     * so [A, B] with B' becomes [A, B']. If no key matches, the list is rebuilt unchanged and the
     * new state is not added.
     */
    public DlcInstallState replaceDlcStateFor(DlcInstallState dlcInstallState) {
        ChopsDlcToProductBindingKey element = dlcInstallState.getChopsDlcToProductBindingKey();
        ImmutableList.Builder<DlcInstallState> dlcInstallStates = ImmutableList.builder();
        for(final DlcInstallState state : this.dlcInstallStates) {
            DlcInstallState nextState = state.getChopsDlcToProductBindingKey().equals(element) ? dlcInstallState : state;
            dlcInstallStates.add(nextState);
        }
        this.dlcInstallStates = dlcInstallStates.build();
        return dlcInstallState;
    }

    @JsonIgnore
	public ChopsStatus getChopsStatus() {
		return chopsStatus;
	}

	@JsonIgnore
	public void setChopsStatus(ChopsStatus chopsStatus) {
		this.chopsStatus = chopsStatus;
	}
}
