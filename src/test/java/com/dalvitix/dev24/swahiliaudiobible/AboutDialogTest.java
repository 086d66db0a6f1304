/*
 * Checks two menu actions on the Facebook38146 screen under Robolectric: the about item opens a
 * dialog with the app's title and build line, and the home item finishes the activity.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutDialogTest {
	@Test
	public void aboutMenuItemShowsAboutDialog() throws Exception {
		Facebook38146 activity = Facebook38146Test.openFromLauncher(Facebook38146.class);
		Shadows.shadowOf(activity).clickMenuItem(R.id.about_item);
		// The newest dialog Robolectric has recorded is taken to be the one that the menu item
		// opened.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("About Swahili Audio Bible", Shadows.shadowOf(dialog).getTitle().toString());
		TextView build = dialog.findViewById(R.id.build_version);
		assertEquals("Build 4.4.3/326", build.getText().toString());
	}

	@Test
	public void upClosesTheScreen() throws Exception {
		Facebook38146 activity = Facebook38146Test.openFromLauncher(Facebook38146.class);
		// android.R.id.home is the action bar's up item, and pressing it is expected to finish the
		// screen.
		Shadows.shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());
	}
}
