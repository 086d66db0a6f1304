/*
 * Checks that tapping the website link on the About35555 screen starts a view intent for its URL,
 * reading the intent that Robolectric records instead of launching anything.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class About35555Test {
	@Test
	public void linkButtonOpensItsUrl() throws Exception {
		About35555 activity = Facebook38146Test.openFromLauncher(About35555.class);
		activity.findViewById(R.id.about_website_link).performClick();
		// Robolectric keeps started intents in a queue, so the next one is the intent the click
		// sent.
		Intent sent = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("http://www.developer.example", sent.getDataString());
	}
}
