/*
 * Loads, expands and saves a playlist on the IntentService worker thread, one intent at a time,
 * and reports each outcome as a local broadcast. Every status change is written to the instance
 * field and to SharedPreferences under "STATUS", so the static helpers such as getStatus and
 * isLoading can read it from any Context without a reference to the service. The playlist being
 * worked on sits in a static field; EXPAND and SAVE act on that field, so a successful LOAD or a
 * setCurrentPlaylist call must come first. CANCEL is caught in onStartCommand on the main thread
 * and sets flags that the worker checks between steps.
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

public class Audio464643_PlaylistManager extends IntentService {

	/**
	 * Volatile because the worker thread writes it while onDestroy and onStartCommand read related
	 * state on the main thread; broadcastError and the NOT_LOADED broadcast send its name, so it
	 * must be set before those calls.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static so the playlist outlives a single service instance and can be read or replaced
	 * through the static accessors.
	 */
	private static Playlist currentPlaylist = null;
	private volatile Playlist.PlaylistLoader loader = null;
	private volatile Playlist.PlaylistExpander expander = null;
	/**
	 * Set only by a CANCEL intent in onStartCommand and never cleared in this class.
	 */
	private volatile boolean cancelled = false;

	private LocalBroadcastManager broadcastManager;
	
	public Audio464643_PlaylistManager() {
		super("Audio464643_PlaylistManager");
	}
	
	/**
	 * A max age of 0 turns off the age check in loadPlaylist, so a file of any age is accepted; an
	 * intent without this extra falls back to one day.
	 */
	static Intent createLoadIntent(Context context, String filePath) {
		Intent intent = new Intent(LOAD, null, context, Audio464643_PlaylistManager.class);
		intent.putExtra(FILENAME, filePath);
		intent.putExtra(MAX_AGE_MILLISECS, 0L);
		return intent;
	}
	
	/**
	 * Returns null on cancellation, failure, a stale file or an exception, and the playlist
	 * otherwise. A cancelled or failed loader returns without changing status, so it stays
	 * LOADING.
	 */
	private Playlist loadPlaylist(String filePath, long maxAgeMillisecs) {
		Playlist playlist = null;

		loader = new Playlist.PlaylistLoader();
		if (this.loader != null) {
			try {
				// Taken before the load so that the age is measured against the time the request
				// began.
				long now = System.currentTimeMillis();
				loader.load(this, filePath);

				if (loader.isCancelled() || loader.hasFailed())
					return playlist;

				// Example: with a max age of 86400000, now = 200000000 and timestamp = 100000000
				// give age 100000000, which is too old, so the result is STALE; a timestamp later
				// than now gives a negative age and is also STALE.
				long age = now - loader.timestamp;
				if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
					setStatus(PlaylistStatus.STALE);
					return null;
				}

				playlist = loader.createPlaylist(this);
				setStatus(PlaylistStatus.FRESH);
				// AudioService is told here, before onHandleIntent stores the playlist in
				// currentPlaylist and sends LOADED.
				AudioService.onPlaylistLoaded(playlist);

			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been stored; a stored string that is not a constant name
	 * makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null && preferences.contains("STATUS"))
			status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}

	/**
	 * EXPANDING counts as loading here, as well as in isSavingOrExpanding.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty path is reported as ERROR_SAVING with an error broadcast
	 * and nothing is written. Otherwise the playlist is wrapped in a new loader stored in the
	 * field, and the SAVING status keeps onDestroy from cancelling that loader.
	 */
	private void savePlaylist(Playlist playlist, String filePath) {
		if (playlist == null || filePath == null || "".equals(filePath)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePath, null);
			return;
		}
		
		setStatus(PlaylistStatus.SAVING);
		
		loader = new Playlist.PlaylistLoader(playlist);
		if (this.loader == null)
			return;

		try {
			loader.save(this, filePath);
			setStatus(PlaylistStatus.SAVED);
			Intent intent = new Intent();
			intent.setAction(SAVED);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(FILENAME, filePath);
			broadcastManager.sendBroadcast(intent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filePath, null);
		}
	}
	
	/**
	 * commit() writes synchronously, so a receiver that calls getStatus after the next broadcast
	 * reads this value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	    
    /**
     * Carries the current status so that receivers can tell which step failed; the file path and
     * playlist id are added only when not null.
     */
    private void broadcastError(String filePath, String playlistId) {
		Intent intent = new Intent();
		intent.setAction(ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(STATUS, status.name());
		if (filePath != null)
			intent.putExtra(FILENAME, filePath);
		if (playlistId != null)
			intent.putExtra(PLAYLIST_ID, playlistId);
		broadcastManager.sendBroadcast(intent);
    }
    
	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	/**
	 * A loader is cancelled only when status is not SAVING, so a save in progress runs to
	 * completion; a pending or running expander is cancelled in every case.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING) {
			if (loader != null && (loader.isPending() || loader.isRunning()))
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if (expander != null)
			if (expander.isPending() || expander.isRunning())
				expander.cancel();
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {
	        
	        final String action = intent.getAction();
	        if (LOAD.equals(action)) {
	        	setStatus(PlaylistStatus.LOADING);
	        	final String filePath = intent.getStringExtra(FILENAME);
	        	// Without the extra, files older than one day are treated as stale.
	        	final long maxAgeInMilliseconds = intent.getLongExtra(MAX_AGE_MILLISECS, ONE_DAY_IN_MILLISECONDS);
	        	
	    		if (filePath == null || "".equals(filePath)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filePath, null);
					return;
	    		}
	    		
	    		Playlist playlist = loadPlaylist(filePath, maxAgeInMilliseconds);
	    		// Checked after the load returns: a CANCEL flag, a cancelled loader or a cancelled
	    		// expander left from an earlier EXPAND all end as CANCELLED_LOADING.
	    		if (cancelled || (loader != null && loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filePath, null);
					return;
	    		}
				if (playlist != null) {
					if (playlist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// Stored before the broadcast so that receivers calling getCurrentPlaylist
						// get the new playlist.
						currentPlaylist = playlist;
						broadcastIntent.putExtra(FILENAME, filePath);
						broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
						broadcastManager.sendBroadcast(broadcastIntent);
					}
				} else {
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(NOT_LOADED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// The status here is STALE, NOT_FOUND, ERROR_LOADING, or still LOADING when
					// the loader failed or was cancelled without an exception.
					broadcastIntent.putExtra(STATUS, status.name());
					broadcastIntent.putExtra(FILENAME, filePath);
					broadcastManager.sendBroadcast(broadcastIntent);
				}
	
	        } else if (EXPAND.equals(action)) {
	        	setStatus(PlaylistStatus.EXPANDING);
	        	Playlist playlist = Audio464643_PlaylistManager.currentPlaylist;
	        	
	        	if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;	        		
	        	}
	        	
	        	final String playlistId = playlist.id;
				// Each of the four array resource ids must be supplied by the caller; the default
				// is 0.
				int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
				int typesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
	        	String filePath = intent.getStringExtra(FILENAME);
	        	// Saving needs the flag and a non-empty path; a null path passes this test, but
	        	// savePlaylist then reports ERROR_SAVING.
	        	final boolean save = (!"".equals(filePath) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false));
	        	
	    		Playlist newPlaylist = null;
	    		Resources resources = null;
	    		
	    		if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.id);
					return;
		    	} else if (playlist != null)
	    			resources = getResources();

	    		if (resources != null) {
	    			// The new playlist keeps the current playlist's id, name, description, genre,
	    			// category and source, and the tracks from the four arrays are added to it.
	    			this.expander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
	    			if (expander != null) {
	    				String[] files = resources.getStringArray(filesResId);
	    				String[] titles = resources.getStringArray(titlesResId);
	    				String[] descriptions = resources.getStringArray(descriptionsResId);
	    				String[] types = resources.getStringArray(typesResId);
	    				expander.description = playlist.description;
	    				expander.genre = playlist.genre;
	    				expander.category = playlist.category;
	    				expander.source = playlist.source;
	    				newPlaylist = expander.addTracks(files, titles, descriptions, types).build();
	    			}
	    		}
	    		
				// Catches a CANCEL that arrived while tracks were being added or built.
				if (this.expander != null && this.expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}
	    		
	    		if (newPlaylist != null) {
	    			
		    		setStatus(PlaylistStatus.EXPANDED);
		    		
					// AudioService receives the playlist from before expansion; currentPlaylist is
					// replaced only below.
					AudioService.onPlaylistExpanded(playlist);

	    			if (newPlaylist != null) {
	    				Intent broadcastIntent = new Intent();
	    				broadcastIntent.setAction(EXPANDED);
	    				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    				playlist = newPlaylist;
	    				currentPlaylist = playlist;
	    				broadcastIntent.putExtra(PLAYLIST_ID, playlist.id);
	    				broadcastManager.sendBroadcast(broadcastIntent);
	    			}
	    			
	    			if (save) {
	    				// After a save, status moves from EXPANDED to SAVING and then to SAVED or
	    				// ERROR_SAVING, and the SAVED broadcast follows EXPANDED.
	    				savePlaylist(newPlaylist, filePath);
	    			}
	    		} else {
	    			setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
	    		}
	        	
	        	
	        } else 	if (SAVE.equals(action)) {
	        	setStatus(PlaylistStatus.SAVING);
				// SAVE always writes the static current playlist, whichever instance loaded it.
				Playlist playlist = Audio464643_PlaylistManager.currentPlaylist;
	        	final String filePath = intent.getStringExtra(FILENAME);
	        	savePlaylist(playlist, filePath);
	        	
	        } else if (CANCEL.equals(action)) {
	        	// Cancelling is handled in onStartCommand
	        }
	    }
	}

	/**
	 * Runs on the main thread as each intent arrives, so CANCEL reaches a loader or expander still
	 * busy on the worker thread. The intent is then passed to super, queued, and handled as a
	 * no-op in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
	        final String action = intent.getAction();
	        if (CANCEL.equals(action)) {
	        	cancelled = true;
	        	if (loader != null)
	        		loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
	        	if (expander != null)
	        		expander.cancel();
	    		this.stopSelf();
	        }
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Used both by setStatus and by the static getStatus, so the two must keep the same name.
	 */
	final static String PREFS_NAME = "com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager";
	
	private final static long ONE_DAY_IN_MILLISECONDS = 86400000L;
	
	private final static String ACTION_PREFIX = "com.example.lagunatalterbaru2018dan2019.Audio464643.PlaylistManager.";
	public final static String LOAD = ACTION_PREFIX + "action.LOAD";
	public final static String EXPAND = ACTION_PREFIX + "action.EXPAND";
	public final static String SAVE = ACTION_PREFIX + "action.SAVE";
	public final static String CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	public final static String LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	public final static String NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
	public final static String EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
	public final static String SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	public final static String ERROR = ACTION_PREFIX + "broadcast.ERROR";
	
	public final static String FILENAME = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME";
	public final static String PLAYLIST_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID";
	public final static String MAX_AGE_MILLISECS = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public final static String FILES_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID";
	public final static String TITLES_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID";
	public final static String DESCRIPTIONS_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public final static String TRACK_TYPES_RES_ID = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public final static String SAVE_AFTER_EXPANDING = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public final static String STATUS = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS";

}
