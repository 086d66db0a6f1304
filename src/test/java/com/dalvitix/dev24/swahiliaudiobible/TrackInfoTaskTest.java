/*
 * Runs UrlInfoTask, FileInfoTask and AssetInfoTask to completion and checks the one value each
 * hands its listener. Both listeners append to the shared results list, which run reads and tests
 * clear between runs. Sources are a loopback HttpServer serving a status page, or
 * ShadowMediaMetadataRetriever entries registered for a path or a file descriptor.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The track info tasks hand each kind of source's info, or null on failure, to their listener once. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
	/**
	 * JUnit makes a new instance for each test, so this list starts empty in every test.
	 */
	final List<Object> results = new ArrayList<>();
	final StreamMetadataListener streamListener = metadata -> results.add(metadata);
	final MediaMetadataListener mediaListener = metadata -> results.add(metadata);

	/** Runs the task to its end, onPostExecute included, and returns the one result the listener got. */
	@SafeVarargs
	final <P> Object run(TrackInfoTask2<P, ?> task, P... source) throws Exception {
		// get waits up to 20 seconds for doInBackground and throws TimeoutException past that,
		// failing the test. onPostExecute is posted to the main looper, so the looper must be
		// idled before the listener has been called.
		task.execute(source);
		try {
			task.get(20, TimeUnit.SECONDS);
		} catch (java.util.concurrent.ExecutionException e) {
			// doInBackground catches its own failures; nothing reaches here
		}
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AsyncTask.Status.FINISHED, task.getStatus());
		// No result, or more than one, fails here, so the task must report exactly once.
		assertEquals(1, results.size());
		return results.get(0);
	}

	/** A loopback SHOUTcast server that answers /7.html with the given status and body. */
	static HttpServer statusServer(int code, String body) throws Exception {
		// Port 0 binds a free port, which the tests read back with getAddress().getPort().
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/7.html", exchange -> {
			// The content length is the UTF-8 byte count of the body, not its character count.
			byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(code, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	@Test
	public void urlTaskReadsTheStreamHostsStatusPage() throws Exception {
		// The fields are listeners, status, peak, max, unique, bitrate, title. The title here
		// contains a comma, so the parse must keep everything after the sixth comma.
		HttpServer server = statusServer(200, "<html><body>12,1,40,100,9,128,Choir - Song, part 2</body></html>");
		try {
			// The URL path is /stream, but the server answers only under /7.html. The task is
			// therefore expected to fetch the status page from the stream's host.
			StreamMetadata m = (StreamMetadata) run(new UrlInfoTask(streamListener),
					"http://localhost:" + server.getAddress().getPort() + "/stream");
			assertEquals(12, m.getCurrentListeners());
			assertEquals(1, m.getStatus());
			assertEquals(40, m.getPeakListeners());
			assertEquals(100, m.getMaxListeners());
			assertEquals(9, m.getUniqueListeners());
			assertEquals(128, m.getBitrate());
			assertEquals("Choir - Song, part 2", m.getSongTitle());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void statusPageWithoutStatsGivesTheSharedEmptyInstanceAndAnErrorGivesNull() throws Exception {
		HttpServer server = statusServer(200, "<html><body></body></html>");
		HttpServer missing = statusServer(404, "not found");
		try {
			// assertSame requires the one shared StreamMetadata.empty() instance, not an equal
			// copy. The 404 server is expected to yield null.
			assertSame(StreamMetadata.empty(), run(new UrlInfoTask(streamListener),
					"http://localhost:" + server.getAddress().getPort() + "/"));
			// Clearing keeps run's size check to the next task's result alone.
			results.clear();
			assertNull(run(new UrlInfoTask(streamListener), "http://localhost:" + missing.getAddress().getPort() + "/"));
		} finally {
			server.stop(0);
			missing.stop(0);
		}
	}

	@Test
	public void fileTaskReadsTagsAndAnUnreadableFileStillReachesTheListener() throws Exception {
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Choir");
		ShadowMediaMetadataRetriever.addMetadata("/sdcard/a.mp3", MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
		MediaMetadata m = (MediaMetadata) run(new FileInfoTask(mediaListener), "/sdcard/a.mp3");
		assertEquals("Choir", m.getArtist());
		// Album was never registered, and it comes back as an empty string rather than null.
		assertEquals("", m.getAlbum());
		assertEquals("1999", m.getYear());

		results.clear();
		// The retriever throws for this source; the task still reaches the listener, with null.
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/bad.mp3"),
				new IllegalArgumentException("unreadable"));
		assertNull(run(new FileInfoTask(mediaListener), "/sdcard/bad.mp3"));
	}

	@Test
	public void assetTaskReadsTagsThroughTheDescriptor() throws Exception {
		// The 64 zero bytes only supply a real descriptor; the tags come from the shadow entries
		// keyed on that descriptor.
		File file = File.createTempFile("asset", ".mp3");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[64]);
		}
		AssetFileDescriptor afd = new AssetFileDescriptor(
				ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
		// Offset 0 and length 64 match the AssetFileDescriptor, so the shadow's key equals the
		// descriptor source the task reads.
		DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), 0, 64);
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Zaburi 23");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Psalms");
		MediaMetadata m = (MediaMetadata) run(new AssetInfoTask(mediaListener), afd);
		assertEquals("Zaburi 23", m.getTitle());
		assertEquals("Psalms", m.getAlbum());
		// Artist was not registered, so it reads as an empty string.
		assertEquals("", m.getArtist());
	}
}
