/*
 * Background service that loads a playlist from a file, expands the current playlist with tracks
 * from string-array resources, and saves a playlist to a file, reporting each outcome as a local
 * broadcast. Requests run one at a time through onHandleIntent on the worker thread.
 * onStartCommand acts on ACTION_CANCEL at once by flagging the loader and expander. The playlist
 * in memory is a static field shared by expand and save requests. Every status change is also
 * written to shared preferences, so the static isLoading, isExpanding and isSaving checks can read
 * it from other components.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio464640_PlaylistManager extends IntentService {
	public static final String EXTRA_PREFIX = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.";

	public static final String ACTION_PREFIX = "com.example.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager.";
	/**
	 * Requests handled by onHandleIntent; CANCEL is also acted on in onStartCommand before it is
	 * queued.
	 */
	public static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	public static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	public static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	public static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process get them; ERROR and
	 * NOT_LOADED carry EXTRA_STATUS as a PlaylistStatus name.
	 */
	public static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	public static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_FILENAME = EXTRA_PREFIX + "extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = EXTRA_PREFIX + "extra.STATUS";

	/**
	 * Static, so it outlives each service instance. It is replaced after a successful load or
	 * expand and by setCurrentPlaylist, and read by expand and save requests.
	 */
	private static Playlist currentPlaylist = null;

	/**
	 * Volatile because onStartCommand and onDestroy on the main thread cancel these while the
	 * worker thread may be using them.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistExpander playlistExpander;
	private volatile boolean cancelled;

	/**
	 * Latest status in memory; setStatus also persists it for getStatus.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	public Audio464640_PlaylistManager() {
		super("Audio464640_PlaylistManager");
	}

	/**
	 * A max age of 0 makes loadPlaylist accept the file however old it is; without the extra,
	 * onHandleIntent would default to one day.
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		Intent intent = new Intent(Audio464640_PlaylistManager.ACTION_LOAD, null, context, Audio464640_PlaylistManager.class);
		intent.putExtra(Audio464640_PlaylistManager.EXTRA_FILENAME, filename);
		intent.putExtra(Audio464640_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return intent;
	}

	/**
	 * Returns null when loading is cancelled, fails or finds the data stale, leaving the reason in
	 * status. Age is measured from the loader's timestamp to just before loading. A negative age
	 * also counts as stale when a max age applies. Example: a max age of 86,400,000 ms with a
	 * timestamp 90,000,000 ms old gives STALE and no playlist.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeInMilliSecs) {
		Playlist playlist = null;
		playlistLoader = new Playlist.PlaylistLoader();
		if (playlistLoader != null)
			try {
				long now = System.currentTimeMillis();
				playlistLoader.load(Audio464640_PlaylistManager.this, filename);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					long age = now - playlistLoader.timestamp;
					if (maxAgeInMilliSecs > 0 && (age < 0 || age > maxAgeInMilliSecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						// AudioService is told before onHandleIntent sends the LOADED broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		return playlist;
	}

	/**
	 * Returns UNKNOWN when nothing is stored yet; valueOf throws if the stored text is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = contextWrapper.getSharedPreferences("com.Sample.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager",
				Context.MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS"))
			result = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return result;
	}
	
	public static String getActionPrefix(){
		return ACTION_PREFIX;
	}
	
	static void setCurrentPlaylist(Playlist playlist){
		Audio464640_PlaylistManager.currentPlaylist = playlist;
	}

	static Playlist getCurrentPlaylist(){
		return Audio464640_PlaylistManager.currentPlaylist;
	}

	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return PlaylistStatus.EXPANDING.equals(getStatus(contextWrapper));
	}

	static boolean isLoading(final ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		// EXPANDING counts as both loading and saving, because an expand request can end with a
		// save.
		return PlaylistStatus.LOADING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
	}

	static boolean isSaving(final ContextWrapper contextWrapper) {
		PlaylistStatus status = getStatus(contextWrapper);
		return PlaylistStatus.SAVING.equals(status) || PlaylistStatus.EXPANDING.equals(status);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// The loader is not cancelled while saving, so a save in progress is not abandoned when
		// the service is destroyed.
		if (!PlaylistStatus.SAVING.equals(status) && playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning()))
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending()))
			playlistExpander.cancel();
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns,
	 * IntentService stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra the max age is 86,400,000 ms, one day.
				final long maxAgeInMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {
					Playlist playlist = null;
					playlist = loadPlaylist(filename, maxAgeInMilliSecs);
					// Cancellation is checked after loading and wins over the result, so a
					// playlist loaded while a cancel arrived is discarded.
					if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						return;
					}
					if (playlist != null) {
						if (playlist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast, so receivers
							// calling getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						// Playlist could not be loaded, notify by broadcasting it
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status is whatever loadPlaylist left: STALE, NOT_FOUND,
						// ERROR_LOADING, or still LOADING if the loader reported failure without
						// throwing.
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					// A null or empty filename fails without creating a loader.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the shared currentPlaylist; with none loaded, the request
				// ends with ERROR_EXPANDING and an error broadcast without ids.
				Playlist inputPlaylist = currentPlaylist;
				Playlist resultPlaylist = null;
				
				if(inputPlaylist!=null){
					final String inputPlaylistId = inputPlaylist.id;
					// Each id falls back to 0 when its extra is missing, and 0 is not a valid
					// resource id for getStringArray.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String savePlaylistFilename = intent.getStringExtra(EXTRA_FILENAME);
					// Saving after expansion needs EXTRA_SAVE_AFTER_EXPANDING true and a non-empty
					// filename; a null filename passes here and is rejected by savePlaylist.
					final boolean saveExpandedPlaylist = (!"".equals(savePlaylistFilename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, inputPlaylist.id);
						return;
					} else {
						if (inputPlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// The expander takes id and name from the input, and below its
								// description, image, author and category, so the result keeps the
								// input's metadata.
								playlistExpander = new Playlist.PlaylistExpander(inputPlaylist.id, inputPlaylist.name);
								if (playlistExpander != null) {
									final String[] files = resources.getStringArray(filesResId);
									final String[] titles = resources.getStringArray(titlesResId);
									final String[] descriptions = resources.getStringArray(descriptionsResId);
									final String[] trackTypes = resources.getStringArray(trackTypesResId);
									final Playlist.PlaylistExpander expander = playlistExpander;
									expander.description = inputPlaylist.description;
									expander.imageUrl = inputPlaylist.imageUrl;
									expander.author = inputPlaylist.author;
									expander.category = inputPlaylist.category;
									resultPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
								}
							}
						} 
					}

				// Cancellation during expansion is checked before the result, so a cancelled
				// playlist is never published.
				if (playlistExpander != null && playlistExpander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, inputPlaylistId);
				} else if (resultPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService receives the input playlist, not the expanded result.
					AudioService.onPlaylistExpanded(inputPlaylist);
					
					if (resultPlaylist != null) {
						final Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = resultPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, resultPlaylist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
					// The save runs on the same worker thread after the EXPANDED broadcast, moving
					// status to SAVING and then to SAVED or ERROR_SAVING.
					if (saveExpandedPlaylist) {
						savePlaylist(resultPlaylist, savePlaylistFilename);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, inputPlaylistId);
				}

			}else {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
			}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Saves the shared current playlist; savePlaylist reports ERROR_SAVING when none
				// is loaded or the filename is empty.
				savePlaylist(currentPlaylist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// No need to do anything
			}
		}
	}

	/**
	 * Wraps the playlist in a new loader for writing. Success broadcasts PLAYLIST_SAVED and
	 * returns; a null playlist, a null or empty filename, or an IOException falls through to
	 * ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistLoader = new Playlist.PlaylistLoader(playlist);
			if (playlistLoader != null)
				try {
					playlistLoader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					final Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit() writes synchronously on the worker thread, so getStatus elsewhere sees the new
	 * value as soon as this returns.
	 */
	private void setStatus(final PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences("com.Sample.lagunatalterbaru2018dan2019.Audio464640.PlaylistManager", Context.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The status is read from the field, so setStatus must come first to report the right reason.
	 */
	private void broadcastError(final String filename, final String playlistId) {
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		if (playlistId != null)
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(broadcastIntent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread before the intent is queued, so it reaches a load or
			// expand already running on the worker.
			if (ACTION_CANCEL.equals(action)) {
				// Cancel all tasks in progress
				cancelled = true;
				if (playlistLoader != null)
					playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				if (playlistExpander != null)
					playlistExpander.cancel();
				// Stopping the service leads to onDestroy, which cancels any loader or expander
				// still pending or running.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
