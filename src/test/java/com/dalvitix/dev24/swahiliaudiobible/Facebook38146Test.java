/*
 * Opens a screen from the launcher's list as a user would, then checks that its WebView loads a
 * page shipped in the assets, tracks loading, reloads from the menu and steps back through history
 * on the back key. openFromLauncher taps the row at the screen's index in Launcher.SCREENS and
 * builds the activity from the intent the launcher actually started.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class Facebook38146Test {
	/** Taps the launcher's entry for the screen and builds the activity it starts. */
	static <T extends Activity> T openFromLauncher(Class<T> screen) throws Exception {
		Activity launcher = LauncherTest.startLauncher();
		ListView list = launcher.findViewById(android.R.id.list);
		// The row index is the screen's position in Launcher.SCREENS.
		Shadows.shadowOf(list).performItemClick(Arrays.asList(Launcher.SCREENS).indexOf(screen));
		Intent started = Shadows.shadowOf(launcher).getNextStartedActivity();
		// The launcher must have started this exact screen class.
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void loadsShippedPageRefreshesAndBackWalksHistory() throws Exception {
		Facebook38146 activity = openFromLauncher(Facebook38146.class);
		WebView webView = activity.webView;
		ShadowWebView shadow = Shadows.shadowOf(webView);
		String start = "file:///android_asset/Facebook38146/index.html";
		assertEquals(start, shadow.getLastLoadedUrl());
		InputStream page = activity.getAssets().open("Facebook38146/index.html");
		// The \A delimiter reads the whole asset as one token; the link to more.html is what the
		// history steps below imitate.
		assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("href=\"more.html\""));

		// The shadow WebView loads nothing, so the loading flag changes only through these
		// callbacks called by hand.
		shadow.getWebViewClient().onPageStarted(webView, start, null);
		assertTrue(activity.loading);
		shadow.getWebViewClient().onPageFinished(webView, start);
		assertFalse(activity.loading);

		Shadows.shadowOf(activity).clickMenuItem(R.id.refresh);
		assertEquals(1, shadow.getReloadInvocations());

		// The shadow WebView keeps history only as the test feeds it: the start page, then its link.
		shadow.pushEntryToHistory(start);
		shadow.pushEntryToHistory("file:///android_asset/Facebook38146/more.html");
		// A true result means the back key was handled by the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(1, shadow.getGoBackInvocations());
		// getUrl reports the history entry that goBack moved to.
		assertEquals(start, webView.getUrl());
	}
}
