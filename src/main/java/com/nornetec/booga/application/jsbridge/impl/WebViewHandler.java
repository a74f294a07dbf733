/*
 * Callbacks for the screen hosting a bridge: ready, initialized and updated notices that each
 * carry a load time string, a product change notice, download status text, history key and action
 * bar updates, page reload requests and access to the activity.
 */
package com.nornetec.booga.application.jsbridge.impl;

import android.app.Activity;

import com.nornetec.arielle.model.types.Product;
import com.nornetec.booga.application.activity.AbstractMainActivity;
import com.nornetec.chops.progress.Progress;

@SuppressWarnings("EmptyMethod")
public interface WebViewHandler {

  void onLanguageChange(String lang);

  void setActionBarVisibility(boolean value);

  void onWebViewReady(String webViewLoadTime);

  void onWebViewInitializeComplete(String webViewLoadTime);

  void onWebViewUpdateCompleted(String webViewLoadTime);

  void onProductModelChange();

  String getDownloadCompleted(Product product);

  String getDownloadCompleted();

  String getDownloadInProgress(Product product);

  String getDownloadProgressText(Progress progress);

  void setHistoryKey(String key);

  AbstractMainActivity getMainActivity();

  void requestPageReload();

  Activity getActivity();
}
