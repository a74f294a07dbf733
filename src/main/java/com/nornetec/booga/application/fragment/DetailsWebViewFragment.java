/*
 * On view creation, this details screen replaces the "bridge" JavaScript object with the hosting
 * activity and loads the local page whose name the activity supplies.
 */
package com.nornetec.booga.application.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornetec.booga.application.activity.ViewNameSupport;

public abstract class DetailsWebViewFragment extends BaseWebViewFragment {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater , container , savedInstanceState );
		// Reusing "bridge" replaces the superclass object; the activity must implement
		// ViewNameSupport or the cast below throws ClassCastException.
		mWebView.addJavascriptInterface( getActivity() , "bridge" );
		loadLocalFile( ( (ViewNameSupport) getActivity() ).getFile() );
		return mWebView;
	}

}
