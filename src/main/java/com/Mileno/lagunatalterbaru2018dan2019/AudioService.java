package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The shared player service of the audio screens. This is the part the playlist managers need;
 * playback itself is completed separately.
 */
public class AudioService extends Service
{
	/**
	 * Playback state; Playlist.playerState holds it and the screens store it by name().
	 */
	public enum PlaybackState
	{
		Preparing, Playing, Paused, Stopped
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	/**
	 * A playlist manager hands over a playlist it has just loaded from its file, after setting
	 * its status to FRESH and before it broadcasts PLAYLIST_LOADED. Called on the manager's
	 * worker thread.
	 */
	static synchronized void onPlaylistLoaded(Playlist playlist)
	{
	}

	/**
	 * A playlist manager hands over the playlist it was asked to expand (the one from before
	 * the expansion), after setting its status to EXPANDED and before it broadcasts
	 * PLAYLIST_EXPANDED. Called on the manager's worker thread.
	 */
	static synchronized void onPlaylistExpanded(Playlist playlist)
	{
	}
}
