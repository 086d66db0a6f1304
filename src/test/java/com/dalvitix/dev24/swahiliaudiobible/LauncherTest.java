/*
 * Finds the launcher through the manifest's MAIN/LAUNCHER filter and checks its list. The list has
 * one row per entry in Launcher.SCREENS plus a final store row. Clicking that row sends a view
 * intent for a store listing chosen by the device manufacturer, or shows a toast when no activity
 * can take the intent. The other test classes reuse startLauncher to open screens.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
	/** Starts the manifest's MAIN/LAUNCHER activity, as the device's home screen does. */
	static Activity startLauncher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.dalvitix.dev24.swahiliaudiobible");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// Exactly one activity must match, so the class started below is the unique launcher.
		assertEquals(1, found.size());
		// The activity class is taken from the manifest match rather than named in the test.
		Class<? extends Activity> type = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, main).setup().get();
	}

	@Test
	public void listsEntriesAndStoreEntryOpensStoreListing() throws Exception {
		Activity launcher = startLauncher();
		ListView list = launcher.findViewById(android.R.id.list);
		int count = list.getAdapter().getCount();
		// The extra last row is the store entry.
		assertEquals(Launcher.SCREENS.length + 1, count);
		assertEquals("Rate this app in the store", list.getAdapter().getItem(count - 1));
		Shadows.shadowOf(list).performItemClick(count - 1);
		Intent sent = Shadows.shadowOf(launcher).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("market://details?id=com.dalvitix.dev24.swahiliaudiobible", sent.getDataString());
	}

	/** Chooses the launcher's store entry. */
	static Activity chooseStoreEntry() throws Exception {
		Activity launcher = startLauncher();
		ListView list = launcher.findViewById(android.R.id.list);
		Shadows.shadowOf(list).performItemClick(list.getAdapter().getCount() - 1);
		return launcher;
	}

	@Test
	public void storeEntryOnAnAmazonDeviceOpensTheAmazonListing() throws Exception {
		// The listing link checked below depends on the manufacturer set before the click.
		ShadowBuild.setManufacturer("Amazon");
		Intent sent = Shadows.shadowOf(chooseStoreEntry()).getNextStartedActivity();
		assertEquals("amzn://apps/android?p=com.dalvitix.dev24.swahiliaudiobible", sent.getDataString());
	}

	@Test
	public void storeEntryWithNoStoreAppSaysSo() throws Exception {
		ShadowBuild.setManufacturer("samsung");
		// With checkActivities on, starting an activity that nothing resolves fails as it would
		// with no store app, and the launcher is expected to show the toast.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Activity launcher = chooseStoreEntry();
		assertEquals(launcher.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}
}
