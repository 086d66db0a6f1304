/*
 * Runs the same two tests against each playlist screen listed in screens(), with one parameterized
 * instance per class. Screen does the setup a device would do. It registers a 5-second duration
 * with ShadowMediaPlayer for each asset in the screen's folder, and it makes any bindService to
 * AudioService receive one created service. It then opens the screen by clicking its launcher row.
 * After that, deliver() forwards the screen's started-service intents to that service and idles
 * the main looper. tearDown resets the DataSource transform that each Screen installs.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The jobs every playlist screen shares, each screen opened from the launcher with the playback
 * service bound as on a device. A screen joins with one line in {@link #screens()}.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistScreensTest {
	/**
	 * The {0} name labels each run with its screen class.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static List<Object[]> screens() {
		return Arrays.asList(new Object[][] {
				{Audio41422.class},
				{Audio41423.class},
				{Audio41424.class},
				{Audio41425.class},
				{Audio41426.class},
				{Audio41427.class},
				{Audio41428.class},
				{Audio41429.class},
				{Audio41430.class},
				{Audio41431.class},
				{Audio41432.class},
				{Audio41433.class},
				{Audio41435.class},
				{Audio41437.class},
				{Audio41438.class},
				{Audio41439.class},
				{Audio41440.class},
				{Audio41441.class},
				{Audio41442.class},
				{Audio41443.class},
				{Audio41444.class},
				{Audio41445.class},
				{Audio41446.class},
				{Audio41447.class},
				{Audio41448.class},
		});
	}

	private final Class<? extends Activity> type;

	public PlaylistScreensTest(Class<? extends Activity> type) {
		this.type = type;
	}

	/** A playlist screen opened from the launcher, with an AudioService that gets the screen's service intents. */
	static class Screen<T extends Activity> {
		final Application app = RuntimeEnvironment.getApplication();
		final ServiceController<AudioService> service;
		final ActivityController<T> controller;
		T activity;
		ListView list;

		Screen(Class<T> type) throws Exception {
			this(type, Robolectric.buildService(AudioService.class).create());
		}

		/** Opens the screen beside the service that earlier screens used. */
		Screen(Class<T> type, ServiceController<AudioService> service) throws Exception {
			// Every asset track of the screen plays for 5 s; the descriptor is told apart by its offset.
			DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
			String folder = folder(type);
			// Every file in the screen's asset folder is registered, so any track the screen plays
			// has a known duration.
			for (String file : app.getAssets().list(folder)) {
				AssetFileDescriptor fd = app.getAssets().openFd(folder + "/" + file);
				// MediaInfo(5000, 0) gives 5000 ms of duration and no preparation delay, which the
				// screen shows as 0:05.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength()),
						new ShadowMediaPlayer.MediaInfo(5000, 0));
				fd.close();
			}
			this.service = service;
			// Any bindService to AudioService receives this service's binder, so the screen and
			// the test drive one instance.
			shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
					service.get().onBind(new Intent()));

			Activity launcher = LauncherTest.startLauncher();
			ListView entries = launcher.findViewById(android.R.id.list);
			shadowOf(entries).performItemClick(Arrays.asList(Launcher.SCREENS).indexOf(type));
			Intent started = shadowOf(launcher).getNextStartedActivity();
			controller = Robolectric.buildActivity(type, started).setup();
			activity = controller.get();
			// Idling lets the binding and posted work finish before the list is looked up.
			idle();
			list = (ListView) activity.findViewById(android.R.id.list);
		}

		/** Recreates the screen, as turning the device does. */
		void recreate() {
			// The controller and the AudioService are kept, so playback state survives; only the
			// views are fetched again from the new activity.
			activity = controller.recreate().get();
			idle();
			list = (ListView) activity.findViewById(android.R.id.list);
		}

		/** The asset folder of a screen's playlist, e.g. Audio41422/playlist_352942_214224_41422. */
		static String folder(Class<?> type) {
			String name = type.getSimpleName();
			// Every non-digit is dropped, so Audio41423 gives
			// Audio41423/playlist_352942_214224_41423.
			return name + "/playlist_352942_214224_" + name.replaceAll("\\D", "");
		}

		/** The screen's shipped track titles. */
		String[] titles() {
			// The array is looked up by name, for example Audio41423_track_titles, so each screen
			// needs an array named after its class.
			int id = app.getResources().getIdentifier(activity.getClass().getSimpleName() + "_track_titles", "array", app.getPackageName());
			return app.getResources().getStringArray(id);
		}

		/** Hands the intents the screen started to the service, as the system would, and lets the broadcasts arrive. */
		void deliver() {
			// Idling first lets the screen make its startService calls before the queue is read.
			idle();
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
				// Intents for other services are taken off the queue and dropped.
				if (AudioService.class.getName().equals(intent.getComponent().getClassName())) {
					service.withIntent(intent).startCommand(0, 1);
				}
			}
			idle();
		}

		void click(int id) {
			activity.findViewById(id).performClick();
			deliver();
		}

		void tapRow(int position) {
			shadowOf(list).performItemClick(position);
			deliver();
		}

		String text(int id) {
			return ((TextView) activity.findViewById(id)).getText().toString();
		}

		/** Chooses "Track info" in the row's context menu and waits for the dialog the info task opens. */
		AlertDialog trackInfo(int position) throws Exception {
			// The item id carries the row position and the group id is 6.
			RoboMenuItem item = new RoboMenuItem(position);
			item.setGroupId(6);
			activity.onContextItemSelected(item);
			for (int i = 0; i < 500; i++) {
				idle();
				Dialog dialog = ShadowDialog.getLatestDialog();
				// Up to 500 tries 10 ms apart; a ProgressDialog is also an AlertDialog, so it is
				// skipped and the wait goes on until the info dialog shows.
				if ((dialog instanceof AlertDialog) && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
					return (AlertDialog) dialog;
				}
				Thread.sleep(10);
			}
			throw new AssertionError("no track info dialog");
		}

		static void idle() {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@After
	public void tearDown() {
		DataSource.reset();
	}

	@Test
	public void listPlaysNextAndShowsTrackInfo() throws Exception {
		Screen<? extends Activity> screen = new Screen<>(type);
		String[] titles = screen.titles();
		// One row per shipped title, in the same order.
		assertEquals(titles.length, screen.list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			TextView row = screen.list.getAdapter().getView(i, null, screen.list).findViewById(android.R.id.text1);
			assertEquals(titles[i], row.getText().toString());
		}

		screen.tapRow(0);
		assertTrue(screen.service.get().isPlaying());
		assertEquals(titles[0], screen.text(R.id.track_title));
		// 0:05 is the 5000 ms registered for every asset.
		assertEquals("0:05", screen.text(R.id.time_total));

		screen.click(R.id.next);
		assertEquals(titles[1], screen.service.get().getNowPlayingText());
		assertEquals(titles[1], screen.text(R.id.track_title));

		AlertDialog info = screen.trackInfo(0);
		assertEquals(titles[0], ((TextView) info.findViewById(R.id.title_text)).getText().toString());
	}

	@Test
	public void keepsItsOwnPlaylistBesideAnotherAndAcrossARecreate() throws Exception {
		// The other screen is Audio41423 when this one is Audio41422 and Audio41422 otherwise, so
		// the two always differ.
		Class<? extends Activity> otherType = (type == Audio41422.class) ? Audio41423.class : Audio41422.class;
		Screen<? extends Activity> other = new Screen<>(otherType);
		other.tapRow(0);
		// The other screen is torn down but its service is passed on, so the service still holds
		// another playlist's state when this screen opens.
		other.controller.pause().stop().destroy();

		Screen<? extends Activity> screen = new Screen<>(type, other.service);
		String[] titles = screen.titles();
		screen.tapRow(1);
		assertEquals(Screen.folder(type), screen.service.get().getPlaylist().getFolder());
		assertEquals(titles[1], screen.service.get().getNowPlayingText());
		screen.click(R.id.pause);
		SeekBar seekBar = (SeekBar) screen.activity.findViewById(R.id.seekbar);
		// A user change to 2000 ms asks for a seek, and deliver forwards whatever the screen
		// starts as a result.
		shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 2000, true);
		screen.deliver();

		screen.recreate();
		TextView row = screen.list.getAdapter().getView(1, null, screen.list).findViewById(android.R.id.text1);
		// After the recreate, the row of the paused track must still be marked in bold.
		assertTrue("playing row marked", (row.getTypeface() != null) && (row.getTypeface().getStyle() == Typeface.BOLD));
		screen.click(R.id.play);
		assertTrue(screen.service.get().isPlaying());
		assertEquals(Screen.folder(type), screen.service.get().getPlaylist().getFolder());
		assertEquals(titles[1], screen.service.get().getNowPlayingText());
		int position = screen.service.get().getPosition();
		// Resuming between 2000 and 2500 ms allows playback to move a little past the seek point.
		assertTrue("resumes at " + position, (position >= 2000) && (position < 2500));
	}
}
