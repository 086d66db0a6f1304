/*
 * Exercises the per-screen IntentService playlist managers one request at a time. request builds
 * the action and FILENAME extra the way a screen sends them, handle runs that request on a newly
 * built service, and answer checks the action of the latest broadcast. Playlists are put in and
 * read back through the managers' static setters and getters, so whatever is set before handle is
 * what the job sees. Saves write a JSON file to app storage and loads judge it by its timestamp.
 * Expansion fetches a shipped playlist over HTTP through a replaced default ProxySelector, which
 * tearDown restores.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.StandInServer;

/**
 * The playlist managers' jobs, asked for by the intents the screens send and answered by the
 * broadcasts the screens' receivers listen for.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagersTest {
	static final String P = "com.dalvitix.dev24.swahiliaudiobible";
	/**
	 * Every action and extra carries the package prefix; extras add PlaylistManager.extra. after
	 * it.
	 */
	static final String EXTRA = P + ".PlaylistManager.extra.";

	Application app;
	StandInServer server;
	ProxySelector systemProxies;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The default selector is kept because routeShippedHostTo replaces it for the whole JVM.
		systemProxies = ProxySelector.getDefault();
	}

	@After
	public void tearDown() {
		ProxySelector.setDefault(systemProxies);
		// Only the expand test starts a server.
		if (server != null) {
			server.stop();
		}
	}

	/** An intent for the manager of a screen, as the screen sends it. */
	Intent request(String screen, Class<? extends IntentService> manager, String action) {
		// For screen Audio41422 and action SAVE this gives
		// com.dalvitix.dev24.swahiliaudiobible.Audio41422.PlaylistManager.action.SAVE, sent
		// explicitly to the manager class, with FILENAME Audio41422_playlist.json.
		return new Intent(P + "." + screen + ".PlaylistManager.action." + action, null, app, manager)
				.putExtra(EXTRA + "FILENAME", screen + "_playlist.json");
	}

	/** Runs one request on a new manager, as the IntentService's worker does. */
	static void handle(Class<? extends IntentService> manager, Intent request) {
		// Calling create, handleIntent and destroy on one controller runs the job synchronously on
		// the test thread instead of on the IntentService worker.
		Robolectric.buildIntentService(manager, request).create().handleIntent().destroy();
	}

	/** The last broadcast this screen's manager sent; fails if it is not the one named. */
	Intent answer(String screen, String broadcast) {
		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is checked; earlier ones in the same test are not looked at.
		Intent last = sent.get(sent.size() - 1);
		assertEquals(P + "." + screen + ".PlaylistManager.broadcast." + broadcast, last.getAction());
		return last;
	}

	/** A playlist built from a screen's shipped track arrays, as a screen builds it. */
	Playlist audio41422() {
		// Built from the 41422 resource arrays; loadWithin24HoursGivesTheSavedPlaylist expects
		// three items, the first an asset and the third downloadable.
		return new PlaylistBuilder(app).setId("Audio41422/playlist_352942_214224_41422")
				.setTracks(app, R.array.Audio41422_track_files, R.array.Audio41422_track_titles,
						R.array.Audio41422_track_descriptions, R.array.Audio41422_track_types)
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(PlaylistMode.SEQUENTIAL)
				.setRepeatMode(RepeatMode.OFF).setOwner(P + ".Audio41422").build();
	}

	/** Saves the 41422 playlist through its manager. */
	void save41422() {
		// SAVE writes whatever playlist the manager's static holder has when it runs.
		Audio41422_PlaylistManager.setPlaylist(audio41422());
		handle(Audio41422_PlaylistManager.class, request("Audio41422", Audio41422_PlaylistManager.class, "SAVE"));
	}

	@Test
	public void saveWritesTheFileAndSaysSo() throws Exception {
		// Audio41434 has no screen; its manager works through its intents all the same.
		Audio41434_PlaylistManager.setPlaylist(audio41422());
		// The file name in the answer follows the request's FILENAME extra, not the id of the
		// playlist saved.
		handle(Audio41434_PlaylistManager.class, request("Audio41434", Audio41434_PlaylistManager.class, "SAVE"));

		assertEquals("Audio41434_playlist.json", answer("Audio41434", "PLAYLIST_SAVED").getStringExtra(EXTRA + "FILENAME"));
		assertEquals(PlaylistStatus.SAVED, Audio41434_PlaylistManager.getStatus(app));
		assertTrue(app.getFileStreamPath("Audio41434_playlist.json").length() > 0);
	}

	@Test
	public void loadWithin24HoursGivesTheSavedPlaylist() {
		save41422();
		// With the holder cleared, the playlist read afterwards can only have come from the file.
		Audio41422_PlaylistManager.setPlaylist(null);
		handle(Audio41422_PlaylistManager.class, request("Audio41422", Audio41422_PlaylistManager.class, "LOAD"));

		answer("Audio41422", "PLAYLIST_LOADED");
		assertEquals(PlaylistStatus.FRESH, Audio41422_PlaylistManager.getStatus(app));
		Playlist loaded = Audio41422_PlaylistManager.getPlaylist();
		assertEquals("Audio41422/playlist_352942_214224_41422", loaded.getId());
		assertEquals(3, loaded.size());
		assertTrue(loaded.getItem(0).isAsset());
		assertTrue(loaded.getItem(2).isDownloadable());
	}

	@Test
	public void loadAfter24HoursIsStale() throws Exception {
		save41422();
		JSONObject file = new JSONObject(new String(Files.readAllBytes(app.getFileStreamPath("Audio41422_playlist.json").toPath()), "UTF-8"));
		// 25 × 3600 × 1000 = 90,000,000 ms back puts the timestamp one hour past the 24-hour
		// window.
		file.put("timestamp", System.currentTimeMillis() - 25 * 3600 * 1000L);
		// Mode 0 is MODE_PRIVATE, which replaces the saved file with the edited JSON.
		try (FileOutputStream out = app.openFileOutput("Audio41422_playlist.json", 0)) {
			out.write(file.toString().getBytes("UTF-8"));
		}
		Playlist onScreen = audio41422();
		Audio41422_PlaylistManager.setPlaylist(onScreen);
		handle(Audio41422_PlaylistManager.class, request("Audio41422", Audio41422_PlaylistManager.class, "LOAD"));

		assertEquals("STALE", answer("Audio41422", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		// A stale file must not replace the playlist already on screen, hence assertSame.
		assertSame(onScreen, Audio41422_PlaylistManager.getPlaylist());
	}

	@Test
	public void loadBeforeAnySaveIsNotFound() {
		// No SAVE has run in this test, so there is no file for the manager to read.
		handle(Audio41422_PlaylistManager.class, request("Audio41422", Audio41422_PlaylistManager.class, "LOAD"));

		assertEquals("NOT_FOUND", answer("Audio41422", "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	/** The compact playlist that Audio41436 hands its manager before asking it to expand. */
	Playlist compact41436() {
		// Fails early if the 41436 shipped arrays do not count as expandable; the playlist built
		// below has no tracks of its own.
		assertTrue(Playlist.isExpandable(app, R.array.Audio41436_track_types, R.array.Audio41436_track_files));
		return new PlaylistBuilder(app).setId("Audio41436/playlist_352942_214224_41436")
				.setLoadMode(PlaylistLoadMode.AUTOMATIC).setOwner(P + ".Audio41436").build();
	}

	Intent expand41436() {
		// The resource ids tell the manager where the track arrays are, and SAVE_AFTER_EXPANDING
		// is why PLAYLIST_SAVED is expected after PLAYLIST_EXPANDED.
		return request("Audio41436", Audio41436_PlaylistManager.class, "EXPAND")
				.putExtra(EXTRA + "FILES_RES_ID", R.array.Audio41436_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Audio41436_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Audio41436_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Audio41436_track_types)
				.putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
	}

	/** The shipped URLs name localhost:8765; this sends their requests to a server on another port. */
	static void routeShippedHostTo(int port) {
		final SocketAddress to = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(uri.getPort() == StandInServer.DEFAULT_PORT
						? new Proxy(Proxy.Type.HTTP, to) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
	}

	@Test
	public void expandFetchesTheShippedPlaylistFromTheStandInAndSavesIt() throws Exception {
		server = StandInServer.start(0);
		// The proxy targets the port StandInServer actually bound.
		routeShippedHostTo(server.getPort());
		Audio41436_PlaylistManager.setCurrentPlaylist(compact41436());
		handle(Audio41436_PlaylistManager.class, expand41436());

		List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
		// The second-to-last broadcast must be PLAYLIST_EXPANDED with the playlist id, and the
		// last must be PLAYLIST_SAVED.
		assertEquals("Audio41436/playlist_352942_214224_41436", sent.get(sent.size() - 2)
				.getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertEquals(P + ".Audio41436.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
		answer("Audio41436", "PLAYLIST_SAVED");
		Playlist expanded = Audio41436_PlaylistManager.getCurrentPlaylist();
		// Four items: the asset track01.wav first, with items 2 and 3 coming from the fetched list
		// on localhost:8765.
		assertEquals(4, expanded.size());
		assertEquals("track01.wav", expanded.getUri(0));
		assertEquals("http://localhost:8765/audio41436/expanded1.wav", expanded.getUri(2));
		assertEquals("Expanded track 2", expanded.getItem(3).getTitle());
		assertTrue(expanded.getItem(3).isDownloadable());
	}

	@Test
	public void cancelStopsARunningExpansionAndKeepsTheListOnScreen() throws Exception {
		Playlist compact = compact41436();
		Audio41436_PlaylistManager.setCurrentPlaylist(compact);
		final Audio41436_PlaylistManager manager =
				Robolectric.buildIntentService(Audio41436_PlaylistManager.class).create().get();
		final Intent expand = expand41436();
		// A host that takes the request and never answers keeps the expansion running.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			routeShippedHostTo(silent.getLocalPort());
			// onHandleIntent runs on its own thread so the test thread can accept the connection,
			// read the request and then cancel while the fetch is blocked.
			Thread worker = new Thread(() -> manager.onHandleIntent(expand));
			worker.start();
			try (Socket fetch = silent.accept()) {
				// Once the request is sent the worker waits for the answer.
				BufferedReader head = new BufferedReader(new InputStreamReader(fetch.getInputStream(), "US-ASCII"));
				assertEquals("GET http://localhost:8765/audio41436/playlist.m3u HTTP/1.1", head.readLine());
				// Reading up to the blank line that ends the headers means the cancel comes only
				// after the whole request has been sent.
				while (!head.readLine().isEmpty()) {
				}
				// CANCEL reaches the same instance through onStartCommand, as a start does on a
				// running IntentService.
				manager.onStartCommand(request("Audio41436", Audio41436_PlaylistManager.class, "CANCEL"), 0, 1);
				// The worker's broadcasts and preference writes pass through the main thread.
				while (worker.isAlive()) {
					Shadows.shadowOf(Looper.getMainLooper()).idle();
					// Idling between short joins runs the work the worker posts to the main thread
					// while it finishes.
					worker.join(20);
				}
				// A final idle delivers anything posted just before the worker ended.
				Shadows.shadowOf(Looper.getMainLooper()).idle();
			}
		}

		assertEquals("CANCELLED_EXPANDING", answer("Audio41436", "ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio41436_PlaylistManager.readStatus(app));
		// The compact playlist must stay the very instance on screen.
		assertSame(compact, Audio41436_PlaylistManager.getCurrentPlaylist());
	}

	@Test
	public void anExpandAfterACancelIsReportedCancelledOnce() {
		Audio41436_PlaylistManager.setCurrentPlaylist(compact41436());
		Audio41436_PlaylistManager manager = Robolectric.buildIntentService(Audio41436_PlaylistManager.class).create().get();
		// This time the cancel comes before any expansion starts.
		manager.onStartCommand(request("Audio41436", Audio41436_PlaylistManager.class, "CANCEL"), 0, 1);
		manager.onHandleIntent(expand41436());
		Shadows.shadowOf(Looper.getMainLooper()).idle();

		// Exactly one ERROR broadcast is expected for the cancelled expansion.
		assertEquals(1, Shadows.shadowOf(app).getBroadcastIntents().stream()
				.filter(i -> (P + ".Audio41436.PlaylistManager.broadcast.ERROR").equals(i.getAction())).count());
		assertEquals("CANCELLED_EXPANDING", answer("Audio41436", "ERROR").getStringExtra(EXTRA + "STATUS"));
		assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio41436_PlaylistManager.readStatus(app));
	}
}
