/*
 * Hosts a single WebView in a fragment and sets it up for JavaScript pages that reach the native
 * side through the object from Booga.getJavaScriptBridge(), registered as "bridge". It also
 * answers the WebViewHandler callbacks that the bridge side invokes. onCreateView builds the view
 * and wires key, touch, client and console handling. onDestroyView only marks the view unavailable
 * and onDestroy tears it down, so getWebView returns null between the two. File links stay in the
 * view, other URLs go to external apps, and a GestureDetector keeps the doubleTap flag that
 * decides whether a touch is consumed.
 */
package com.nornetec.booga.application.fragment;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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

import com.nornetec.arielle.model.types.Product;
import com.nornetec.booga.application.Booga;
import com.nornetec.booga.application.activity.AbstractMainActivity;
import com.nornetec.booga.application.jsbridge.impl.WebViewHandler;
import com.nornetec.chops.progress.Progress;

import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class BaseWebViewAppFragment extends Fragment implements GestureDetector.OnGestureListener, View.OnTouchListener,
		GestureDetector.OnDoubleTapListener, WebViewHandler {

	private static final Logger logger = LoggerFactory.getLogger(BaseWebViewAppFragment.class);
	protected final static String TAG = BaseWebViewAppFragment.class.getSimpleName();
	protected WebView mWebView;
	protected SharedPreferences prefs;
	/**
	 * True from onCreateView until onDestroyView; getWebView hands out mWebView only while this is
	 * set.
	 */
	protected boolean mIsWebViewAvailable;
	protected String language;
	protected Runnable delayedCall;
	/**
	 * Set by the double-tap callbacks and cleared by every other gesture callback; onTouch returns
	 * it to decide whether the touch is consumed.
	 */
	protected boolean doubleTap = false;
	private String historyKey;
	/**
	 * Created in onCreateView with this fragment as listener; onTouchEvent feeds it, so it is null
	 * before the first onCreateView.
	 */
	protected GestureDetector gd;
	
	
	@Override
	public void setHistoryKey( String key ) {
		this.historyKey = key;
	}
	
	@Override
	public void onLanguageChange( String newLanguage ) {
		logger.warn("discarding language change");
	}
	/**
	 * Each of the four download text callbacks returns an empty string, so pages get no text from
	 * them unless a subclass overrides them.
	 */
	@Override
	public String getDownloadCompleted() {
		return "";
	}
	@Override
	public String getDownloadCompleted( Product product ) {
		return "";
	}
	@Override
	public String getDownloadInProgress( Product product ) {
		return "";
	}
	@Override
	public String getDownloadProgressText( Progress progress ) {
		return "";
	}
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		// Runs on every view creation; any earlier WebView is destroyed first so a recreated view
		// does not keep the old one alive.
		gd = new GestureDetector(this);
		if ( mWebView != null ) {
			mWebView.destroy();
		}
		mWebView = new WebView( getActivity() );
		mIsWebViewAvailable = true;
		// While history exists, both the down and up back events are consumed so the activity
		// never sees them, but only ACTION_UP navigates, so one press steps back exactly one page;
		// with no history, false lets the activity handle back.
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
		
		// getWebViewClient is the subclass override point; the default routes links through
		// InnerWebViewClient.
		mWebView.setWebViewClient( getWebViewClient() );
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled( true );
		// Pages always bypass the HTTP cache; wide viewport plus overview mode fit the page width
		// to the screen, and zoom is disabled.
		settings.setCacheMode( WebSettings.LOAD_NO_CACHE );
		settings.setLoadWithOverviewMode( true );
		settings.setUseWideViewPort( true );
		settings.setEnableSmoothTransition( true );
		settings.setSupportMultipleWindows( false );
		settings.setRenderPriority( WebSettings.RenderPriority.HIGH );
		settings.setSupportZoom( false );
		settings.setBuiltInZoomControls( false );
		settings.setAllowFileAccess( true );
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage( ConsoleMessage cm ) {
				// The level comes from a case-insensitive substring match over the whole line,
				// source URL included: "TypeError: x" logs as error, "Warning: y" as warn,
				// anything else as debug. Returning true marks the message handled.
				String message = cm.message() + " - " + cm.sourceId() + ":" + cm.lineNumber();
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
		// onDestroy drops this reference, so the preference getters below must not run after it.
		prefs = getActivity().getSharedPreferences( "USER_PREFERENCES_FILE" , Context.MODE_PRIVATE );
		mWebView.setOnTouchListener( this );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ) {
		}
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    // Enable third-party cookies
			CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
		}
		// Page scripts reach the native bridge under the name "bridge"; no page has been loaded
		// into this new view yet, so the first page already sees it.
		mWebView.addJavascriptInterface( Booga.getJavaScriptBridge(), "bridge" );
		return mWebView;
	}
	


	@Override
	public void setActionBarVisibility( final boolean visible) {
		// Posted to the UI thread so this can be called from a non-UI thread such as a bridge
		// call; getActivity() must be non-null at call time.
		getActivity().runOnUiThread( new Runnable(){
			@Override
			public void run() {
				if( visible ) {
					getActivity().getActionBar().show();
				} else {
					getActivity().getActionBar().hide();
				}
			}
		} );
	}

	@Override
	public void requestPageReload() {
		// getWebView is null after onDestroyView, so a reload requested then throws
		// NullPointerException.
		getWebView().reload();
	}
	
	@Override
	public AbstractMainActivity getMainActivity() {
		return null;
	}

	@Override
	public void onProductModelChange() {
	}
	
	
	
	@Override
	public void onWebViewReady( final String url ) {
		// Hops to the UI thread, where WebView must be used; the url argument is not passed on,
		// and the bridge works on whatever page the view currently holds.
		getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				
				Booga.getJavaScriptBridge().initializeFromBackbone(getWebView());
			}
		} );
	}
	
	@Override
	public void onWebViewInitializeComplete( final String url ) {
		// After the UI-thread hop, the bridge pushes its state into the page with updateFandango,
		// the same call updateWebView makes directly.
		getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				logger.debug("webview: onWebViewInitializeComplete {}", url);
				Booga.getJavaScriptBridge().updateFandango(getWebView());
			}
		} );
	}

	@Override
	public void onWebViewUpdateCompleted( String pageUrl ) {
		
	}


	
	/**
	 * Calls the bridge on the caller's thread, so unlike the callbacks above it must be invoked on
	 * the UI thread.
	 */
	public void updateWebView() {
		Booga.getJavaScriptBridge().updateFandango( getWebView() );
	}

	/**
	 * Defaults apply when a key is absent: demo on, language "en", welcome screen on.
	 */
	private boolean getShowDemo() {
		boolean showDemo = prefs.getBoolean( "benchmark_settings_rundemo" , true );
		logger.debug("getShowDemo showDemo: " + showDemo );
		return showDemo;
	}

	private String getLanguage() {
		String lang = prefs.getString( "benchmark_settings_language" , "en" );
		logger.debug("getLanguage lang: " + lang );
		return lang;
	}

	private boolean showWelcomeScreen() {
		return prefs.getBoolean( "benchmark_settings_show_welcome_screen" , true );
	}

	protected WebViewClient getWebViewClient() {
		return new InnerWebViewClient();
	}

	private static boolean isLocalUrl( String url ) {
		return url != null && "file".equalsIgnoreCase( Uri.parse( url ).getScheme() );
	}

	/**
	 * Hands the URL to any app that handles ACTION_VIEW; when none does, the link is only logged
	 * and dropped.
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
			if ( isLocalUrl( href ) ) {
				logger.info("webview: (will call load) call to InnerWebViewClient.shouldOverrideUrlLoading {}",  href );
				view.loadUrl(href);
			} else {
				logger.info("webview: opening {} outside the app", href );
				openExternally( view, href );
			}
			return true;
		}
		
		@Override
		public void onPageStarted( WebView view , String url , Bitmap favicon ) {
			logger.info("webview: appframent onPageStarted url {}", url );
			// The bridge hears of each page start before the default handling runs.
			Booga.getJavaScriptBridge().onPageLoadStart(url);
			super.onPageStarted(view, url, favicon);
		}
		@Override
		public void onPageFinished( WebView view , String url ) {
			logger.info("webview: appframent onPageFinished url {}", url );
			super.onPageFinished(view, url);
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			logger.info("webview: appframent onLoadResource url {}", url );
			logger.info( "onLoadResource"  );
			super.onLoadResource(view, url);
		}
	}

	/**
	 * These rely on mWebView, which onDestroy sets to null, so they must not run after onDestroy.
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
		// Only clears the flag; the WebView itself lives on until onDestroy or the next
		// onCreateView.
		super.onDestroyView();
		mIsWebViewAvailable = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mWebView != null ) {
			// Detaches the view from its parent before destroy() so a destroyed view stays out of
			// the hierarchy; the null check covers a view that was never attached.
			ViewGroup parentViewGroup = (ViewGroup) mWebView.getParent();
			if ( parentViewGroup != null ) {
				parentViewGroup.removeView(mWebView);
			}
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView = null;
			logger.debug("destroy webview");
			prefs = null;
		}
	}

	public WebView getWebView() {
		// Returns null between onDestroyView and the next onCreateView even though mWebView may
		// still exist.
		return mIsWebViewAvailable ? mWebView : null;
	}


	/**
	 * onDoubleTap and onDoubleTapEvent set the flag; onSingleTapConfirmed and the six
	 * OnGestureListener callbacks clear it, and all of them return false.
	 */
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
	 * On ACTION_DOWN the view is moved one pixel and back before the detector sees the event, so
	 * the final scroll position is unchanged; onTouch ignores the detector's result.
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
		// The detector runs first, so its callbacks have updated doubleTap for this event before
		// the flag is read.
		onTouchEvent( event );
		// Consume the event only when a double tap was detected
		return doubleTap;
	}

	public void loadLocalFile( final String localHtmlFile ) {
		final String url = "file:///android_res/raw/" + localHtmlFile + ".html";
		Booga.getJavaScriptBridge().onPageLoadStart(url);
		logger.info("webview: loading web page {} to app fragment from loadLocalFile", url  );
		mWebView.loadUrl(url);
	}
}
