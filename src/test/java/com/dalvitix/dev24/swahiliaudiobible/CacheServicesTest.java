/*
 * Drives AudioCacheService, FileDownloader and SetRingtoneService under Robolectric by giving them
 * the intents the app sends, with a local JDK HttpServer serving a 20000-byte track. setUp fills
 * the track and starts the server before each test. Tests call startCache, send intents, then poll
 * with waitFor. On each pass waitFor hands every queued started-service intent to
 * runStartedServices and idles the main looper, so broadcasts posted by service threads arrive.
 * The /slow.mp3 endpoint and the two latches let a test catch a download half done, and broadcast
 * counts from the shadow application serve as the observable results.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The cache and ringtone services, driven by the intents the app sends them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CacheServicesTest.TargetSdkContextImpl.class)
public class CacheServicesTest {
	/** Refuses implicit service intents only from target SDK 21 on, as Android does (the app targets 19). */
	@Implements(className = "android.app.ContextImpl")
	public static class TargetSdkContextImpl extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent intent) {
			// With the check skipped, implicit intents are queued as started services, where
			// runStartedServices resolves them through the package manager.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
				super.validateServiceIntent(intent);
			}
		}
	}

	/**
	 * Byte i holds (byte) i, so the content repeats every 256 bytes and a truncated or shifted
	 * copy fails assertArrayEquals.
	 */
	final byte[] track = new byte[20000];
	/**
	 * The /slow.mp3 handler counts this down once the first half is flushed, which tells a test
	 * the transfer is midway.
	 */
	final CountDownLatch slowStarted = new CountDownLatch(1);
	/**
	 * The test, or tearDown, counts this down to let /slow.mp3 send its second half.
	 */
	final CountDownLatch slowRelease = new CountDownLatch(1);
	Application app;
	HttpServer server;
	String base;
	/**
	 * Remembers the FileDownloader that runStartedServices built, so later implicit intents reach
	 * that instance rather than a new one.
	 */
	ServiceController<FileDownloader> downloader;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// External storage is reported as mounted before any service reads its state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		for (int i = 0; i < track.length; i++) {
			track[i] = (byte)i;
		}
		// Port 0 lets the OS pick a free port, and base is built from the port actually bound once
		// the server has started.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// A cached pool lets /slow.mp3 block one thread while other requests are still served.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/track.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The declared length equals the body, so the client gets a fixed-length response
			// rather than a chunked one.
			exchange.sendResponseHeaders(200, track.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(track);
			}
		});
		// Sends half the file, then waits for the test before sending the rest.
		server.createContext("/slow.mp3", exchange -> {
			exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
			// The full length is declared even though only half is written first, so the client
			// keeps reading until the rest comes.
			exchange.sendResponseHeaders(200, track.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(track, 0, track.length / 2);
				out.flush();
				slowStarted.countDown();
				// If no release comes, the wait ends after 10 s and the second half is sent
				// anyway.
				slowRelease.await(10, TimeUnit.SECONDS);
				out.write(track, track.length / 2, track.length - track.length / 2);
			} catch (InterruptedException e) {
			}
		});
		server.start();
		base = "http://localhost:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// Releases any /slow.mp3 handler still waiting, then stops the server with no grace delay.
		slowRelease.countDown();
		server.stop(0);
	}

	/** Runs every service the app has started; an implicit intent goes to the service that resolves it. */
	void runStartedServices() throws Exception {
		Intent next;
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			// An explicit intent names its class, and an implicit one is resolved against the
			// manifest; the TargetSdkContextImpl shadow lets implicit ones through.
			String name = (next.getComponent() != null) ? next.getComponent().getClassName()
					: app.getPackageManager().resolveService(next, 0).serviceInfo.name;
			// Only implicit intents reuse a live FileDownloader, and they go to the existing
			// instance with startId 2, as further starts do on a running service.
			if (name.equals(FileDownloader.class.getName()) && (downloader != null) && (next.getComponent() == null)) {
				downloader.get().onStartCommand(next, 0, 2);
				// On a device stopSelf() destroys the service, which drops the intents still queued.
				if (shadowOf(downloader.get()).isStoppedBySelf()) {
					downloader.destroy();
				}
				continue;
			}
			// Every other intent, including the first FileDownloader intent and any explicit one,
			// gets a newly built and created service of the resolved class.
			ServiceController<? extends Service> controller = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), next).create();
			if (controller.get() instanceof FileDownloader) {
				// Only a FileDownloader built here is kept for reuse by later implicit intents.
				downloader = (ServiceController<FileDownloader>)controller;
			}
			controller.get().onStartCommand(next, 0, 1);
		}
	}

	/** Lets the services' threads and broadcasts run until the condition holds (10 s at most). */
	void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			// Services are started before the looper idles, so a broadcast posted by a service
			// started in this pass is delivered before the condition is checked.
			runStartedServices();
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	int broadcasts(String action) {
		// Counts every broadcast with this action sent in the current test, so callers compare it
		// with exact totals.
		return (int)shadowOf(app).getBroadcastIntents().stream().filter(i -> action.equals(i.getAction())).count();
	}

	AudioCacheService startCache() {
		// Built and created directly rather than through startService, then given ACTION_START,
		// which every test sends before its other commands.
		AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
		service.onStartCommand(new Intent(AudioCacheService.ACTION_START), 0, 1);
		return service;
	}

	void send(AudioCacheService service, String action, String extra, String value) {
		// Delivers one string extra straight to onStartCommand with startId 1, without going
		// through the started-service queue that runStartedServices reads.
		service.onStartCommand(new Intent(action).putExtra(extra, value), 0, 1);
	}

	@Test
	public void downloadThenDelete() throws Exception {
		AudioCacheService service = startCache();
		String url = base + "/track.mp3";
		send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
		// The transfer runs through FileDownloader, and waitFor keeps handing over its intents and
		// idling the looper until the status becomes DOWNLOADED.
		waitFor(() -> service.getStatus(url) == CacheState.DOWNLOADED);

		File file = new File(service.getPath(url));
		assertTrue(service.isCached(url));
		// The cached file sits directly in the cache directory, not in a subfolder.
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		assertArrayEquals(track, Files.readAllBytes(file.toPath()));

		send(service, AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, url);
		waitFor(() -> !service.isCached(url));
		assertFalse(file.exists());
		assertEquals(CacheState.READY, service.getStatus(url));
		// One delete request must produce exactly one BROADCAST_DELETED.
		assertEquals(1, broadcasts(AudioCacheService.BROADCAST_DELETED));
	}

	@Test
	public void cancelStopsTheDownloadAndLeavesNoFile() throws Exception {
		AudioCacheService service = startCache();
		String url = base + "/slow.mp3";
		send(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
		// Both conditions must hold: the server has flushed half the body and the service reports
		// DOWNLOADING, so the cancel hits a transfer in flight.
		waitFor(() -> (slowStarted.getCount() == 0) && (service.getStatus(url) == CacheState.DOWNLOADING));

		service.cancelDownload(url);
		waitFor(() -> service.getStatus(url) == CacheState.CANCELLED);
		// Releasing the second half lets the transfer thread's read return so it can end.
		slowRelease.countDown();
		// The transfer's own CANCELLED comes once it has stopped.
		waitFor(() -> broadcasts("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.CANCELLED") == 2);

		assertEquals(CacheState.CANCELLED, service.getStatus(url));
		assertFalse(service.isCached(url));
		// An empty cache directory shows that no partial file was left behind by the cancel.
		assertEquals(0, new File(service.getCacheDirectory()).list().length);
	}

	@Test
	public void indexReloadsAfterRestart() throws Exception {
		String file = "Audio41430_cache.dat";
		AudioCacheService first = startCache();
		send(first, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, file);
		// Waiting for loadedFileName makes sure the index is loaded before the download is added,
		// so the entry belongs to that file's index.
		waitFor(() -> file.equals(first.loadedFileName));
		String url = base + "/track.mp3";
		send(first, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, url);
		waitFor(() -> first.isCached(url));
		String path = first.getPath(url);
		// onDestroy is called directly, and the test expects it to lead to exactly one
		// AudioCacheSaver.BROADCAST_SAVED.
		first.onDestroy();
		waitFor(() -> broadcasts(AudioCacheSaver.BROADCAST_SAVED) == 1);

		AudioCacheService second = startCache();
		// A new instance knows nothing of the url until it loads the index, so the cached state
		// checked below can only come from the saved file.
		assertFalse(second.contains(url));
		send(second, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, file);
		waitFor(() -> file.equals(second.loadedFileName));
		assertTrue(second.isCached(url));
		assertEquals(path, second.getPath(url));
		assertEquals(CacheState.DOWNLOADED, second.getStatus(url));
	}

	/** Stands in for the MediaStore: takes one insert and says it is audio. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Holds the values of the most recent insert for the test to inspect.
		 */
		static ContentValues inserted;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return "audio/x-wav"; }
		/**
		 * Each insert returns the given uri with id 7 appended; for the external audio uri this is
		 * the path /external/audio/media/7 that setsTheAssetAsDefaultSound checks.
		 */
		@Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return ContentUris.withAppendedId(uri, 7); }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	Intent ringtoneIntent(AudioItem item) {
		// An explicit intent to SetRingtoneService carrying the item, its playlist folder and
		// TYPE_NOTIFICATION as the sound slot, under the service's full extra keys.
		return new Intent(app, SetRingtoneService.class)
				.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM", item)
				.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER", "Audio41430/playlist_352942_214224_41430")
				.putExtra("com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
	}

	@Test
	public void setsTheAssetAsDefaultSound() throws Exception {
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create("media");
		// startService only queues the intent, and waitFor then builds the SetRingtoneService that
		// runs it.
		app.startService(ringtoneIntent(new AudioItem("track01.wav", "Track one", "", TrackType.ASSET)));
		waitFor(() -> broadcasts(SetRingtoneService.BROADCAST_RINGTONE_SET) == 1);

		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
		assertEquals("/external/audio/media/7", sound.getPath());
		// _data holds where the service copied the asset, which must be the public notifications
		// directory.
		File copy = new File(MediaStoreStandIn.inserted.getAsString("_data"));
		assertEquals(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), copy.getParentFile());
		assertTrue(copy.length() > 0);
		assertTrue(MediaStoreStandIn.inserted.getAsBoolean("is_notification"));
	}

	@Test
	public void refusesALiveStream() throws Exception {
		// A STREAM item is expected to fail with BROADCAST_ERROR even though its URL is reachable,
		// and to leave no default sound set.
		app.startService(ringtoneIntent(new AudioItem(base + "/track.mp3", "Radio", "", TrackType.STREAM)));
		waitFor(() -> broadcasts(SetRingtoneService.BROADCAST_ERROR) == 1);
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
	}
}
