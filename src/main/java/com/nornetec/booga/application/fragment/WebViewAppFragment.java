/*
 * Adds nothing to the base app fragment's view setup: it runs the superclass onCreateView and
 * returns the WebView that call stored in mWebView.
 */
package com.nornetec.booga.application.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class WebViewAppFragment extends BaseWebViewAppFragment {

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater , container , savedInstanceState );
		return mWebView;
	}
}
