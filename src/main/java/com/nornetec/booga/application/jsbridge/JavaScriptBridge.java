/*
 * Declares the calls between a page shown in a WebView and the native app. These cover test
 * lifecycle actions addressed by type-name strings (install, update, uninstall, start, pause,
 * retry and cancel), screen navigation, getters that hand data back as strings, and setters that
 * take data from the page. A WebViewHandler is attached through setWebViewHandler and read back
 * through getWebViewHandler, and it is the route to the hosting screen.
 */
package com.nornetec.booga.application.jsbridge;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.nornetec.arielle.model.types.TestAndPresetType;
import com.nornetec.booga.application.jsbridge.impl.WebViewHandler;
import com.nornetec.booga.productstate.ProductState;
import com.nornetec.booga.workload.ProgressModel;

public interface JavaScriptBridge {

  @JavascriptInterface
  void shareResult(String resultId);

  void webViewReady(String callId);

  void setWebViewHandler(WebViewHandler webViewHandler);

  void activateHistoryKey(WebView webView, String key);

  void initializeFromBackbone(WebView webView);

  WebViewHandler getWebViewHandler();

  void update(String testAndPresetType);

  void uninstall(final String testAndPresetType);

  void install(String productEntryId);

  void pause(String testAndPresetType);

  void retry(String testAndPresetType);

  void start(String testAndPresetType, String checkIncompat);

  @Deprecated
  void cancel(String testAndPresetType);

  void cancel();

  void callLink(String url);

  @SuppressWarnings("UnusedDeclaration")
  void gotoMyDevice();

  @SuppressWarnings("UnusedDeclaration")
  void gotoDeviceList();

  @SuppressWarnings("UnusedDeclaration")
  void gotoBenchmarks();

  @SuppressWarnings({"UnusedDeclaration", "MethodMayBeStatic"})
  String getDeviceList(String filterName, int sortOrder, String sortDirection, String filterType, int limit, String filterValue);

  @SuppressWarnings("UnusedDeclaration")
  void hideWelcomeScreen();

  void updateProductState();

  void updateRecommendedTest(TestAndPresetType testAndPresetType);

  String getProductState();

  void updateFandango(WebView webView);

  void showResultDetailsDialog(long resultId);

  String getMyDevice();

  String getSelectedDevice();

  void onPageLoadStart(String url);

  void sendEmail(String subject);

  void gotoDeviceDetails(long resultId);

  String getBatteryInfo();

  void setResultChartData(String resultChartData);

  void setResultDetails(String resultDetails);

  /**
   * Returns the typed ProductState object, unlike getProductState, which returns a String.
   */
  ProductState getProductStatePojo();

  ProgressModel getProgressModel();
}
