/*
 * A background IntentService handles playlist load, expand, save and cancel requests, running
 * queued intents one at a time on a worker thread. Cancel requests are caught earlier in
 * onStartCommand on the main thread, so they can flag work that is already running. Load reads a
 * file through a Playlist.PlaylistLoader, accepts it only if it is young enough, and stores it in
 * the static currentPlaylist. Expand rebuilds currentPlaylist with tracks from four string-array
 * resources and can then save it, while save writes currentPlaylist to a file. Each stage records
 * a PlaylistStatus in a field and in private SharedPreferences for the static query helpers, and
 * results go out as local broadcasts.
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
 * An IntentService to load, expand, and save playlists.
 * 
 * After loading or expanding a playlist, this service broadcasts an Intent with
 * action ACTION_PLAYLIST_LOADED_BROADCAST or ACTION_PLAYLIST_EXPANDED_BROADCAST
 * respectively, if the playlist is successfully loaded or expanded. The intent will contain the
 * extra EXTRA_PLAYLIST_ID, which is the id of the loaded/expanded playlist.
 * If a playlist could not be loaded, the service broadcasts an Intent with action
 * ACTION_PLAYLIST_NOT_LOADED_BROADCAST.
 *
 * When the playlist is successfully saved, the service broadcasts an Intent with
 * action ACTION_PLAYLIST_SAVED_BROADCAST, which contains the extra EXTRA_FILENAME.
 *
 * If an error occurs, the service broadcasts an Intent with action
 * ACTION_ERROR_BROADCAST. The Intent will contain the extra EXTRA_STATUS, which is one of the
 * enumerated values in PlaylistStatus. It may also contain EXTRA_PLAYLIST_ID or
 * EXTRA_FILENAME, depending on the preceding action.
 *
 * Currently, this service provides no way to query playlist expansion
 * progress.
 *
 * This service uses a static variable to save the current/last-loaded or 
 * expanded playlist, which is accessible by calling getCurrentPlaylist().
 *
 */
public class Audio464654_PlaylistManager extends IntentService {

	/**
	 * Kept in a field so onStartCommand and onDestroy, running off the worker thread, can mark an
	 * in-progress load or save as cancelled; volatile makes that write visible to the worker.
	 */
	private volatile Playlist.PlaylistLoader loader;

	/**
	 * Kept in a field for the same reason as loader, so a cancel request can stop an expansion
	 * while addTracks is running.
	 */
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Set only by a cancel request in onStartCommand; load and expand check it to report a
	 * cancelled status instead of a result.
	 */
	private volatile boolean cancelled = false;
	
	/**
	 * Mirrors the value last stored by setStatus; error and not-loaded broadcasts read it, and
	 * onDestroy uses it to leave a running save alone.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Static, so it outlives each service instance; a successful load or expand replaces it, and
	 * expand and save read it.
	 */
	private static Playlist currentPlaylist;

	private LocalBroadcastManager broadcastManager;

	/**
	 * PKG prefixes the action strings and also names the preferences file, while EXTRA_PKG
	 * prefixes the extras.
	 */
	private static final String PKG = "com.example.lagunatalterbaru2018dan2019.Audio464654.PlaylistManager";
	private static final String EXTRA_PKG = "com.example.lagunatalterbaru2018dan2019.PlaylistManager";

	public static final String ACTION_LOAD = PKG + ".action.LOAD";
	public static final String ACTION_SAVE = PKG + ".action.SAVE";
	public static final String ACTION_EXPAND = PKG + ".action.EXPAND";
	public static final String ACTION_CANCEL = PKG + ".action.CANCEL";
	public static final String ACTION_ERROR_BROADCAST = PKG + ".broadcast.ERROR";
	public static final String ACTION_PLAYLIST_LOADED_BROADCAST = PKG + ".broadcast.PLAYLIST_LOADED";
	public static final String ACTION_PLAYLIST_EXPANDED_BROADCAST = PKG + ".broadcast.PLAYLIST_EXPANDED";
	public static final String ACTION_PLAYLIST_NOT_LOADED_BROADCAST = PKG + ".broadcast.PLAYLIST_NOT_LOADED";
	public static final String ACTION_PLAYLIST_SAVED_BROADCAST = PKG + ".broadcast.PLAYLIST_SAVED";

