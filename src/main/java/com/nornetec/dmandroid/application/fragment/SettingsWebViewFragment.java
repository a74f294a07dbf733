package com.nornetec.dmandroid.application.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetec.booga.application.fragment.BaseWebViewFragment;

/**
 * The settings page of SettingsActivity. The activity answers the page's calls: it replaces the
 * shared bridge under the name "bridge". The activity loads the page itself.
 */
public class SettingsWebViewFragment extends BaseWebViewFragment {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater , container , savedInstanceState );
		mWebView.addJavascriptInterface( getActivity() , "bridge" );
		return mWebView;
	}

}
