/*
 * Builds the start list from SCREENS: row i shows the simple class name of SCREENS[i], and one
 * final row, labelled from R.string.launcher_store, runs Market24615 instead of starting an
 * activity.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The app's start: lists its screens by name and starts the one tapped; the last entry opens the
 * store listing.
 */
public class Launcher extends SherlockListActivity {
	/** The screens in the build, in list order. */
	static final Class<?>[] SCREENS = {Audio41422.class, Audio41423.class, Audio41424.class, Audio41425.class, Audio41426.class, Audio41427.class, Audio41428.class, Audio41429.class, Audio41430.class, Audio41431.class, Audio41432.class, Audio41433.class, Audio41435.class, Audio41436.class, Audio41437.class, Audio41438.class, Audio41439.class, Audio41440.class, Audio41441.class, Audio41442.class, Audio41443.class, Audio41444.class, Audio41445.class, Audio41446.class, Audio41447.class, Audio41448.class, Facebook38146.class, About35555.class, Radio62277.class};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One slot more than SCREENS for the store row; with the 29 screens listed, rows 0 to 28
		// are screens and row 29 is the store.
		String[] names = new String[SCREENS.length + 1];
		for (int i = 0; i < SCREENS.length; i++) {
			names[i] = SCREENS[i].getSimpleName();
		}
		names[SCREENS.length] = getString(R.string.launcher_store);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes the names array, so list order must match SCREENS; a new screen
		// needs only a SCREENS entry, and the store row stays last.
		if (position < SCREENS.length) {
			startActivity(new Intent(this, SCREENS[position]));
		} else {
			new Market24615().runIntent(this);
		}
	}
}
