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
 * An {@link IntentService} subclass for loading playlist files.
 * <p/>
 * Starting playlist loading must be requested with an intent carrying the name of the playlist.
 * Once the playlist has been loaded is can be retrieved with {@link #getCurrentPlaylist()}.
 * <p/>
 * Loading status can be queried using {@link #getStatus(android.content.ContextWrapper)}.
 * A successful load will broadcast an intent with the action {@link #ACTION_PLAYLIST_LOADED}.
 * <p/>
 * Cancellation requests are sent to this service as an intent with the action
 * {@link #ACTION_CANCEL}.
 */


public class Audio464642_PlaylistManager extends IntentService
{
	/** Prefix used for action names and the name of the preferences file. */
	private static final String ACTION_PREFIX =
		"com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.";
	
	/** Prefix used for intent extra names. */
	private static final String EXTRA_PREFIX =
		"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.";
	
	/**
	 * Requests handled in onHandleIntent. ACTION_CANCEL is acted on in onStartCommand instead,
	 * because onHandleIntent takes queued intents one at a time and would only reach a cancel
	 * after the current job ends.
	 */
	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	/**
	 * Results are sent with LocalBroadcastManager, so only receivers registered in this process
	 * get them.
	 */
	private static final String ACTION_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	private static final String ACTION_PLAYLIST_NOT_LOADED =
		ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	private static final String ACTION_PLAYLIST_EXPANDED =
		ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	private static final String ACTION_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	private static final String ACTION_ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
	/**
	 * Read in onHandleIntent with a default of one day when absent. A value of 0 or less turns the
	 * age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLSECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCR_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	
	/** Preferences key under which the status is stored. */
	private static final String STATUS = "STATUS";
	
	/** Default maximum playlist age (one day). */
	private static final long MAX_PLAYLIST_MILLISECS = 86400000L;
	
	/**
	 * Returns the action prefix.
	 * @return The prefix used for action constants.
	 */
	public static String getActionPrefix() { return ACTION_PREFIX; }
	
	/**
	 * Returns the current playlist.
	 * @return The playlist currently held, or null if there is none.
	 */
	static Playlist getCurrentPlaylist() { return currentPlaylist; }
	
	/**
	 * Returns whether this intent service is currently loading or expanding a playlist.
	 * @param cw Application context instance.
	 * @return True if still loading or expanding a playlist; otherwise false.
	 */
	static boolean isLoading(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING); }
	
	/**
	 * Returns whether this IntentService is currently saving or expanding a playlist.
	 * @param cw Application context instance.
	 * @return True if still saving or expanding; otherwise false.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		PlaylistStatus status = getStatus(cw);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING); }
	
	/**
	 * Returns whether this intent service is currently expanding a playlist.
	 * @param cw Application context instance.
	 * @return True if still expanding; otherwise false.
	 */
	static boolean isExpanding(ContextWrapper cw) { return getStatus(cw) == PlaylistStatus.EXPANDING; }
	
	/**
	 * Returns the status of the {@link Audio464642_PlaylistManager} IntentService.
	 * @param cw Application context instance.
	 * @return PlaylistStatus value. {@link PlaylistStatus#UNKNOWN} if service hasn't been run yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper cw) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// The file name is the prefix without its trailing dot, and it must match setStatus. Mode
		// 0 is MODE_PRIVATE.
		SharedPreferences prefs =
			cw.getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), 0);
		if (prefs != null && prefs.contains(STATUS))
		{
			// valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
			// constant, so renaming a constant breaks reading a value stored under the old name.
			status = PlaylistStatus.valueOf(prefs.getString(STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	/**
	 * Sets the current playlist.
	 * @param p Playlist to use.
	 */
	static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }
	
	/**
	 * Creates an Intent that can be used in a call to
	 * {@link android.content.Context#startService(android.content.Intent)} to load a playlist file.
	 * @param context App context which should usually be the calling activity.
	 * @param filename Name of the playlist file to load.
	 * @return Intent for use with Context.startService.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent intent = new Intent(ACTION_LOAD, null, context, Audio464642_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		// An explicit 0 disables the staleness check. Without this extra the one-day default would
		// apply.
		intent.putExtra(EXTRA_MAX_AGE_MILLSECS, 0L);
		
		return intent;
	}
	
	/**
	 * Saves the playlist to a file.
	 * @param playlist Playlist to be saved.
	 * @param filename The filename to use.
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// broadcastError reads the status field, so setStatus must run before it.
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null)
			{
				try
				{
					loader.save(this, filename);
					
					// SAVED is set and broadcast only when save returned without an IOException.
					setStatus(PlaylistStatus.SAVED);
					
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(EXTRA_FILENAME, filename);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Saves the playlist status in SharedPreferences so the single IntentService instance
	 * can be kept updated on its status.
	 * @param newStatus New PlaylistStatus value.
	 */
	private void setStatus(PlaylistStatus newStatus)
	{
		// The field is set first so broadcastError sees the new value even when preferences are
		// unavailable. commit writes synchronously, so the stored status is current before the
		// next step.
		status = newStatus;
		
		SharedPreferences prefs =
			getSharedPreferences(ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1), 0);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(STATUS, newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Broadcasts an intent containing the filename and a status value, to indicate a problem
	 * in the previous attempt to process a playlist. A playlist ID may be passed instead of a
	 * filename, in cases where the playlist with that ID was not actually loaded.
	 * @param filename The name of the playlist file, or null.
	 * @param playlistID The ID of the playlist, or null.
	 */
	private void broadcastError(String filename, String playlistID)
	{
		Intent intent = new Intent();
		intent.setAction(ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS,
			status.name());
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		if (playlistID != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistID);
		broadcastManager.sendBroadcast(intent);
	}
	
	/**
	 * Loads the specified playlist.
	 * @param filename Filename of the playlist to load.
	 * @param maxAgeMillisecs Maximum number of milliseconds with respect to the playlist's timestamp,
	 * 		  that it is to be considered valid, or 0 if this is not to be checked.
	 * @return Reference to the loaded playlist.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs)
	{
		Playlist playlist = null;
		
		loader = new Playlist.PlaylistLoader();
		if (loader != null)
		{
			try
			{
				//Load the playlist
				long now = System.currentTimeMillis();
				// The time is read before loading so that time spent loading does not add to the
				// playlist's age.
				loader.load(this, filename);
				
				// On cancel or a failure without an exception, playlist stays null and the status
				// is left as the caller set it.
				if (!loader.isCancelled() && !loader.hasFailed())
				{
					//Check how recent the playlist is.
					long delta = now - loader.timestamp;
					// Example: with maxAge 86400000 and a timestamp 90000000 ms before now, delta
					// exceeds maxAge and the playlist is STALE. A timestamp in the future gives a
					// negative delta and is also STALE.
					if (maxAgeMillisecs > 0 && (delta < 0 || delta > maxAgeMillisecs))
					{
						setStatus(PlaylistStatus.STALE);
						playlist = null;
					}
					else
					{
						playlist = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				playlist = null;
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/** Embedded loader used for loading playlists. */
	private volatile Playlist.PlaylistLoader loader;
	
	/** Reference to the broadcast manager.*/
	private LocalBroadcastManager broadcastManager;
	
	/**
	 * The name passed to super names the worker thread.
	 */
	public Audio464642_PlaylistManager() { super("Audio464642_PlaylistManager"); }
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		// Set before any intent is handled, so the send calls in the handlers have a manager.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy()
	{
		//The IntentService is being stopped. If a playlist load is in progress, that has to be
		//cancelled gracefully, but playlist save operations must not be interrupted.
		//To be on the safe side, any expand process will be cancelled.
		if (status != PlaylistStatus.SAVING)
		{
			// A save in progress is never cancelled here. A load is only marked cancelled while
			// pending or running.
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		// The expander is cancelled whatever the status is.
		if (expander != null && (expander.isPending() || expander.isRunning()))
			expander.cancel();
		
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				// LOADING is set before the filename is checked, so isLoading reports true from
				// the start of the request.
				setStatus(PlaylistStatus.LOADING);
				
				final String filename =
					intent.getStringExtra(EXTRA_FILENAME);
				final long maxAge =
					intent.getLongExtra(
						EXTRA_MAX_AGE_MILLSECS, MAX_PLAYLIST_MILLISECS);
				
				if (filename != null && !"".equals(filename))
				{
					Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked before the result, so a playlist that finishes
					// loading as a cancel arrives is dropped and currentPlaylist is left
					// unchanged.
					if (cancelled || (loader != null && loader.isCancelled()) ||
						(expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is static and is replaced only on a successful load.
							currentPlaylist = playlist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastIntent.putExtra(
								EXTRA_PLAYLIST_ID, playlist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					}
					else
					{
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status lets receivers tell STALE, NOT_FOUND and other outcomes
						// apart.
						broadcastIntent.putExtra(
							EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				
				//Expand the current playlist, if there is one.
				final Playlist p = currentPlaylist;
				if (p != null)
				{
					final String playlistId = p.id;
					// The default 0 is not a valid resource ID, and getStringArray throws
					// Resources.NotFoundException for it, so all four array IDs must be supplied.
					final int filesResId =
						intent.getIntExtra(
							EXTRA_FILES_RES_ID, 0);
					final int titlesResId =
						intent.getIntExtra(
							EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId =
						intent.getIntExtra(
							EXTRA_DESCR_RES_ID, 0);
					final int trackTypesResId =
						intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename =
						intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test. savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding =
						(!"".equals(filename) &&
						 intent.getBooleanExtra(
							EXTRA_SAVE_AFTER_EXPANDING, false));
					
					Playlist expanded = null;
					
					// cancelled is never reset on this instance, so after a cancel every later
					// expand is refused.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, p.id);
						return;
					}
					else if (p != null)
					{
						Resources rs = getResources();
						if (rs != null)
						{
							expander = new Playlist.PlaylistExpander(p.id, p.name);
							if (expander != null)
							{
								String[] fileNames = rs.getStringArray(filesResId);
								String[] titles = rs.getStringArray(titlesResId);
								String[] descriptions = rs.getStringArray(descriptionsResId);
								String[] trackTypes = rs.getStringArray(trackTypesResId);
								
								//Make sure expander has all the required inputs.
								expander.description = p.description;
								expander.imageUrl = p.imageUrl;
								expander.author = p.author;
								expander.link = p.link;
								
								expanded = expander.addTracks(fileNames, titles, descriptions, trackTypes)
									.build();
							}
						}
					}
					
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (expanded != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the original playlist, before currentPlaylist is
						// replaced by the expanded one.
						AudioService.onPlaylistExpanded(p);
						
						if (expanded != null)
						{
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = expanded;
							broadcastIntent.putExtra(
								EXTRA_PLAYLIST_ID, expanded.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						// The save runs after the EXPANDED broadcast. The status then moves
						// through SAVING to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) savePlaylist(expanded, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					// With no current playlist, the error carries neither a filename nor an ID.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// This saves the static current playlist, which after an expand is the expanded
				// one.
				savePlaylist(
					currentPlaylist,
					intent.getStringExtra(EXTRA_FILENAME));
			}
			else if (ACTION_CANCEL.equals(action))
			{
				//Cancellation is handled in onStartCommand.
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// This runs on the main thread while onHandleIntent may be busy, so the running loader and
		// expander are flagged here.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction()))
		{
			cancelled = true;
			
			if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			if (expander != null) expander.cancel();
			
			// stopSelf without a start ID stops the service even with intents still queued, so
			// pending requests are dropped.
			stopSelf();
		}
		
		// The super call still queues the intent, and onHandleIntent ignores ACTION_CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
	
	/** Set once cancellation has been requested. */
	private volatile boolean cancelled;
	
	/** Reference to the playlist held by this service. */
	private static Playlist currentPlaylist;
	
	/** Embedded expander used for expanding playlists. */
	private volatile Playlist.PlaylistExpander expander;
	
	/** Current loading status. */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
}
