/*
 * Hooks that a listener implements to learn of power-save changes, update completion, device list
 * updates, per-test progress and model changes.
 */
package com.nornetec.booga.productstate;

import com.nornetec.chops.progress.Progress;

public interface ProductStateListener {
	public void forcePowersaveOffHook();
	public void forcePowersaveOnHook();
	public void onUpdateCallbackCompletedHook();
	public void onUpdateDeviceListHook();
	public void onUpdatingBenchmarkTestHook(Progress chopsProgress);
	void onModelChange();

}