	public static final String EXTRA_FILES_RES_ID = EXTRA_PKG + ".extra.FILES_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PKG + ".extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PKG + ".extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = EXTRA_PKG + ".extra.TITLES_RES_ID";
	public static final String EXTRA_FILENAME = EXTRA_PKG + ".extra.FILENAME";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PKG + ".extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PKG + ".extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = EXTRA_PKG + ".extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = EXTRA_PKG + ".extra.PLAYLIST_ID";

	private static final String PREFS_PLAYLIST_MGR = PKG;
	private static final String STATUS = "STATUS";

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * A maximum age of 0 makes loadPlaylist accept a file of any age; without this extra,
	 * onHandleIntent would apply a one-day limit.
	 */
	static Intent createLoadIntent(Context context, String filename) {

		Intent intent = new Intent(ACTION_LOAD, null, context, Audio464654_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
		return intent;
	}

	/**
	 * Falls back to UNKNOWN when the key is absent; valueOf throws IllegalArgumentException for a
	 * stored name that is not a PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(PREFS_PLAYLIST_MGR, Context.MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS)) {
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	/**
	 * The prefix shared by every action string, with a trailing dot.
	 */
	public static String getNamespace() {

		return PKG + ".";
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {

		Audio464654_PlaylistManager.currentPlaylist = currentPlaylist;
		
	}

	static boolean isExpanding(ContextWrapper context) {
		
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * The name given to the IntentService worker thread.
	 */
	public Audio464654_PlaylistManager() {

		super("Audio464654_PlaylistManager");
		
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
		// Created before any intent is handled, because every result and error broadcast goes
		// through it.
		this.broadcastManager = LocalBroadcastManager.getInstance(this);

	}
	
	@Override
	public void onDestroy() {
		
		// savePlaylist reuses the loader field, so the loader is cancelled only when no save is in
		// progress; an expander is cancelled in every state.
		if (this.status != PlaylistStatus.SAVING) {
			if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
				this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if (this.expander != null && (this.expander.isRunning() || this.expander.isPending())) {
			this.expander.cancel();
		}
		super.onDestroy();

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {

			final String action = intent.getAction();
			Playlist playlist = null;

			if (ACTION_LOAD.equals(action)) {

				setStatus(PlaylistStatus.LOADING);

				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default limit when no extra is given is 1000 * 60 * 60 * 24 = 86,400,000 ms,
				// one day.
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
				if (filename != null && !"".equals(filename)) {

					playlist = loadPlaylist(filename, maxAge);
					
					// Cancellation is checked before the result, so a cancel wins even when
					// loadPlaylist returned a playlist.
					if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
	
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
						
					} else if (playlist != null) {

						if (playlist != null) {

							Intent notifyIntent = new Intent();
							notifyIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before sending, so receivers calling getCurrentPlaylist see
							// the new playlist.
							currentPlaylist = playlist;
							notifyIntent.putExtra(EXTRA_FILENAME, filename);
							notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(notifyIntent);
							
						}
						
					} else {
						
						// The status sent here is whatever loadPlaylist left, such as STALE,
						// NOT_FOUND or ERROR_LOADING, or still LOADING when the loader reported
						// failure without throwing.
						Intent notifyIntent = new Intent();
						notifyIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADCAST);
						notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
						notifyIntent.putExtra(EXTRA_STATUS, this.status.name());
						notifyIntent.putExtra(EXTRA_FILENAME, filename);
						this.broadcastManager.sendBroadcast(notifyIntent);

					}

				} else {

					// Reached when the filename extra is missing or empty.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);

				}

			} else if (ACTION_EXPAND.equals(action)) {

				setStatus(PlaylistStatus.EXPANDING);

				// Expansion starts from the playlist set by an earlier load or expand.
				playlist = currentPlaylist;
				if (playlist != null) {

					final Playlist originalPlaylist = playlist;
					String playlistId = playlist.id;
					// All four ids must be supplied; getStringArray throws
					// Resources.NotFoundException for an id with no resource, such as the default
					// 0.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A missing filename still passes this test, and savePlaylist then rejects it
					// with ERROR_SAVING and an error broadcast.
					final boolean isSaveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					if (this.cancelled) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist != null ? playlist.id : null);
						return;

					} else if (playlist != null) {

						Resources resources = getResources();
						if (resources != null) {
							
							this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
							if (this.expander != null) {
		
								String[] fileNames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);
		
								this.expander.author = playlist.author;
								this.expander.copyright = playlist.copyright;
								this.expander.description = playlist.description;
								this.expander.imageUrl = playlist.imageUrl;
		
								playlist = this.expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
								
							} else {
								playlist = null;
							}
						} else {
							playlist = null;
						}
						
					}

					// Checked after building, since a cancel from onStartCommand can arrive while
					// addTracks runs.
					if (this.expander != null && this.expander.isCancelled()) {

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);

					} else if (playlist != null) {

						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the playlist as it was before expansion, not the
						// rebuilt one.
						AudioService.onPlaylistExpanded(originalPlaylist);

						if (playlist != null) {

							Intent notifyIntent = new Intent();
							notifyIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
							notifyIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							notifyIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
							this.broadcastManager.sendBroadcast(notifyIntent);
							
						}

						// Saving runs after the expanded broadcast, so receivers see EXPANDED
						// before the status moves to SAVING and SAVED or ERROR_SAVING.
						if (isSaveAfterExpanding) {

							savePlaylist(playlist, filename);

						}

					} else {

						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);

					}

				} else {

					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);

				}

			} else if (ACTION_SAVE.equals(action)) {

				setStatus(PlaylistStatus.SAVING);
				// Saves whatever currentPlaylist holds; if it is null, savePlaylist sets
				// ERROR_SAVING and broadcasts an error.
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

			} else if (ACTION_CANCEL.equals(action)) {

				// Cancelling is handled in onStartCommand.

			}

		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
			String action = intent.getAction();
			// onHandleIntent runs intents one at a time, so a cancel handled there would run only
			// after the work it meant to stop; flagging here reaches the running job, and stopSelf
			// leads to onDestroy. The intent is still queued by super.onStartCommand, where
			// onHandleIntent ignores it.
			if (ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.loader != null) {
					this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (this.expander != null) {
					this.expander.cancel();
				}
				this.stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);

	}

	private Playlist loadPlaylist(String filename, long maxAge) {
		
		Playlist playlist = null;
		this.loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {

			try {

				// The time is taken before loading, so the age covers the file's timestamp, not
				// the load time. For example, now = 5,000,000 and timestamp = 1,000,000 give an
				// age of 4,000,000 ms: FRESH under the one-day limit, STALE under a limit of
				// 3,600,000.
				long now = System.currentTimeMillis();
				this.loader.load(this, filename);
				if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
					long age = now - this.loader.timestamp;
					// A non-positive maximum age accepts a playlist of any age.
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = this.loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}

			} catch (FileNotFoundException e) {
				// A missing file is reported as NOT_FOUND, separate from other I/O errors.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}

		}

		return playlist;
		
	}

	/**
	 * On success it sets SAVED, broadcasts the filename and returns early. A null playlist, an
	 * empty filename or an IOException falls through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		boolean success = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);
			// Stored in the loader field while status is SAVING, which is how onDestroy knows not
			// to cancel it.
			this.loader = new Playlist.PlaylistLoader(playlist);
			if (this.loader != null) {
				try {
					this.loader.save(this, filename);
					success = true;
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					this.broadcastManager.sendBroadcast(intent);
					return;
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				return;
			}
			
		}
		
		if (!success) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}

	}
	
	/**
	 * Always carries the current status name; the filename and playlist id are added only when not
	 * null, so receivers must allow for either being absent.
	 */
	private void broadcastError(String filename, String playlistId) {
		
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, this.status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		this.broadcastManager.sendBroadcast(intent);

	}

	/**
	 * The field is set first so broadcasts built right after use the new value. commit writes
	 * synchronously, so a getStatus call from another component afterwards reads the same status.
	 */
	private void setStatus(PlaylistStatus status) {
		
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREFS_PLAYLIST_MGR, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS, status.name());
				editor.commit();				
			}
		}

	}

}
