package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/**
 * The shared player service of the audio screens, bound (to read its state) and started (with
 * the actions below). It plays the playlist a screen hands it with setPlaylist: the screen and
 * the service share that one object, its current index and its shuffle order. One track at a
 * time plays through a MediaPlayer: an asset track from the playlist's folder in the assets, a
 * remote file or a live stream from its URL. Next and previous follow the playlist's shuffle
 * and repeat modes. Every change is told to the screens by a local broadcast (category
 * DEFAULT): STATE_CHANGED (extra STATE, a PlaybackState name), TRACK_CHANGED,
 * NOW_PLAYING_TEXT_CHANGED (extra NOW_PLAYING_TEXT), POSITION_CHANGED (extra SEEK_POSITION) and
 * ERROR (extra ERROR_MESSAGE).
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	/**
	 * Playback state; Playlist.playerState holds it and the screens store it by name().
	 */
	public enum PlaybackState
	{
		Preparing, Playing, Paused, Stopped
	}

	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.";
	static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
	static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
	static final String ACTION_STOP = PREFIX + "audio.action.STOP";
	static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
	static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
	static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
	static final String EXTRA_PLAYLIST_ID = PREFIX + "extra.PLAYLIST_ID";
	static final String EXTRA_PLAYLIST_LOAD_INTENT = PREFIX + "extra.PLAYLIST_LOAD_INTENT";
	static final String EXTRA_STATE = PREFIX + "extra.STATE";
	static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
	static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
	static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
	static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
	static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
	static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
	static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
	static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

	/**
	 * How many times a track whose player reports an error is prepared again before the
	 * service gives up on it.
	 */
	static final int MAX_RETRIES = 2;

	/**
	 * The running service, for the playlist managers' static calls (set and read on the main
	 * thread).
	 */
	private static AudioService instance;

	/**
	 * How many times the current track has been prepared again after its player reported an
	 * error (at most MAX_RETRIES). It starts at 0 for each new track; the screens set it to 0
	 * when they hand over a playlist.
	 */
	public int retryCount;

	private volatile Playlist playlist;
	private volatile AudioItem currentItem;
	private volatile PlaybackState state = PlaybackState.Stopped;
	private Playlist.RepeatMode repeatMode = Playlist.RepeatMode.OFF;
	private MediaPlayer player;

	/**
	 * Whether the track a PLAY intent for another playlist waits for starts as soon as that
	 * playlist is loaded (pendingPlaylistId, pendingTrackIndex).
	 */
	private boolean autoResume;
	private String pendingPlaylistId;
	private int pendingTrackIndex = -1;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
	}

	@Override
	public void onDestroy()
	{
		releasePlayer();
		if (instance == this)
		{
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return new LocalBinder<>(this);
	}

	/**
	 * Handles PLAY (extra TRACK_INDEX; the autoplay form adds PLAYLIST_ID and
	 * PLAYLIST_LOAD_INTENT), PAUSE, STOP, NEXT and PREVIOUS. START only binds.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String action = intent != null ? intent.getAction() : null;
		if (ACTION_PLAY.equals(action))
		{
			onPlay(intent);
		}
		else if (ACTION_PAUSE.equals(action))
		{
			pause();
		}
		else if (ACTION_STOP.equals(action))
		{
			stop();
		}
		else if (ACTION_NEXT.equals(action))
		{
			skip(playlist != null ? playlist.next(Playlist.AdvanceReason.MANUAL) : -1);
		}
		else if (ACTION_PREVIOUS.equals(action))
		{
			skip(playlist != null ? playlist.previous() : -1);
		}
		return START_NOT_STICKY;
	}

	/**
	 * A playlist manager hands over a playlist it has just loaded from its file, after setting
	 * its status to FRESH and before it broadcasts PLAYLIST_LOADED. Called on the manager's
	 * worker thread; the service takes it on the main thread, and plays the track a PLAY
	 * intent waits for when this is its playlist.
	 */
	static synchronized void onPlaylistLoaded(final Playlist playlist)
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				AudioService service = instance;
				if (service != null && playlist != null)
				{
					service.playPendingTrack(playlist);
				}
			}
		});
	}

	/**
	 * A playlist manager hands over the playlist it was asked to expand (the one from before
	 * the expansion), after setting its status to EXPANDED and before it broadcasts
	 * PLAYLIST_EXPANDED. Called on the manager's worker thread. Nothing is done with it: the
	 * seed has none of the expanded tracks, and the expanded playlist reaches the service from
	 * the screen (setPlaylist) once PLAYLIST_EXPANDED arrives; a PLAY waiting for a playlist
	 * waits for the load it asked for.
	 */
	static synchronized void onPlaylistExpanded(Playlist playlist)
	{
	}

	// ---------------------------------------------------------------------------------------------

	public Playlist getPlaylist()
	{
		return playlist;
	}

	/**
	 * Takes the playlist object itself (not a copy), so the screen and the service share its
	 * current index and shuffle order. The track playing goes on playing.
	 */
	public void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
	}

	/**
	 * @return the track loaded in the player (preparing, playing or paused); null when stopped
	 */
	public AudioItem getCurrentItem()
	{
		return currentItem;
	}

	public PlaybackState getState()
	{
		return state;
	}

	/**
	 * @return the title of the track loaded, or R.string.no_track when stopped
	 */
	public String getNowPlayingText()
	{
		AudioItem item = currentItem;
		if (item == null)
		{
			return getString(R.string.no_track);
		}
		return item.title != null && item.title.length() != 0 ? item.title : item.uri;
	}

	/**
	 * @return the playing position in milliseconds, -1 when no track is prepared
	 */
	public int getPosition()
	{
		return isPrepared() ? player.getCurrentPosition() : -1;
	}

	/**
	 * @return the track's length in milliseconds, -1 when no track is prepared
	 */
	public int getDuration()
	{
		return isPrepared() ? player.getDuration() : -1;
	}

	/**
	 * @return whether a track is prepared in the player (playing or paused)
	 */
	public boolean isPrepared()
	{
		return state == PlaybackState.Playing || state == PlaybackState.Paused;
	}

	public boolean isPlaying()
	{
		return state == PlaybackState.Playing;
	}

	public boolean isPaused()
	{
		return state == PlaybackState.Paused;
	}

	public boolean isStopped()
	{
		return state == PlaybackState.Stopped;
	}

	/**
	 * @return whether a remote file or a live stream is playing from the network
	 */
	public boolean isStreaming()
	{
		AudioItem item = currentItem;
		return state == PlaybackState.Playing && item != null && !item.isAsset();
	}

	/**
	 * Seeks the prepared track and broadcasts POSITION_CHANGED with the new position.
	 */
	public void seekTo(int position)
	{
		if (isPrepared())
		{
			player.seekTo(position);
			sendLocalBroadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
		}
	}

	/**
	 * Sets the repeat mode of the service's playlist; with no playlist, getRepeatMode gives it
	 * back.
	 */
	public void setRepeatMode(Playlist.RepeatMode mode)
	{
		repeatMode = mode;
		Playlist playlist = this.playlist;
		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}
	}

	public Playlist.RepeatMode getRepeatMode()
	{
		Playlist playlist = this.playlist;
		return playlist != null ? playlist.repeatMode : repeatMode;
	}

	public Playlist.ShuffleMode getShuffleMode()
	{
		Playlist playlist = this.playlist;
		return playlist != null ? playlist.shuffleMode : Playlist.ShuffleMode.SEQUENTIAL;
	}

	/**
	 * Whether a track that a PLAY intent waits for (its playlist being loaded) starts once the
	 * playlist arrives. The screens turn it off when they hand over a playlist, so the service
	 * then stays with theirs.
	 */
	public void setAutoResume(boolean autoResume)
	{
		this.autoResume = autoResume;
	}

	public String getPlayAction()
	{
		return ACTION_PLAY;
	}

	public String getPauseAction()
	{
		return ACTION_PAUSE;
	}

	public String getStopAction()
	{
		return ACTION_STOP;
	}

	public String getNextAction()
	{
		return ACTION_NEXT;
	}

	public String getPreviousAction()
	{
		return ACTION_PREVIOUS;
	}

	// ---------------------------------------------------------------------------------------------

	/**
	 * PLAY: a PLAY that names another playlist (the autoplay intent) sends its load intent and
	 * waits for that playlist; otherwise the track at TRACK_INDEX plays (a paused one resumes).
	 */
	private void onPlay(Intent intent)
	{
		int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
		String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
		Playlist playlist = this.playlist;
		if (playlistId != null && (playlist == null || !playlistId.equals(playlist.id)))
		{
			PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
			if (loadIntent != null)
			{
				pendingPlaylistId = playlistId;
				pendingTrackIndex = index;
				autoResume = true;
				try
				{
					loadIntent.send();
				}
				catch (PendingIntent.CanceledException e)
				{
					autoResume = false;
				}
			}
			return;
		}
		play(index);
	}

	private void playPendingTrack(Playlist loaded)
	{
		if (autoResume && loaded.id != null && loaded.id.equals(pendingPlaylistId))
		{
			autoResume = false;
			pendingPlaylistId = null;
			setPlaylist(loaded);
			retryCount = 0;
			play(pendingTrackIndex);
		}
	}

	/**
	 * Plays the track at index; -1 (no track chosen yet) plays the first of the play order. The
	 * track already loaded resumes when paused and goes on otherwise.
	 */
	private void play(int index)
	{
		Playlist playlist = this.playlist;
		if (playlist == null)
		{
			return;
		}
		if (!playlist.isValidIndex(index))
		{
			index = playlist.next(Playlist.AdvanceReason.MANUAL);
			if (index == -1)
			{
				return;
			}
		}
		if (state != PlaybackState.Stopped && index == playlist.getCurrentIndex()
				&& AudioItem.areSame(currentItem, playlist.getItem(index)))
		{
			if (state == PlaybackState.Paused)
			{
				player.start();
				setState(PlaybackState.Playing);
			}
			return;
		}
		playlist.setCurrentIndex(index);
		retryCount = 0;
		startTrack();
	}

	private void pause()
	{
		if (state == PlaybackState.Playing)
		{
			player.pause();
			setState(PlaybackState.Paused);
		}
	}

	private void stop()
	{
		if (state != PlaybackState.Stopped)
		{
			releasePlayer();
			currentItem = null;
			setState(PlaybackState.Stopped);
			sendNowPlayingText();
		}
	}

	/**
	 * Plays the playlist's track at index (the playlist has already moved to it), or stops when
	 * there is none (-1).
	 */
	private void skip(int index)
	{
		if (index == -1)
		{
			stop();
		}
		else
		{
			retryCount = 0;
			startTrack();
		}
	}

	/**
	 * Opens the playlist's current track in a new player and prepares it asynchronously.
	 */
	private void startTrack()
	{
		releasePlayer();
		Playlist playlist = this.playlist;
		AudioItem item = playlist.getCurrentItem();
		currentItem = item;
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnCompletionListener(this);
		player.setOnErrorListener(this);
		try
		{
			if (item.isAsset())
			{
				AssetFileDescriptor descriptor = getAssets().openFd(assetPath(playlist.folder, item.uri));
				try
				{
					player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
				}
				finally
				{
					descriptor.close();
				}
			}
			else
			{
				player.setDataSource(item.uri);
			}
			player.prepareAsync();
		}
		catch (IOException | RuntimeException e)
		{
			sendLocalBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
			fail(e.toString());
			return;
		}
		setState(PlaybackState.Preparing);
		sendLocalBroadcast(new Intent(BROADCAST_TRACK_CHANGED));
		sendNowPlayingText();
	}

	@Override
	public void onPrepared(MediaPlayer mediaPlayer)
	{
		mediaPlayer.start();
		setState(PlaybackState.Playing);
	}

	/**
	 * At a track's natural end the same track plays again in RepeatMode.ONE_TRACK; otherwise
	 * the next one plays, and the service stops when there is none.
	 */
	@Override
	public void onCompletion(MediaPlayer mediaPlayer)
	{
		Playlist playlist = this.playlist;
		if (playlist == null)
		{
			stop();
		}
		else if (playlist.repeatMode == Playlist.RepeatMode.ONE_TRACK && playlist.isValidIndex(playlist.getCurrentIndex()))
		{
			skip(playlist.getCurrentIndex());
		}
		else
		{
			skip(playlist.next(Playlist.AdvanceReason.MANUAL));
		}
	}

	/**
	 * The track is prepared again up to MAX_RETRIES times; then the service stops and
	 * broadcasts ERROR.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra)
	{
		if (retryCount < MAX_RETRIES && playlist != null && playlist.getCurrentItem() != null)
		{
			retryCount++;
			startTrack();
		}
		else
		{
			fail("MediaPlayer error " + what + ", " + extra);
		}
		return true;
	}

	/**
	 * Stops and broadcasts ERROR with the message after the Stopped state, so the screens show
	 * the message.
	 */
	private void fail(String message)
	{
		releasePlayer();
		currentItem = null;
		setState(PlaybackState.Stopped);
		sendNowPlayingText();
		sendLocalBroadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
	}

	private void releasePlayer()
	{
		if (player != null)
		{
			player.release();
			player = null;
		}
	}

	private void setState(PlaybackState state)
	{
		this.state = state;
		sendLocalBroadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, state.name()));
	}

	private void sendNowPlayingText()
	{
		sendLocalBroadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText()));
	}

	private void sendLocalBroadcast(Intent intent)
	{
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/**
	 * @return the asset path of a track: folder + "/" + file, or the file alone when the folder
	 * is null or empty
	 */
	static String assetPath(String folder, String file)
	{
		return folder != null && folder.length() != 0 ? folder + "/" + file : file;
	}
}
