/*
 * Builds screen-40 playlists and checks Playlist's index moves directly, without the service: next
 * and previous at the ends in each repeat mode, shuffle visiting every track once, the three ways
 * two playlists are compared, and isExpandable.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The playlist rules that playback and the screens' service sync rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	/** Screen 40's playlist, built as the screen builds it: four tracks. */
	private Playlist screenPlaylist(Playlist.ShuffleMode shuffleMode, Playlist.RepeatMode repeatMode)
	{
		Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(context);
		expander.id = "Audio464640/playlist_891728_417767_464640";
		expander.shuffleMode = shuffleMode;
		expander.repeatMode = repeatMode;
		return expander.addTracks(context, R.array.Audio464640_track_files, R.array.Audio464640_track_titles,
				R.array.Audio464640_track_descriptions, R.array.Audio464640_track_types).build();
	}

	@Test
	public void nextAndPreviousStopAtTheEndsUnlessAllTracksRepeat()
	{
		// In OFF and ONE_TRACK a fresh playlist's next gives 0, and previous from 0 gives -1
		// without moving. From index 3, next gives -1 and the index stays 3, while previous still
		// gives 2.
		for (Playlist.RepeatMode mode : new Playlist.RepeatMode[] {Playlist.RepeatMode.OFF, Playlist.RepeatMode.ONE_TRACK})
		{
			Playlist playlist = screenPlaylist(Playlist.ShuffleMode.SEQUENTIAL, mode);
			assertEquals(0, playlist.next(Playlist.AdvanceReason.MANUAL));
			assertEquals(-1, playlist.previous());
			assertEquals(0, playlist.getCurrentIndex());
			playlist.setCurrentIndex(3);
			assertEquals(-1, playlist.next(Playlist.AdvanceReason.MANUAL));
			assertEquals(3, playlist.getCurrentIndex());
			assertEquals(2, playlist.previous());
		}
		// In ALL_TRACKS both ends wrap: previous from the start gives 3, next from 3 gives 0, and
		// previous from 0 gives 3 again.
		Playlist playlist = screenPlaylist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.ALL_TRACKS);
		assertEquals(3, playlist.previous());
		assertEquals(0, playlist.next(Playlist.AdvanceReason.MANUAL));
		assertEquals(3, playlist.previous());
	}

	@Test
	public void shufflePlaysEveryTrackOnceFromTheCurrentOne()
	{
		Playlist playlist = screenPlaylist(Playlist.ShuffleMode.SHUFFLE, Playlist.RepeatMode.OFF);
		// Shuffling after setting index 2 keeps 2 as the first track, so three nexts must yield 0,
		// 1 and 3 in some order, and a fourth gives -1 under OFF.
		playlist.setCurrentIndex(2);
		playlist.shuffle();
		Set<Integer> played = new HashSet<>(Arrays.asList(2));
		for (int i = 0; i < 3; i++)
		{
			played.add(playlist.next(Playlist.AdvanceReason.MANUAL));
		}
		assertEquals(new HashSet<>(Arrays.asList(0, 1, 2, 3)), played);
		assertEquals(-1, playlist.next(Playlist.AdvanceReason.MANUAL));

		playlist.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
		// In ALL_TRACKS, next wraps back to 2, the first shuffled track. previous from there goes
		// to the last shuffled track, which cannot be 2, and next returns to 2.
		assertEquals(2, playlist.next(Playlist.AdvanceReason.MANUAL));
		int last = playlist.previous();
		assertEquals(2, playlist.next(Playlist.AdvanceReason.MANUAL));
		assertTrue(last != 2);
	}

	@Test
	public void copiesOfAPlaylistAreTheSameUntilOneIsShuffled()
	{
		Playlist playlist = screenPlaylist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
		Playlist copy = screenPlaylist(Playlist.ShuffleMode.SEQUENTIAL, Playlist.RepeatMode.OFF);
		// isSamePlaylist compares identity and ignores order, while hasSameOrder and matches also
		// compare order; shuffle breaks only the latter two, and a new id or null breaks the
		// first.
		assertTrue(playlist.isSamePlaylist(copy) && playlist.hasSameOrder(copy) && playlist.matches(copy));
		copy.shuffle();
		assertTrue(playlist.isSamePlaylist(copy));
		assertFalse(playlist.hasSameOrder(copy) || playlist.matches(copy));
		assertTrue(copy.hasSameOrder(copy));
		copy.id = "Audio464642/playlist_891728_417767_464642";
		assertFalse(playlist.isSamePlaylist(copy) || playlist.isSamePlaylist(null));
	}

	@Test
	public void aPlaylistIsExpandableWhenOneOfItsTracksIsNoAsset()
	{
		// Screen 40's tracks 2 and 3 are not assets, so its full arrays make the playlist
		// expandable.
		assertTrue(Playlist.isExpandable(context, R.array.Audio464640_track_types, R.array.Audio464640_track_files));
		// A one-entry files array: only the first track, an asset, counts.
		assertFalse(Playlist.isExpandable(context, R.array.Audio464640_track_types, R.array.activity_000_classes));
	}
}
