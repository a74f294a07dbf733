/*
 * Base for an activity whose pages are web-view fragments in a ViewPager; subclasses supply layout
 * ids, the result service and how a benchmark is started. onCreate resets the shared static state,
 * builds the pager and swaps in a fixed-speed scroller, and page and model changes are then pushed
 * into each page's JavaScript. Work that needs every web view ready goes through
 * runOnAllWebviewsReady, which either runs it at once or queues it until
 * checkIfAllWebviewsAreReady drains the queue on the UI thread. Alert and progress dialogs are
 * tracked one of each at a time and dismissed on stop, and the selected page is saved to
 * preferences on pause.
 */
package com.nornetec.booga.application.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.webkit.WebView;

import com.nornetec.arielle.model.types.BenchmarkTestFamily;
import com.nornetec.arielle.model.types.Preset;
import com.nornetec.arielle.util.ErrorUtil;
import com.nornetec.booga.application.fragment.BaseWebViewFragment;
import com.nornetec.booga.application.service.ResultService;
import com.nornetec.booga.application.service.ResultServiceJsonProxy;
import com.nornetec.booga.application.uicomponent.FixedSpeedScroller;
import com.nornetec.booga.application.uicomponent.ScrollerPagerAdapter;
import com.nornetec.booga.util.MemoryUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@TargetApi(11)
public abstract class BaseWebViewFragmentActivity extends FragmentActivity implements Thread.UncaughtExceptionHandler, MenuItemSelector {

    /**
     * Casts whatever adapter the pager currently holds, so it assumes the pager carries a
     * ScrollerPagerAdapter.
     */
    public ScrollerPagerAdapter getPagerAdapter() {
        return (ScrollerPagerAdapter) getViewPager().getAdapter();
    }
    public static final String SAVED_BENCHMARK_STARTED = "BENCHMARK_STARTED";
    public static final String SAVED_CURRENT_PAGE = "CURRENT_PAGE";

    
    private static final Logger logger = LoggerFactory.getLogger(BaseWebViewFragmentActivity.class);

    protected static final int BENCHMARK_RUN_REQUEST_CODE = 1000;

    /**
     * Static, so one instance is shared by every instance of every subclass and outlives an
     * activity being recreated in the same process. It starts with both dialogs hidden, four
     * web-view readiness slots all false, benchmark not started, device list reload required,
     * views not up to date and downloader not started.
     */
    public static final BaseActivityState state = new BaseActivityState(false, false, new boolean[4], false, true, false, false);

    protected AlertDialog alertDialog;
    ProgressDialog progressDialog;

    protected AtomicBoolean dataReady = new AtomicBoolean(false);

    protected ResultService resultService;

    /**
     * Queue of work waiting for all web views; replaced with a new list in each onCreate and
     * guarded by synchronizing on the list itself.
     */
    public List<Runnable> runOnAllWebViewsReady;

    protected abstract ResultService getResultService();

    protected abstract void startBenchmarkActivity(final BenchmarkTestFamily testFamily, final Preset preset);

    protected abstract int getMainLayoutId();

    protected abstract int getViewPagerId();

    protected abstract int getMenuLogoId();

    protected abstract boolean workloadsExist(final BenchmarkTestFamily testFamily);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        logger.debug("onCreate()");

        logger.debug("device model: " + android.os.Build.MODEL.toLowerCase(Locale.ROOT));
        logger.debug("external path:" + Environment.getExternalStorageDirectory().getPath());
        logger.debug("free memory (bytes)" + MemoryUtils.getFreeMemoryBytes(this) + ", total memory: " + MemoryUtils.getTotalMemoryBytes());
        logger.debug("total internal storage memory: " + MemoryUtils.getTotalInternalMemoryBytes());

