/*
 * A settings screen that hosts a web-view fragment showing the settings page and exposes methods
 * the page calls through the JavaScript bridge. The setters store each choice in the private
 * USER_PREFERENCES_FILE preferences. Choosing a language also puts a RESTART_REQUIRED extra on
 * this activity's intent. onBackPressed reads that extra to bring MainActivity back to the top
 * with FLAG_ACTIVITY_CLEAR_TOP instead of doing plain back navigation.
 */
package com.nornetec.dmandroid.application.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;

import com.flurry.android.FlurryAgent;
import com.nornetec.arielle.license.LicenseManagerFactory;
import com.nornetec.booga.application.activity.MenuItemSelector;
import com.nornetec.booga.util.VersionUtil;
import com.nornetec.dmandroid.application.fragment.SettingsWebViewFragment;
import com.nornetec.dmandroid.application.util.DmAndroidConstants;
import com.nornetec.dmandroid.application.util.MainMenuHelper;
import com.nornetec.dmandroid.slingshot.R;

public class SettingsActivity extends FragmentActivity implements MenuItemSelector {

	public static final String TAG = SettingsActivity.class.getSimpleName();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Don't add anything to the menu like on the other pages, just show the
		// back button
		getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		getActionBar().setDisplayOptions(8, ActionBar.DISPLAY_SHOW_TITLE);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("SETTINGS");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			// Any item other than the up button goes to the shared menu helper.
			return handleMenuItemSelection(item, this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_consumer);
	}

	/*
	 * FlurryAgent.onStartSession() should be in onStart() and
	 * FlurryAgent.onEndSession() should be in onStop().
	 */
	@Override
	public void onStart() {
		super.onStart();

		if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking()) {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		}

		// The settings page is loaded in every onStart, so it is reloaded each time this activity
		// becomes visible again.
		final SettingsWebViewFragment settingsFragment = (SettingsWebViewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.settingsview);

		settingsFragment.loadLocalFile("view_settings");
	}

	/*
	 * FlurryAgent.onStartSession() should be in onStart() and
	 * FlurryAgent.onEndSession() should be in onStop().
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (LicenseManagerFactory.getLicenseManager().getLicenseInfo().isEnableOnlineTracking()) {
			FlurryAgent.onEndSession(this);
		}
	}

	@Override
	public void onBackPressed() {

		// settingsFragment.getActivity() is this activity, so the extra read here is the one
		// setLanguage put on this activity's intent. FLAG_ACTIVITY_CLEAR_TOP closes the activities
		// above an existing MainActivity in the task.
		final SettingsWebViewFragment settingsFragment = (SettingsWebViewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.settingsview);

		// check if there is a restart required due to a settings change
		if (settingsFragment.getActivity().getIntent().getBooleanExtra("RESTART_REQUIRED", false)) {
			// create main activity
			Intent intent = new Intent(SettingsActivity.this, MainActivity.class);
			// flag for closing the activities on top of main
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// start new main
			startActivity(intent);
		} else
			super.onBackPressed();
	}

	@JavascriptInterface
	public String getUiVersion() {

		VersionUtil vu = new VersionUtil(this);
		return vu.getVersionName();
	}

	@JavascriptInterface
	public String getIceStormVersion() {

		return DmAndroidConstants.ICE_STORM_VERSION.toString();
	}

	@JavascriptInterface
	public void setLanguage(String language) {

		SharedPreferences sp = this.getSharedPreferences("USER_PREFERENCES_FILE",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("benchmark_settings_language", language);
		// commit writes synchronously and returns after the write, so the stored value is in place
		// before the method sets the restart flag.
		edit.commit();
		// The pages take the language when they load: back restarts the main screen.
		getIntent().putExtra("RESTART_REQUIRED", true);
	}

	@JavascriptInterface
	public void setRunDemo(boolean doRun) {

		SharedPreferences sp = this.getSharedPreferences("USER_PREFERENCES_FILE",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Stored under its own key in the same preferences file; unlike the language setter, it
		// does not request a restart.
		edit.putBoolean("benchmark_settings_rundemo", doRun);
		edit.commit();
	}

	@JavascriptInterface
	public void setSpeedRun(boolean doSpeedRun) {

		SharedPreferences sp = this.getSharedPreferences("USER_PREFERENCES_FILE",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// Like setRunDemo, it only stores the flag and sets no restart extra.
		edit.putBoolean("benchmark_settings_speed_run", doSpeedRun);
		edit.commit();
	}

	@Override
	public boolean handleMenuItemSelection(MenuItem item, Activity activity) {

		return MainMenuHelper.handleMenuItemSelection(item, activity);
	}
}
