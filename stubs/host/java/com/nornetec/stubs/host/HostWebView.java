package com.nornetec.stubs.host;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Host stand-in for the web view engine (part of the host example that runs the app under
 * Robolectric): it behaves as a device's WebView where Robolectric's shadow does not. A
 * "javascript:" URL runs a script in the page instead of navigating, and a page load reports the
 * page-started and page-finished callbacks. It records the page loads and the scripts the app runs,
 * so that {@link AppHost} can answer them as the page's script would. Registered for every
 * Robolectric run in robolectric.properties.
 */
@Implements(WebView.class)
public class HostWebView extends ShadowWebView {

  private static final String JAVASCRIPT = "javascript:";

  private final List<String> events = new ArrayList<String>();
  private String pageUrl;

  @Implementation
  @Override
  protected void loadUrl(String url) {
    loadUrl(url, null);
  }

  @Implementation
  @Override
  protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
    if (url != null && url.startsWith(JAVASCRIPT)) {
      evaluateJavascript(url.substring(JAVASCRIPT.length()), null);
      return;
    }
    performSuccessfulPageLoadClientCallbacks();
    super.loadUrl(url, additionalHttpHeaders);
    synchronized (events) {
      pageUrl = url;
      events.add("load:" + url);
    }
  }

  @Implementation
  @Override
  protected void evaluateJavascript(String script, ValueCallback<String> callback) {
    super.evaluateJavascript(script, callback);
    synchronized (events) {
      events.add("js:" + script);
    }
  }

  /**
   * The page loads ("load:url") and scripts ("js:script") since the last call, oldest first.
   */
  public List<String> takeEvents() {
    synchronized (events) {
      List<String> taken = new ArrayList<String>(events);
      events.clear();
      return taken;
    }
  }

  /**
   * The page shown, or null before the first load.
   */
  public String getPageUrl() {
    synchronized (events) {
      return pageUrl;
    }
  }
}