        // Registers this activity as the default handler for uncaught exceptions on any thread of
        // the process, before the rest of start-up runs.
        Thread.setDefaultUncaughtExceptionHandler(this);
        // The base class gets null instead of the saved bundle, so nothing is restored through
        // super. Only the benchmark-started flag is read back from savedInstanceState below.
        super.onCreate(null);

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(SAVED_BENCHMARK_STARTED)) {
                state.setBenchmarkStarted(savedInstanceState.getBoolean(SAVED_BENCHMARK_STARTED));
            }
        }


        // The static state may still hold true flags from an earlier activity instance. Readiness
        // is reset and the pending queue replaced before any page can report in.
        Arrays.fill(state.getWebviewsReady(), false);
        runOnAllWebViewsReady = new ArrayList<Runnable>();

        resultService = getResultService();
        resultService.convertLegacyDatabases();
        setContentView(getMainLayoutId());
        createViewFragments(getViewPagerId());

    }


    public void createViewFragments(final int viewPagerId) {
        final ViewPager viewPager = (ViewPager) super.findViewById(viewPagerId);

        createPagerAdapter(viewPager);

        // ViewPager retains this many pages on each side of the current one, so with three, up to
        // seven pages stay alive instead of being destroyed while swiping.
        viewPager.setOffscreenPageLimit(getMaximumOffscreenPageCount());

        logger.debug("onCreate: Pager adapter " + getPagerAdapter() + "count:" + getPagerAdapter().getCount());

        // Replaces ViewPager's private mScroller field by reflection so page animations take a
        // fixed 400 ms with a decelerating curve. If the field cannot be found or set, the error
        // is logged and the pager keeps its own scroller.
        try {
            final Field mScroller; 
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true); 
            final Interpolator sInterpolator = new DecelerateInterpolator(); 
            final FixedSpeedScroller scroller = new FixedSpeedScroller(viewPager.getContext(), sInterpolator);
            scroller.setFixedDuration(400);
            mScroller.set(viewPager, scroller);
        } catch (final Exception e) {
            logger.error("error initializing viewpager scroller", e);
        }
    }

    private int getMaximumOffscreenPageCount() {
        return 3;
    }


    public ScrollerPagerAdapter createPagerAdapter(final ViewPager viewPager) {
        return new ScrollerPagerAdapter(this, getSupportFragmentManager(), getActionBar());
    }



    public ViewPager getViewPager() {
        return (ViewPager) super.findViewById(getViewPagerId());
    }


    protected WebView getWebView(final int page) {
        final ScrollerPagerAdapter pagerAdapter = getPagerAdapter();
        final Fragment fragment = pagerAdapter.getItem(page);
        // Every page fragment must be a BaseWebViewFragment, or this cast fails.
        return ((BaseWebViewFragment) fragment).getWebView();
    }

    /**
     * Checks the readiness flags at indexes 0 to childCount minus 1 of the pager. For example,
     * with 3 children and flags true, true, false, false it returns false at index 2; with no
     * children it returns true.
     */
    public boolean areAllWebViewsReady() { // TODO if this ever fails, count the variable?
        for (int i = 0; i < getViewPager().getChildCount(); i++) {
            if (state.getWebviewsReady()[i] != true) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // Only the benchmark-started flag goes into the bundle; the current page is persisted to
        // preferences in onPause instead.
        outState.putBoolean(SAVED_BENCHMARK_STARTED, state.isBenchmarkStarted());
    }

    /**
     * Does nothing unless every page is ready; otherwise it drains the queue on the UI thread.
     */
    public void checkIfAllWebviewsAreReady() {

        if(areAllWebViewsReady()) {
            logger.debug("all webviews are ready and updated");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Loops until the queue stays empty, since a runnable may queue more work.
                    // Each pass copies and clears the list under its lock and runs the copy
                    // outside the lock. A runnable that adds to the queue therefore neither blocks
                    // nor disturbs the iteration, and its additions run on the next pass.
                    while (!runOnAllWebViewsReady.isEmpty()) {
                        List <Runnable> listCopy;
                        synchronized (runOnAllWebViewsReady) {
                            listCopy = new ArrayList<Runnable>(runOnAllWebViewsReady);
                            runOnAllWebViewsReady.clear();
                        }
                        logger.debug("Running " + listCopy.size() + " postponed runnables");
                        for (final Runnable runnable : listCopy) {
                            runnable.run();
                        }
                    }

                }
            });
        }
    }


    /**
     * Tells the script of the page now shown that it became visible; of the three arguments only
     * page is used.
     */
    public void notifyPageChanged(final int pagerId, final int page, final int previousPage) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                final WebView webView = getWebView(page);

                if (webView != null) {
                    final String jsString = "fmMain.pageShow(" + page + ");";
                    // evaluateJavascript exists from API level 19; older versions run the same
                    // script through a javascript: URL.
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        webView.evaluateJavascript(jsString, null);
                    } else {
                        webView.loadUrl("javascript:" + jsString);
                    }
                }


            }
        });
    }


    /**
     * Asks one page's script to refresh its product state; a null web view is skipped.
     */
    public void notifyWebViewOnProductModelChange(final WebView webView) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String jsString = "fmAdapter.onProductStateChanged();";
                if (webView != null) {
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        webView.evaluateJavascript(jsString, null);

                    } else {
                        webView.loadUrl("javascript:" + jsString);
                    }
                }
            }
        });
    }

    public void onProductModelChange() {
        logger.info("BaseWebViewFragmentActivity onProductModelChange");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each page's call posts a further runnable to the UI thread, so the scripts run
                // after this loop has finished.
                for (int page = 0; page < getViewPager().getChildCount(); page++) {
                    WebView webView = getWebView(page);
                    notifyWebViewOnProductModelChange(webView);
                }
            }
        });
    }


    /**
     * Dismisses any dialog already tracked before replacing it, so at most one alert is held and
     * none is left open without a reference.
     */
    public void setAlertDialog(final AlertDialog alertDialogNew) {
        cancelAlertDialog();
        alertDialog = alertDialogNew;
    }



    /**
     * Deferred through runOnAllWebviewsReady, so the message is shown only once every page can
     * take script calls. Title and message are escaped because they are placed between single
     * quotes in the script.
     */
    public void showErrorMessage(final ErrorUtil.ErrorMessage errorMessage, final int currentPage) {
        runOnAllWebviewsReady(new Runnable() {
            @Override
            public void run() {
                logger.debug("Showing error message on page " + currentPage);
                final WebView webView = getWebView(currentPage);
                final String jsString = "fmAdapter.showErrorDialog('" + escapeJsString(errorMessage.getTitle()) + "', '" + escapeJsString(errorMessage.getMessage()) + "', '', '')";
                logger.debug("Showing error message: " + errorMessage.getTitle() + ", " + errorMessage.getMessage());
                if (webView != null) {
                    if (android.os.Build.VERSION.SDK_INT >= 19) {
                        webView.evaluateJavascript(jsString, null);
                    } else {
                        webView.loadUrl("javascript:" + jsString, null);
                    }
                } else {
                    logger.error("webview = null, cannot update page");
                }

            }
        });

    }

    // Escapes text for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(final String value) {
        // A null value becomes the text null, which ends up quoted in the script as 'null'.
        if (value == null) {
            return "null";
        }
        // Backslashes are doubled first so the backslashes added for the other characters are not
        // doubled again. For example, it's becomes it\'s, and a line break becomes \n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }



    public void cancelAlertDialog() {
        if (alertDialog != null) {
            logger.debug("dismissAlertDialog");
            alertDialog.dismiss();
            alertDialog = null;
        }
    }

    /**
     * Creates an alert dialog with OK button. Remember to call check if
     * alertDialog is in need of canceling in onPause or onStop for example
     */
    public void createAlertDialog(final String title, final String message) {
        // Goes through setAlertDialog so any earlier alert is dismissed first.
        setAlertDialog(new AlertDialog.Builder(this).create());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();

    }

    /**
     * Same dialog as createAlertDialog, but clicking its OK button no longer calls cancel.
     */
    protected void createAlertDialogLeadingToApplicationExit(final String title, final String message) {
        createAlertDialog(title, message);
        // Replace the neutral button listener so that it no longer cancels the dialog
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
            }
        });
    }


    /**
     * Same replace-and-dismiss rule as setAlertDialog, applied to the single tracked progress
     * dialog.
     */
    public void setProgressDialog(final ProgressDialog progressDialogNew) {
        cancelProgressDialog();
        progressDialog = progressDialogNew;
    }



    public void cancelProgressDialog() {
        if (progressDialog != null) {
            logger.debug("dismissProgressDialog");
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return true;
}


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return handleMenuItemSelection(item, this);
    }


    /**
     * Only the progress dialog is dismissed here; alert dialogs stay until onStop. The page held
     * in the shared state is then written to preferences.
     */
    @Override
    public void onPause() {
        logger.debug("pause");
        super.onPause();
        cancelProgressDialog();

        setSelectedPage(state.getSelectedPage());
    }


    /**
     * Unlike state.setSelectedPage, this persists the page under SAVED_CURRENT_PAGE in this
     * activity's private preferences; commit writes synchronously.
     */
    public void setSelectedPage(final int page) {
        // Store the selected page in preferences
        final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        final SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(SAVED_CURRENT_PAGE, page);
        editor.commit();

    }

    @Override
    protected void onStop() {
        // Both tracked dialogs are dismissed before the activity stops, so no dialog window stays
        // attached to it.
        cancelAlertDialog();
        cancelProgressDialog();
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        logger.debug("onResume()");

        // Each resume marks the device list for reload and the views as stale, and treats both
        // detail dialogs as closed.
        state.getDeviceListReloadRequired().set(true);
        state.getViewsUpToDate().set(false);

        state.setDeviceDetailsDialogVisible(false);
        state.setScoreDetailsDialogVisible(false);

        if (!state.isBenchmarkStarted()) {
            final Intent intent = getIntent();
            if (intent != null) {

                logger.debug("intent: " + getIntent());
                if (intent.getExtras() != null) {
                }
            }
        }
    }
    
    public abstract void gotoDeviceDetails(final long deviceId);
    public abstract void gotoBenchmarks();
    public abstract void showResultDetailsDialog(final long resultId);
    


    /**
     * Checks run in order. Missing workloads block the start with no way to continue. Low total
     * memory only warns, and the warning's OK button still starts the benchmark. Only when both
     * checks pass does it start directly.
     */
    public void startBenchmark(final BenchmarkTestFamily testFamily, final Preset preset) {
        logger.debug("startBenchmark");

        if (!workloadsExist(testFamily)) {
            showMissingWorkloadWarningDialog(testFamily, preset);
            return;
        }

        if (!MemoryUtils.sufficientTotalMemory()) {
            showMemoryWarningDialog(testFamily, preset);
            return;
        }

        startBenchmarkActivity(testFamily, preset);
    }

    private void showMissingWorkloadWarningDialog(final BenchmarkTestFamily testFamily, final Preset preset) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage("Test data is not installed. You cannot run the test.");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        setAlertDialog(alertDialogBuilder.create());
        this.alertDialog.show();
    }


    private void showMemoryWarningDialog(final BenchmarkTestFamily testFamily, final Preset preset) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Warning");
        alertDialogBuilder.setMessage("Your device may have insufficient memory to run the benchmark (1GB is recommended)");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // Proceeds despite the warning; Cancel just closes the dialog.
                startBenchmarkActivity(testFamily, preset);
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                dialog.cancel();
            }
        });
        setAlertDialog(alertDialogBuilder.create());
        this.alertDialog.show();
    }

    public ResultServiceJsonProxy getResultServiceJsonProxy() {
        return new ResultServiceJsonProxy(resultService);
    }

    /**
     * If all webviews are ready, run the Runnable immediately. If they are not ready,
     * store the runnable. The stored runnables should be ran when all webviews are ready and updated.
     * @param runnable
     *
     */
    protected void runOnAllWebviewsReady(final Runnable runnable) {
        // If not ready, the runnable is queued and a readiness check follows at once, so the queue
        // is drained on the UI thread if the pages became ready in the meantime.
        if (areAllWebViewsReady()) {
            logger.debug("runOnAllWebviewsReady: all ready, running immediately.");
            runnable.run();
        } else {
            logger.debug("runOnAllWebviewsReady: not ready, postponing.");
            synchronized (runOnAllWebViewsReady) {
                runOnAllWebViewsReady.add(runnable);
            }
            checkIfAllWebviewsAreReady();
        }
    }

    protected void refreshDeviceList(final String deviceListFile) {

        // Acts once each time the flag is set; onResume sets it again, so a refresh happens at
        // most once per resume.
        if (state.getDeviceListReloadRequired().get()) {
            logger.debug("refreshDeviceList");

            state.getDeviceListReloadRequired().set(false); // list is now up to date
        } else {
            logger.debug("refreshDeviceList not required, skipped");
        }
    }

    /**
     * The shared state is updated at once, while the pager change is posted so the pager itself is
     * only touched on the UI thread.
     */
    public void setCurrentPage(final int page) {
        logger.info("setting current page to " + page);
        state.setSelectedPage(page);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getViewPager().setCurrentItem(page);
            }
        });
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        ScrollerPagerAdapter.setIgnoreTabChange(); // TODO move to all pagerAdepters
        logger.info("call to BaseWebViewFragmentActivity.onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Rebuilds the options menu for the new configuration.
        invalidateOptionsMenu();

    }


}
