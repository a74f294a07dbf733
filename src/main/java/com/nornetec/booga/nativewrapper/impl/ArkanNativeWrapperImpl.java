/*
 * Concrete wrapper that binds the native methods to the 3dmark_arkan library. Unlike the other
 * wrappers, it implements quit, invalidate and pumpPendingMessages by forwarding them to the
 * activity.
 */
package com.nornetec.booga.nativewrapper.impl;

import android.app.Activity;

import com.nornetec.booga.workload.BaseNativeWorkloadActivity;
import com.nornetec.booga.workload.MediaPlayerWrapper;

public class ArkanNativeWrapperImpl extends AbstractNativeWrapperImpl {

	static { System.loadLibrary("3dmark_arkan");	}

	public ArkanNativeWrapperImpl(Activity activity) {
		this(activity, null);
	}
	
	public ArkanNativeWrapperImpl(Activity activity, MediaPlayerWrapper audioPlayer) {
		super(activity, audioPlayer);
	}

	/**
	 * The cast assumes a BaseNativeWorkloadActivity; any other activity type fails with
	 * ClassCastException.
	 */
	@Override
	public void quit() {
		((BaseNativeWorkloadActivity)activity).quit();
	}
	
	@Override
	public void invalidate() {
		((BaseNativeWorkloadActivity)activity).invalidate();
	}
	
	@Override
	public void pumpPendingMessages() {
		((BaseNativeWorkloadActivity)activity).pumpPendingMessages(true);
	}
}
