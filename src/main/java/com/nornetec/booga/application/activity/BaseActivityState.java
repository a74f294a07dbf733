/*
 * Holds UI flags for an activity: the selected page, whether two detail dialogs are showing, a
 * per-web-view readiness array and whether a benchmark was started. It also holds three flags
 * wrapped in AtomicBoolean. Plain fields use getters and setters. The atomic ones are handed out
 * as the AtomicBoolean objects themselves, so callers read and change them in place with get and
 * set.
 */
package com.nornetec.booga.application.activity;

import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivityState {

	/**
	 * Not set by the constructor, so it starts at 0 until setSelectedPage is called.
	 */
	private int selectedPage;

	private boolean deviceDetailsDialogVisible;
	private boolean scoreDetailsDialogVisible;
	/**
	 * Stored by reference: the getter hands out this same array, so writes through it, such as
	 * Arrays.fill, change the state directly.
	 */
	private boolean[] webviewsReady;
	
	private boolean benchmarkStarted;
	
	// if this is set to true, refrest devices before showing list
	private final AtomicBoolean deviceListReloadRequired = new AtomicBoolean(true);

	/**
	 * Exposed through getViewsUpToDate.
	 */
	private final AtomicBoolean viewsUpdateToDate = new AtomicBoolean(false);

	// download service has once been started
	private final AtomicBoolean downloaderStarted = new AtomicBoolean(false);

	/**
	 * The three atomic fields are final and never replaced; the constructor only sets their
	 * starting values.
	 */
	public BaseActivityState(final boolean deviceDetailsDialogVisible,
			final boolean scoreDetailsDialogVisible,
			final boolean[] webviewsReady, 
			final boolean benchmarkStarted, final boolean deviceListReloadRequired, final boolean viewsUpdateToDate, final boolean downloaderStarted) {
		super();
		this.deviceDetailsDialogVisible = deviceDetailsDialogVisible;
		this.scoreDetailsDialogVisible = scoreDetailsDialogVisible;
		this.webviewsReady = webviewsReady;
		this.benchmarkStarted = benchmarkStarted;
		this.deviceListReloadRequired.set(deviceListReloadRequired);
		this.viewsUpdateToDate.set(viewsUpdateToDate);
		this.downloaderStarted.set(downloaderStarted);
	}

	public boolean isDeviceDetailsDialogVisible() {
		return deviceDetailsDialogVisible;
	}

	public void setDeviceDetailsDialogVisible(
			final boolean deviceDetailsDialogVisible) {
		this.deviceDetailsDialogVisible = deviceDetailsDialogVisible;
	}

	public boolean isScoreDetailsDialogVisible() {
		return scoreDetailsDialogVisible;
	}

	public void setScoreDetailsDialogVisible(
			final boolean scoreDetailsDialogVisible) {
		this.scoreDetailsDialogVisible = scoreDetailsDialogVisible;
	}

	public boolean[] getWebviewsReady() {
		return webviewsReady;
	}

	public void setWebviewsReady(final boolean[] webviewsReady) {
		this.webviewsReady = webviewsReady;
	}

	public boolean isBenchmarkStarted() {
		return benchmarkStarted;
	}

	public void setBenchmarkStarted(final boolean benchmarkStarted) {
		this.benchmarkStarted = benchmarkStarted;
	}

	/**
	 * Returns the shared flag object, not a copy of its value, so a set on the result is seen by
	 * every holder of it.
	 */
	public AtomicBoolean getDeviceListReloadRequired() {
		return deviceListReloadRequired;
	}


	public AtomicBoolean getViewsUpToDate() {
		return viewsUpdateToDate;
	}

	public AtomicBoolean getDownloaderStarted() {
		return downloaderStarted;
	}


	public int getSelectedPage() {
		return selectedPage;
	}


	public void setSelectedPage(final int selectedPage) {
		this.selectedPage = selectedPage;
	}
}
