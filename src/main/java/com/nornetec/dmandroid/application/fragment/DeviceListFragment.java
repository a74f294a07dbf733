/*
 * Shows the bundled device-list page in a main-screen tab: onCreateView lets the base class do its
 * setup, loads the local page into the inherited web view and returns that view as the fragment's
 * layout.
 */
package com.nornetec.dmandroid.application.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetec.booga.application.fragment.BaseWebViewFragment;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;

/**
 * Main screen tab showing the best-devices page (raw page DmAndroidConstants.VIEW_DEVICELIST).
 */
public class DeviceListFragment extends BaseWebViewFragment {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater , container , savedInstanceState );
		// The view returned by super is ignored; the page is loaded into mWebView, which is
		// returned instead.
		loadLocalFile( DmAndroidConstants.VIEW_DEVICELIST );
		return mWebView;
	}

}
