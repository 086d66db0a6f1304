/*
 * Checks how Playlist moves between tracks under each repeat mode and under shuffle, and that
 * PlaylistStore saves and loads a playlist as JSON. Each test builds its own four-track playlist
 * through fourTracks, so no playlist state carries from one test to the next. The store tests
 * write and read files through the Robolectric application context.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
	/** Four asset tracks, built as a playlist manager builds them. */
	static Playlist fourTracks() {
		// The four parallel arrays give one entry per track: file name, title, an empty string and
		// "asset". Titles A to D land at rows 0 to 3, and later asserts check rows by those
		// titles.
		return new PlaylistExpander("Test/playlist", "Test")
				.addTracks(new String[] {"a.mp3", "b.mp3", "c.mp3", "d.mp3"}, new String[] {"A", "B", "C", "D"},
						new String[] {"", "", "", ""}, new String[] {"asset", "asset", "asset", "asset"})
				.build();
	}

	@Test
	public void repeatOffStopsAtTheEndsAndRepeatAllWraps() {
		Playlist p = fourTracks();
		// The test expects the first manual next on a fresh playlist to land on row 0. It then
		// expects previous from row 0 to fail under the default repeat mode.
		assertTrue(p.moveToNext(AdvanceReason.MANUAL));
		assertEquals(0, p.getCurrentIndex());
		assertFalse(p.previous());
		p.setCurrentIndex(3);
		// With repeat off, completing the last row (3) returns false and leaves the index at 3
		// instead of wrapping.
		assertFalse(p.moveToNext(AdvanceReason.COMPLETED));
		assertEquals(3, p.getCurrentIndex());
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Under ALL_TRACKS, next wraps from 3 to 0, and previous wraps from 0 back to 3.
		assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
		assertEquals(0, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(3, p.getCurrentIndex());
	}

	@Test
	public void repeatOneReplaysAnEndedTrackButSkipsOnRequest() {
		Playlist p = fourTracks();
		p.setRepeatMode(RepeatMode.ONE_TRACK);
		p.setCurrentIndex(1);
		// Under ONE_TRACK, a COMPLETED advance stays on row 1 while a MANUAL one moves to row 2.
		// So the reason argument, and not only the mode, picks the case.
		assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
		assertEquals(1, p.getCurrentIndex());
		assertTrue(p.moveToNext(AdvanceReason.MANUAL));
		assertEquals(2, p.getCurrentIndex());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOneAndKeepsTheRows() {
		Playlist p = fourTracks();
		p.setCurrentIndex(2);
		p.setPlaylistMode(PlaylistMode.SHUFFLE);
		p.shuffle();
		Set<Integer> played = new HashSet<Integer>();
		played.add(p.getCurrentIndex());
		// Set.add returns false for an index already seen, so the message fires on any repeat.
		// Four distinct indexes before moveToNext returns false means each track played exactly
		// once.
		while (p.moveToNext(AdvanceReason.COMPLETED)) {
			assertTrue("played twice: " + p.getCurrentIndex(), played.add(p.getCurrentIndex()));
		}
		assertEquals(4, played.size());
		// Shuffle changes only the play order; row 2 still holds "C".
		assertEquals("C", p.getItem(2).getTitle());
		int last = p.getCurrentIndex();
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// Once the shuffled order has ended, ALL_TRACKS wraps back to row 2, where the shuffle
		// began. Previous then returns to the last shuffled track.
		assertTrue(p.moveToNext(AdvanceReason.COMPLETED));
		assertEquals(2, p.getCurrentIndex());
		assertTrue(p.previous());
		assertEquals(last, p.getCurrentIndex());
	}

	@Test
	public void storeSavesAndLoadsThePlaylistWithItsSaveTime() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Playlist p = fourTracks();
		p.setRepeatMode(RepeatMode.ALL_TRACKS);
		// The time is taken before save, so the stored timestamp must fall between it and the time
		// of the check.
		long before = System.currentTimeMillis();
		new PlaylistStore(p).save(context, "Test_playlist.json");
		PlaylistStore store = new PlaylistStore();
		store.load(context, "Test_playlist.json");
		Playlist loaded = store.toPlaylist(context);
		assertFalse(store.isFailed());
		assertTrue(store.timestamp >= before && store.timestamp <= System.currentTimeMillis());
		assertTrue(loaded.hasSameOrder(p));
		assertEquals("Test/playlist", loaded.getFolder());
		assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
		assertTrue(loaded.getItem(3).isAsset());
	}

	@Test
	public void storeReportsANeverSavedFileAsNotFound() throws Exception {
		PlaylistStore store = new PlaylistStore();
		try {
			// The name was never written, so load throws FileNotFoundException. The catch then
			// checks that the store still marked itself failed before throwing.
			store.load(RuntimeEnvironment.getApplication(), "Never_saved.json");
			fail("loaded a missing file");
		} catch (FileNotFoundException expected) {
			assertTrue(store.isFailed());
		}
	}
}
