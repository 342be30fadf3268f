package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * <p>An <code>IntentService</code> subclass for handling core asynchronous request
 * tasks in the background, namely:</p>
 * <ol>
 * <li>Loading playlists: {@link #ACTION_LOAD}.</li>
 * <li>Expanding playlists: {@link #ACTION_EXPAND}.</li>
 * <li>Saving playlists: {@link #ACTION_SAVE}.</li>
 * <li>Cancelling in-flight tasks: {@link #ACTION_CANCEL}.</li>
 * </ol>
 * <p>Results are sent as local broadcasts (see, for example: {@link #ACTION_PLAYLIST_LOADED},
 * {@link #ACTION_PLAYLIST_NOT_LOADED}).</p>
 * <p>The status of the latest load, expansion, or save operation is persisted via shared
 * preferences.&nbsp; Clients may query it via {@link #readStatus(ContextWrapper)}.</p>
 * @see PlaylistStatus
 */
public class Audio464647_PlaylistManager extends IntentService {
	/**
	 * <p>Indicates an action to be taken by this intent service.</p>
	 */
	public static final String
			ACTION_LOAD = "com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.LOAD",
			ACTION_EXPAND = "com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.EXPAND",
			ACTION_SAVE = "com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.SAVE",
			ACTION_CANCEL = "com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.action.CANCEL";
	/**
	 * <p>Indicates the filename of the playlist to be loaded or saved with
	 * an intent extra.</p>
	 */
	public static final String EXTRA_FILENAME =
			"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME";
	/**
	 * <p>Indicates the maximum age, in milliseconds, of a playlist than can
	 * be loaded.</p>
	 */
	public static final String
			EXTRA_MAX_AGE_MILLISECS =
					"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	/**
	 * <p>Indicates the default number of milliseconds (86.4M, 1 day) before
	 * loaded playlists are considered to be too old.</p>
	 */
	public static final long DEFAULT_MAX_AGE_MILLISECS = 1000L * 60 * 60 * 24;
	/**
	 * <p>Indicates whether the expanded playlist should be saved right after an
	 * expansion via {@link #ACTION_EXPAND}.</p>
	 */
	public static final String
			EXTRA_SAVE_AFTER_EXPANDING =
			"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * <p>Indicates the resource id of the resource that resolves to a set of track
	 * files via {@link #ACTION_EXPAND}.</p>
	 */
	public static final String
			EXTRA_FILES_RES_ID =
			"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID";
	/**
	 * <p>Indicates the resource id of the resource that represents/resolves-to a set of track
	 * titles via {@link #ACTION_EXPAND}.</p>
	 */
	public static final String
			EXTRA_TITLES_RES_ID =
			"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID";
	/**
	 * <p>Indicates the resource id of the resource that represents/resolves-to a set of track
	 * descriptions via {@link #ACTION_EXPAND}.</p>
	 */
	public static final String
			EXTRA_DESCRIPTIONS_RES_ID =
			"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	/**
	 * <p>Indicates the resource id of the resource that represents/resolves-to a set of track
	 * types via {@link #ACTION_EXPAND}.</p>
	 */
	public static final String
			EXTRA_TRACK_TYPES_RES_ID =
			"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * <p>An action broadcast by {@link Audio464647_PlaylistManager} indicating a request to
	 * load a playlist has succeeded.</p>
	 */
	public static final String
			ACTION_PLAYLIST_LOADED =
					"com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_LOADED";
	/**
	 * <p>An action broadcast by {@link Audio464647_PlaylistManager} indicating a playlist
	 * was not loaded.</p>
	 */
	public static final String
			ACTION_PLAYLIST_NOT_LOADED =
					"com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * <p>An action broadcast by {@link Audio464647_PlaylistManager} indicating a request to
	 * expand a playlist has succeeded.</p>
	 */
	public static final String
			ACTION_PLAYLIST_EXPANDED =
					"com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	/**
	 * <p>An action broadcast by {@link Audio464647_PlaylistManager} indicating a request to
	 * save a playlist has succeeded.</p>
	 */
	public static final String
			ACTION_PLAYLIST_SAVED =
					"com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.PLAYLIST_SAVED";
	/**
	 * <p>An action broadcast by {@link Audio464647_PlaylistManager} indicating a request to
	 * load, expand, or save a playlist has failed, indicating any available details like filename
	 * via intent extras (for example, {@link Audio464647_PlaylistManager#EXTRA_FILENAME}).&nbsp;
	 * Also, a {@link #EXTRA_STATUS} extra indicates the last known {@link PlaylistStatus} recorded
	 * by the service.</p>
	 */
	public static final String
			ACTION_ERROR =
					"com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.broadcast.ERROR";
	/**
	 * <p>Indicates the status of any ongoing or recently completed load, expand, or save
	 * operation, and is added as an extra for {@link #ACTION_ERROR} and
	 * {@link #ACTION_PLAYLIST_NOT_LOADED} broadcast events.</p>
	 */
	public static final String
			EXTRA_STATUS =
					"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS";
	/**
	 * <p>Indicates the id of the {@link Playlist} returned or being worked on by load, expansion,
	 * or save requests, for use with our various broadcast events.</p>
	 */
	public static final String
			EXTRA_PLAYLIST_ID =
					"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID";
	/**
	 * <p>Holds the latest loaded or expanded playlist.</p>
	 */
	private static Playlist currentPlaylist;
	/**
	 * <p>Retrieves the most recent playlist instance returned by
	 * a {@link #ACTION_LOAD} or {@link #ACTION_EXPAND} operation; may
	 * be <em>null</em> if none was set.</p>
	 * @return most recent loaded or expanded playlist
	 */
	static Playlist getCurrentPlaylist() {
		// Static, so the value outlives any one service instance and is shared by every caller in
		// the process. It stays null until a load or expand succeeds or the setter runs.
		return currentPlaylist;
	}
	/**
	 * <p>Sets the current playlist.</p>
	 * @param playlist new value of current playlist
	 */
	static void setCurrentPlaylist(final Playlist playlist) {
		// Replaces the playlist that a following ACTION_EXPAND or ACTION_SAVE request will work
		// on.
		Audio464647_PlaylistManager.currentPlaylist = playlist;
	}
	/**
	 * <p>LBM for sending local broadcast indications on load/expand/save events.</p>
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;
	/**
	 * <p>Latest playlist status, also persisted in a shared preferences object.</p>
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * <p>Encapsulates playlist load and save operations.</p>
	 */
	private volatile Playlist.PlaylistLoader loader;
	/**
	 * <p>Encapsulates playlist expansion operations.</p>
	 */
	private volatile Playlist.PlaylistExpander expander;
	/**
	 * <p>Indicates whether cancellation has been requested.</p>
	 * @see #onStartCommand(android.content.Intent, int, int)
	 */
	private volatile boolean cancelled;
	/**
	 * <p>Retrieves the persisted playlist status.</p>
	 * @param context context used to obtain the shared preferences object
	 * @return playlist status if set, or {@link PlaylistStatus#UNKNOWN}
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {
		// Returned as is when nothing has been stored yet.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Pick up the preferences, including the status element
		SharedPreferences sharedPref = context.getSharedPreferences(
				"com.Exampledev.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager", Context.MODE_PRIVATE);
		// Check we found the sharedPref, and a status is present
		if (sharedPref != null && sharedPref.contains("STATUS")) {
			// The stored name must match a PlaylistStatus constant, because Enum.valueOf throws
			// IllegalArgumentException for any other string.
			status = PlaylistStatus.valueOf(sharedPref.getString(
					"STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	/**
	 * <p>Returns true if and only if the current status is showing
	 * {@link PlaylistStatus#EXPANDING}.</p>
	 * @param context owning context, such as activity or fragment
	 * @return true iff status indicates expanding
	 */
	static boolean isExpanding(final ContextWrapper context) {
		// Reads the persisted status rather than the service field, so callers need no service
		// instance.
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	/**
	 * <p>Returns true if and only if the current status is showing
	 * {@link PlaylistStatus#LOADING} or {@link PlaylistStatus#EXPANDING}.</p>
	 * @param context owning context, such as activity or fragment
	 * @return true iff status indicates loading or expanding
	 */
	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * <p>Returns true if and only if the current status is showing
	 * {@link PlaylistStatus#SAVING} or {@link PlaylistStatus#EXPANDING}.</p>
	 * @param context owning context, such as activity or fragment
	 * @return true iff status indicates saving or expanding
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	/**
	 * <p>Default constructor; just needs a working name for the
	 * worker thread.</p>
	 */
	public Audio464647_PlaylistManager() {
		// Name the worker thread
		super("Audio464647_PlaylistManager");
	}
	/**
	 * <p>Creates a load service intent for the specified file, with no maximum age.</p>
	 * @param context creation context
	 * @param filename of the playlist to be loaded
	 * @return intent object
	 */
	static Intent createLoadIntent(final Context context, final String filename) {
		// Create an intent
		final Intent loadIntent = new Intent(
				Audio464647_PlaylistManager.ACTION_LOAD,
				null,
				context,
				Audio464647_PlaylistManager.class
		);
		// Add extras
		loadIntent.putExtra(Audio464647_PlaylistManager.EXTRA_FILENAME, filename);
		// Zero disables the age check in loadPlaylist. An intent without this extra instead gets
		// DEFAULT_MAX_AGE_MILLISECS (one day) in onHandleIntent.
		loadIntent.putExtra(Audio464647_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
	/**
	 * <p>Returns the prefix shared by the actions of this service.</p>
	 * @return action prefix
	 */
	public static String getActionPrefix() {
		// Matches the start of every ACTION_ constant, including the broadcast actions. The EXTRA_
		// keys use a different prefix and do not match.
		return "com.example.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager.";
	}
	/**
	 * <p>Encapsulates loading a playlist, setting appropriate
	 * status codes after the action via {@link #writeStatus(PlaylistStatus)}.</p>
	 * @param filename of the playlist to be loaded
	 * @param maxAgeMilliSecs maximum age of the loaded data, or zero for no limit
	 * @return playlist if loaded, or <em>null</em> if not loaded
	 * @see #writeStatus(PlaylistStatus)
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMilliSecs) {
		// Create a loader
		Playlist playlist = null;
		// Kept in the field so onStartCommand and onDestroy can flag this read as cancelled from
		// the main thread.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			PlaylistStatus errorLoadingStatus = PlaylistStatus.ERROR_LOADING;
			try {
				// Load the playlist
				final long currentTimestamp = System.currentTimeMillis();
				loader.load(this, filename);
				// If not cancelled or failed, verify age
				if (!loader.isCancelled() && !loader.hasFailed()) {
					// Compute age of the raw data
					long lastModified = loader.timestamp;
					// Age is measured from a time taken before the read started, so a slow read
					// does not add to it. With the one-day limit of 86,400,000 ms, a lastModified
					// 90,000,000 ms earlier gives STALE. A negative age, meaning a file time in
					// the future, is also STALE when a limit is set. Zero or less skips the check.
					final long currentAgeMilliSecs = currentTimestamp - lastModified;
					// Fail to load if max age specified and age out of bounds
					if (maxAgeMilliSecs > 0 && (currentAgeMilliSecs < 0 || currentAgeMilliSecs > maxAgeMilliSecs)) {
						// Save the load status
						writeStatus(PlaylistStatus.STALE);
					} else {
						// Build the playlist from the loaded data
						playlist = loader.createPlaylist(this);
						// Save the loading status
						writeStatus(PlaylistStatus.FRESH);
						// Runs only for a FRESH playlist, and before onHandleIntent sends the
						// loaded broadcast.
						AudioService.onPlaylistLoaded(playlist);
					}
				}
				// This is the normal exit, which writes no error status. If the loader reports
				// cancelled or failed, nothing is written here, so LOADING stays stored.
				return playlist;
			} catch (FileNotFoundException fileNotFoundException) {
				// A missing file is reported as NOT_FOUND. Any other IOException keeps
				// ERROR_LOADING.
				errorLoadingStatus = PlaylistStatus.NOT_FOUND;
			} catch (IOException ioException) {
				ioException.printStackTrace();
			}
			// Save the load status
			writeStatus(errorLoadingStatus);
		}
		return playlist;
	}
	/**
	 * <p>Performs the actual save operation, facilitating
	 * reuse regardless of the source event.</p>
	 * @param playlist previously loaded, saved, or expanded playlist
	 * @param filename target filename
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		// Store a status update
		if (playlist != null && filename != null && !"".equals(filename)) {
			// SAVING is written before the write begins. onDestroy reads this status and leaves
			// the loader alone while it is set.
			writeStatus(PlaylistStatus.SAVING);
			// Replaces any loader left from a load, so a later cancel acts on this save's loader.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}
			try {
				// Save the playlist
				loader.save(this, filename);
				// Save a status update
				writeStatus(PlaylistStatus.SAVED);
				// Pack up and send the saved event via LBM
				Intent savedIntent = new Intent();
				savedIntent.setAction(Audio464647_PlaylistManager.ACTION_PLAYLIST_SAVED);
				savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
				savedIntent.putExtra(Audio464647_PlaylistManager.EXTRA_FILENAME, filename);
				// The saved broadcast carries the filename only, with no playlist id.
				broadcastManager.sendBroadcast(savedIntent);
				// Get outta here
				return;
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
		// Something went awry
		writeStatus(PlaylistStatus.ERROR_SAVING);
		// broadcastError reads the status field, so ERROR_SAVING has to be written first. This
		// path is reached for a null playlist, a null or empty filename, or an IOException from
		// the write.
		broadcastError(filename, null);
	}
	/**
	 * <p>Saves a tidbit of information containing the status code of any playlist operation.</p>
	 * @param status status code to be persisted to the preferences object
	 */
	private void writeStatus(final PlaylistStatus status) {
		// Update our field to make visible to other threads
		this.status = status;
		// Obtain sharedPref object
		SharedPreferences sharedPref = this.getSharedPreferences(
				"com.Exampledev.lagunatalterbaru2018dan2019.Audio464647.PlaylistManager", Context.MODE_PRIVATE);
		// Edit the preferences
		if (sharedPref != null) {
			SharedPreferences.Editor prefEditor = sharedPref.edit();
			if (prefEditor != null) {
				// Save the status
				prefEditor.putString("STATUS", status.name());
				// commit() writes synchronously on this worker thread, so the stored status is in
				// place before any broadcast that follows.
				prefEditor.commit();
			}
		}
	}
	/**
	 * <p>Broadcasts an error event via LBM, containing the status of
	 * the most recent playlist operation.</p>
	 * @param filename of the playlist to be loaded or saved
	 * @param playlistId previously loaded or generated playlist id
	 */
	private void broadcastError(final String filename, final String playlistId) {
		// The action plus common arguments
		Intent errorIntent = new Intent();
		errorIntent.setAction(Audio464647_PlaylistManager.ACTION_ERROR);
		errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// Takes the current status field, so every caller writes its failure status before
		// calling.
		errorIntent.putExtra(Audio464647_PlaylistManager.EXTRA_STATUS, status.name());
		// Filename and/or id of the playlist
		if (filename != null) {
			errorIntent.putExtra(Audio464647_PlaylistManager.EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			errorIntent.putExtra(Audio464647_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
		}
		// Send it off
		broadcastManager.sendBroadcast(errorIntent);
	}
	/*
	 * @see android.app.IntentService#onCreate()
	 */
	@Override
	public void onCreate() {
		// super.onCreate starts the worker thread. The broadcast manager is assigned before any
		// queued intent reaches onHandleIntent.
		super.onCreate();
		// Kick off local broadcast manager
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
	}
	/*
	 * @see android.app.IntentService#onDestroy()
	 */
	@Override
	public void onDestroy() {
		// Send the cancellation signal if not currently saving
		if (!(status == PlaylistStatus.SAVING) && loader != null && (loader.isPending() || loader.isRunning())) {
			// While the status is SAVING the loader is not cancelled. The expander below is
			// cancelled whatever the status.
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		// Same thing for expanding
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		// Called last, after the cancel flags are set on the loader and the expander.
		super.onDestroy();
	}
	/*
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent != null) {
			// Pick up the action to be performed
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// Save a load status update
				writeStatus(PlaylistStatus.LOADING);
				// Delegate to handle the full playlist load operation, including
				// writing intermediate status, etc.
				final String filename = intent.getStringExtra(Audio464647_PlaylistManager.EXTRA_FILENAME);
				// Without the extra the limit is one day. createLoadIntent passes 0 to disable it.
				final long maxAgeMilliSecs = intent.getLongExtra(
						Audio464647_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						DEFAULT_MAX_AGE_MILLISECS
				);
				// A null or empty filename skips loading and reports ERROR_LOADING.
				if (filename != null && !"".equals(filename)) {
					final Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
					// Make sure not cancelled before sending broadcast events
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
						writeStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null){
						// Send the obtained playlist back via LBM
						if (playlist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(ACTION_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before the broadcast so receivers calling getCurrentPlaylist see
							// this playlist.
							Audio464647_PlaylistManager.currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(localIntent);
						}
					} else {
						// If the playlist was not loaded, send the corresponding event with the status
						// so the application knows not to wait around...
						Intent localIntent = new Intent();
						localIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Carries the status loadPlaylist left behind. That is STALE, NOT_FOUND,
						// ERROR_LOADING, or LOADING when the loader reported failure.
						localIntent.putExtra(EXTRA_STATUS, status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(localIntent);
					}
				} else {
					writeStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				// Save an expand status update
				writeStatus(PlaylistStatus.EXPANDING);
				// Expansion works on the current playlist
				final Playlist playlist = currentPlaylist;
				// Expansion needs a playlist from an earlier load, expand or setCurrentPlaylist
				// call.
				if (playlist == null) {
					writeStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				} else {
					final String playlistId = playlist.id;
					// Holds the playlist for expansion
					Playlist expandedplaylist = null;
					// Only the flag from onStartCommand is checked before building. A cancellation
					// during the build is caught by the expander check below.
					if (cancelled) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else {
						// Use the resources to build up the expanded playlist from
						// the files, titles, etc.
						final Resources resources = this.getResources();
						if (resources != null) {
							// Package the resource request up into a playlist expander
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (this.expander != null) {
								// Get the request resource IDs from extras
								final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
								final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
								final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
								final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
								// Fetch the lists and force an expansion
								String[] files = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
								// Copy settings from the original playlist
								expander.metadata = playlist.metadata;
								expander.extras = playlist.extras;
								expander.options = playlist.options;
								expander.attributes = playlist.attributes;
								// Pick up the expanded playlist or fail
								expandedplaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// A null filename passes the empty-string check. savePlaylist then rejects it
					// and reports ERROR_SAVING.
					final String filename = intent.getStringExtra(Audio464647_PlaylistManager.EXTRA_FILENAME);
					// Pick up flag indicating whether the expanded playlist should be saved automatically
					final boolean saveAfterExpanding = (
							!"".equals(filename) &&
									intent.getBooleanExtra(Audio464647_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)
					);
					// Check whether the expander was cancelled
					if (this.expander != null && this.expander.isCancelled()) {
						writeStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedplaylist != null) {
						// Save an expand status update
						writeStatus(PlaylistStatus.EXPANDED);
						AudioService.onPlaylistExpanded(playlist);
						// Pack up and send the playlist expanded event via LBM
						if (expandedplaylist != null) {
							Intent localIntent = new Intent();
							localIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast so receivers read the expanded
							// playlist through getCurrentPlaylist. A later ACTION_SAVE also uses
							// it.
							Audio464647_PlaylistManager.currentPlaylist = expandedplaylist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, expandedplaylist.id);
							broadcastManager.sendBroadcast(localIntent);
						}
						// Save the expanded playlist if requested
						if (saveAfterExpanding) {
							// Runs after the expanded broadcast. The status moves from EXPANDED to
							// SAVING, then to SAVED or ERROR_SAVING.
							savePlaylist(expandedplaylist, filename);
						}
					} else {
						// Something went awry
						writeStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Save an update
				writeStatus(PlaylistStatus.SAVING);
				// Save the current playlist
				final Playlist playlist = currentPlaylist;
				// Saves whatever is current when this intent is handled, which may be a playlist
				// replaced by an earlier request in the queue.
				final String filename = intent.getStringExtra(Audio464647_PlaylistManager.EXTRA_FILENAME);
				// Delegate the save action to a common method
				savePlaylist(playlist, filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// Nothing to do here
			}
		}
	}
	/*
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		// Stop the service if this is a cancellation request
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// Remember the cancellation
			cancelled = true;
			// Set cancel flag on the current loader task
			if (this.loader != null) {
				// Runs on the main thread, not the worker, so it can flag a read or write still in
				// progress. Unlike onDestroy, this path does not spare a loader that is SAVING.
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			// Cancel the expander
			if (this.expander != null) {
				this.expander.cancel();
			}
			// Then bail
			stopSelf();
		}
		// The cancel intent is still queued, but onHandleIntent does nothing for it. stopSelf()
		// with no start id stops the service, after which onDestroy runs.
		return super.onStartCommand(intent, flags, startId);
	}
}
