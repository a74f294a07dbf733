/*
 * Concrete wrapper whose static initializer loads the 3dmark_humppa library when the class is
 * initialized; the one-argument constructor supplies no audio player.
 */
package com.nornetec.booga.nativewrapper.impl;

import android.app.Activity;

import com.nornetec.booga.workload.MediaPlayerWrapper;

public class HumppaNativeWrapperImpl extends AbstractNativeWrapperImpl {

	static { System.loadLibrary("3dmark_humppa");	}

	public HumppaNativeWrapperImpl(Activity activity) {
		this(activity, null);
	}

	public HumppaNativeWrapperImpl(Activity activity, MediaPlayerWrapper audioPlayer) {
		super(activity, audioPlayer);
	}
}
