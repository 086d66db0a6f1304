/*
 * Shows a web page in a WebView inside an action-bar activity and keeps it in step with the
 * activity lifecycle. onCreate sets up the theme and action bar, turns on the WebView's scripting,
 * storage, zoom and download handling, then picks what to show: a bundled asset page named by an
 * intent extra, otherwise the saved WebView state, otherwise a string resource. The remaining
 * callbacks pass lifecycle events to ActivityTracker and Analytics, and pause or resume the
 * WebView and cookie syncing. The refresh menu item reloads the page and can be swapped for a
 * progress spinner.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Facebook38146 extends SherlockActivity {
	WebView webView;
	/**
	 * Static, so all instances of this activity share one checker; onCreate uses it only to decide
	 * whether the home button acts as "up".
	 */
	private static HomeAsUpChecker pageRouter = new HomeAsUpChecker();
	/**
	 * -1 means no theme has been chosen yet; onCreate fills it in and onStart reuses it.
	 */
	int themeIndex = -1;
	private int selectedIndex = -1;
	boolean stickyFlag = false;
	/**
	 * loading is read when the menu is built, to decide whether the spinner starts at once;
	 * geolocationEnabled is read only in onCreate.
	 */
	boolean loading = false, geolocationEnabled = false;
	/**
	 * One switch for four settings: built-in zoom controls, zoom support, overview mode and wide
	 * viewport.
	 */
	private boolean zoomControlsEnabled = true;

	// Calls a no-argument WebView method by name; ignored where the method is unavailable
	private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				// getMethod finds only public methods, inherited ones included, that take no
				// arguments.
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Stays null until onCreateOptionsMenu runs, so both progress methods do nothing before the
	 * menu exists.
	 */
	private MenuItem refreshItem;

	protected final void showRefreshProgress() {
		if (refreshItem != null) {
			// Swaps the refresh icon for an indeterminate progress layout; hideRefreshProgress
			// sets the view back to null, which restores the icon.
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}

	public void onBackPressed() {
		// The tracker is told before super, because super may finish the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.facebook38146);
		Analytics.init(this);
		// Resolves the theme only when none was set beforehand.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, pageRouter.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}
		// The cookie sync manager has to exist before onPause and onResume call getInstance on it.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeClientImpl(this, (byte) 0));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new WebViewClientImpl(this, (byte) 0));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Built from the package name, so package "a.b" gives "/data/data/a.b/databases/".
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// WebSettings.PluginState is only available from API level 8, hence the check for greater
		// than 7.
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		webView.getSettings().setBuiltInZoomControls(zoomControlsEnabled);
		webView.getSettings().setSupportZoom(zoomControlsEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomControlsEnabled);
		webView.getSettings().setUseWideViewPort(zoomControlsEnabled);
		webView.setDownloadListener(new DownloadHandler(this));
		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			// Stays "" when there is no intent, and is null when the extra is missing; the check
			// below handles both cases.
			url = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.NAVIGATION_PAGE");
		}
		if (url != null && !url.equals("")) {
			url = "file:///android_asset/Facebook38146" + url;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Facebook38146_webview_content));
		}
		ActivityTracker.applyLayout(this, (LinearLayout) findViewById(R.id.contentLayout), LayoutMode.NONE);
		ServiceHelper.init(this);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			// Dialog 0 is the about dialog; onPrepareDialog refreshes its analytics notice each
			// time it is shown.
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.addMenuItems(inflater, menu);
		refreshItem = menu.findItem(R.id.refresh);
		// If a load is already in progress when the menu is rebuilt, the spinner is shown at once.
		if (loading) {
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					webView.reload();
				}
				break;
			default:
				// The helper gets the first chance at the item; super is called only when the
				// helper declines it.
				if (!ActionBarHelper.handleOptionsItem(this, item)) {
					success = super.onOptionsItemSelected(item);
				}
		}
		return success;
	}

	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back steps through the WebView history first; only when there is no history does the
		// default handling run and leave the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The WebView is paused after super, and cookie syncing stops until onResume starts it
		// again.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}

	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		switch (id) {
			case 0:
				AboutDialogs.updateAnalyticsNotice(dialog);
				break;
		}
	}

	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		ActivityTracker.onResume(this);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saved state is read back in onCreate only when the intent names no page.
		webView.saveState(outState);
	}

	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		// Reapplies the stored theme on every start.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeIndex);
		Analytics.activityStart(this, "Website");
	}
	
	protected void onStop() {
		super.onStop();
		ActivityTracker.onStop(this);
		Analytics.activityStop(this);
	}
}
