/*
 * Hosts a WebView in a support-library fragment, set up for local JavaScript pages that reach the
 * native side through the object from Booga.getJavaScriptBridge(), registered as "bridge".
 * onCreateView creates and configures the view and traces how long that took. onDestroyView only
 * marks the view unavailable and onDestroy detaches and destroys it, so getWebView returns null in
 * between. File links load in place while other URLs go to an external app, and a GestureDetector
 * fed from onTouch keeps the doubleTap flag that decides whether a touch is consumed.
 */
package com.nornetec.booga.application.fragment;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornetec.booga.application.Booga;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseWebViewFragment extends Fragment implements GestureDetector.OnGestureListener, View.OnTouchListener,
		GestureDetector.OnDoubleTapListener {
	private static final Logger logger = LoggerFactory.getLogger(BaseWebViewFragment.class);
	protected WebView mWebView;
	protected SharedPreferences prefs;
	protected boolean mIsWebViewAvailable;
	protected String language;
	protected Runnable delayedCall;
	/**
	 * Set by the double-tap callbacks and cleared by every other gesture callback; onTouch returns
	 * it.
	 */
	protected boolean doubleTap = false;

	protected GestureDetector gd;
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Start time for the startup trace logged at the end of this method, reported in whole
		// milliseconds.
		long startTimeNs = System.nanoTime();
		gd = new GestureDetector(this);
		// A WebView from an earlier view creation is destroyed before the new one replaces it.
		if ( mWebView != null ) {
			mWebView.destroy();
		}
		mWebView = new WebView( getActivity() );
		mIsWebViewAvailable = true;
		// Both back events are consumed while history exists, but only ACTION_UP navigates, so one
		// press goes back one page; with no history the activity handles back.
		mWebView.setOnKeyListener( new View.OnKeyListener() {
			@Override
			public boolean onKey( View v, int keyCode, KeyEvent event ) {
				if(keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
					if ( event.getAction() == KeyEvent.ACTION_UP ) {
						mWebView.goBack();
					}
					return true;
				}
				return false;
			}
		} );
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled( true );
		// Geolocation, the Web SQL database and the app cache are turned off, and the HTTP cache
		// is bypassed on every load.
		settings.setGeolocationEnabled( false );
		settings.setDatabaseEnabled( false );
		settings.setAppCacheEnabled( false );
		settings.setSupportMultipleWindows( false );
		settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
		settings.setLoadWithOverviewMode( true );
		settings.setUseWideViewPort( true );
		settings.setSupportZoom( false );
		settings.setBuiltInZoomControls( false );
		settings.setAllowFileAccess( true );
		WebViewClient webViewClient = getWebViewClient();
		mWebView.setWebViewClient(webViewClient);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage( ConsoleMessage cm ) {
				// The current page URL is appended to each line, and the level comes from
				// case-insensitive "error" or "warning" substrings anywhere in the result.
				String message = cm.message() + " - " + cm.sourceId() + ":" + cm.lineNumber() + " " + mWebView.getUrl();
				if ( message.toLowerCase(Locale.ROOT).contains("error") ) {
					logger.error( message );
				} else if ( message.toLowerCase(Locale.ROOT).contains("warning") ) {
					logger.warn( message );
				} else {
					logger.debug( message );
				}
				return true;
			}
		});
		// onDestroy drops this reference.
		prefs = getActivity().getSharedPreferences( "USER_PREFERENCES_FILE" , Context.MODE_PRIVATE );
		mWebView.setOnTouchListener( this );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
		}
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Enable third-party cookies
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}
		// Registered before any page loads; a subclass may later register another object under the
		// same name.
		mWebView.addJavascriptInterface( Booga.getJavaScriptBridge(), "bridge" );
		long totalTimeNs = System.nanoTime() - startTimeNs;
		logger.trace("[startup] onCreateView {} ms", TimeUnit.NANOSECONDS.toMillis(totalTimeNs) );

		return mWebView;
	}

	/**
	 * Final, so every subclass gets InnerWebViewClient.
	 */
	protected final WebViewClient getWebViewClient() {
		return new InnerWebViewClient();
	}

	private static boolean isLocalUrl( String url ) {
		return url != null && "file".equalsIgnoreCase( Uri.parse( url ).getScheme() );
	}

	/**
	 * Opens the URL in any app that handles ACTION_VIEW; when none does, the failure is only
	 * logged.
	 */
	private static void openExternally( WebView view, String url ) {
		try {
			view.getContext().startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( url ) ) );
		} catch ( ActivityNotFoundException e ) {
			logger.warn( "webview: no activity to open {}", url );
		}
	}

	protected class InnerWebViewClient extends android.webkit.WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String href ) {
			// File URLs go to the default handling, which lets the WebView load them itself; any
			// other URL is opened externally, and true stops the WebView from loading it.
			if ( isLocalUrl( href ) ) {
				return super.shouldOverrideUrlLoading(view, href);
			}
			openExternally( view, href );
			return true;
		}
		
		@Override
		public void onPageStarted( WebView view , String url , Bitmap favicon ) {
			// Every page start is reported to the bridge before the default handling.
			Booga.getJavaScriptBridge().onPageLoadStart(url);
			super.onPageStarted(view, url, favicon);
		}
	}

	/**
	 * Pause and resume forward to mWebView, which onDestroy sets to null, so they must not run
	 * after it.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mWebView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		mWebView.onResume();
	}

	@Override
	public void onDestroyView() {
		// Keeps the WebView; only onDestroy or the next onCreateView releases it.
		super.onDestroyView();
		mIsWebViewAvailable = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mWebView != null ) {
			// Detaches the view before destroy() so a destroyed view stays out of the hierarchy.
			ViewGroup parentViewGroup = (ViewGroup) mWebView.getParent();
			if ( parentViewGroup != null ) {
				parentViewGroup.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
			logger.debug("destory webview");
			prefs = null;
		}
	}

	public WebView getWebView() {
		// Null between onDestroyView and the next onCreateView.
		return mIsWebViewAvailable ? mWebView : null;
	}


	@Override
	public boolean onDoubleTap( MotionEvent e ) {
		doubleTap = true;
		return false;
	}

	@Override
	public boolean onDoubleTapEvent( MotionEvent e ) {
		doubleTap = true;
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed( MotionEvent e ) {
		doubleTap = false;
		return false;
	}
	/**
	 * The one-pixel move and return happens before the detector sees ACTION_DOWN, leaving the
	 * scroll position unchanged.
	 */
	public boolean onTouchEvent( MotionEvent me ) {
		if ( me.getAction() == MotionEvent.ACTION_DOWN ) {
			// Scroll down by one pixel and straight back to the original position
			int temp_ScrollY = mWebView.getScrollY();
			mWebView.scrollTo(mWebView.getScrollX(), mWebView.getScrollY() + 1);
			mWebView.scrollTo(mWebView.getScrollX(), temp_ScrollY );
		}
		return gd.onTouchEvent(me);
	}

	@Override
	public boolean onDown( MotionEvent e ) {
		doubleTap = false;
		return false;
	}

	@Override
	public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY ) {
		doubleTap = false;
		return false;
	}

	@Override
	public void onLongPress( MotionEvent e ) {
		doubleTap = false;
	}

	@Override
	public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY ) {
		doubleTap = false;
		return false;
	}

	@Override
	public void onShowPress( MotionEvent e ) {
		doubleTap = false;
	}

	@Override
	public boolean onSingleTapUp( MotionEvent e ) {
		doubleTap = false;
		return false;
	}
	
	@Override
	public boolean onTouch( View v, MotionEvent event ) {
		// The detector runs first so the flag reflects this event.
		onTouchEvent( event );
		// Consume the event only when a double tap was detected
		return doubleTap;
	}

	public void loadLocalFile( final String localHtmlFile ) {
		String url = "file:///android_res/raw/" + localHtmlFile + ".html";
		logger.debug(url + ", " + mWebView);
		mWebView.loadUrl(url);
	}
}
