/*
 * Concrete wrapper whose static initializer loads the 3dmark library when the class is
 * initialized; the one-argument constructor supplies no audio player.
 */
package com.nornetec.booga.nativewrapper.impl;

import android.app.Activity;

import com.nornetec.booga.workload.MediaPlayerWrapper;

public class IceStormNativeWrapperImpl extends AbstractNativeWrapperImpl {

	static { System.loadLibrary("3dmark"); }
	
	public IceStormNativeWrapperImpl(Activity activity) {
		this(activity, null);
	}
	
	public IceStormNativeWrapperImpl(Activity activity, MediaPlayerWrapper audioPlayer) {
		super(activity, audioPlayer);
	}
}
