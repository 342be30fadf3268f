/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * Each step's PlaylistStatus is written to private shared preferences so other components can poll
 * it through getStatus and its helpers, and results go out through LocalBroadcastManager. A
 * successful LOAD stores its playlist in a static field, which EXPAND and SAVE then read, so those
 * two only succeed after a LOAD in the same process. CANCEL is caught in onStartCommand on the
 * main thread, which sets volatile flags that the worker reads, then stops the service.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.Mileno.lagunatalterbaru2018dan2019.Playlist.PlaylistExpander;
import com.Mileno.lagunatalterbaru2018dan2019.Playlist.PlaylistLoader;
import com.Mileno.lagunatalterbaru2018dan2019.Playlist.PlaylistLoader.LoaderState;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Loads, expands and saves playlists in the background and reports the
 * outcome through local broadcasts.
 */
public class Audio464646_PlaylistManager extends IntentService {

	public static String getActionPrefix() { return "com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager."; }
	private static final String SHARED_PREFERENCES_ID = "com.ExampleDev.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager";
	private static final String EXTRA_PREFIX      = "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.";
	private static final String BROADCAST_PREFIX  = getActionPrefix() + "broadcast.";
	private static final String ACTION_LOAD       = getActionPrefix() + "action.LOAD";
	private static final String ACTION_EXPAND     = getActionPrefix() + "action.EXPAND";
	private static final String ACTION_SAVE       = getActionPrefix() + "action.SAVE";
	private static final String ACTION_CANCEL     = getActionPrefix() + "action.CANCEL";
	private static final String EXTRA_FILENAME    = EXTRA_PREFIX + "FILENAME";
	private static final String EXTRA_STATUS      = EXTRA_PREFIX + "STATUS";
	private static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
	private static final String STATUS_KEY = "STATUS";
	static final String BROADCAST_ACTION_PLAYLIST_LOADED  = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_ACTION_PLAYLIST_SAVED  = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_ACTION_ERROR    = BROADCAST_PREFIX + "ERROR";
	/**
	 * These fields are volatile because onStartCommand and onDestroy run on the main thread, while
	 * onHandleIntent runs on the worker thread and reads them.
	 */
	private volatile PlaylistLoader playlistLoader;
	private volatile PlaylistExpander playlistExpander;
	private volatile boolean cancelled;
	/**
	 * This is static so the playlist outlives each service instance. Later EXPAND and SAVE
	 * intents, and other classes through getLoadedPlaylist, read it for as long as the process
	 * lives.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Holds an in-memory copy of the last value passed to setStatus. broadcastError and the
	 * NOT_LOADED broadcast copy its name into EXTRA_STATUS.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private LocalBroadcastManager broadcastManager;

	public Audio464646_PlaylistManager() {
		// IntentService only uses this name to label its worker thread.
		super(Audio464646_PlaylistManager.class.getSimpleName());
	}
  static Intent createLoadIntent(Context context,
                                 String url) {
    Intent it = new Intent(ACTION_LOAD, null, context, Audio464646_PlaylistManager.class);
    it.putExtra(EXTRA_FILENAME, url);
    // A max age of 0 turns off the staleness check in loadPlaylist, which only runs when
    // maxAgeMillis > 0. A LOAD intent without this extra would instead get the one-day default
    // read in onHandleIntent.
    long maxAge = 0;
    it.putExtra(EXTRA_MAX_AGE_MILLISECS, maxAge);
    return it;
  }
  /**
   * Keeps a fresh PlaylistLoader in the field so a CANCEL can mark it cancelled. Returns null when
   * the load is cancelled, fails, is stale or throws. STALE, NOT_FOUND or ERROR_LOADING is set as
   * fits, while cancel or failure leave the status unchanged.
   */
  private Playlist loadPlaylist(String filename, long maxAgeMillis) {
  	Playlist playlist = null;
  	playlistLoader = new PlaylistLoader();
  	if (playlistLoader != null) {
  		try {
  			// The time is taken before the load, so the load's own duration does not count toward
  			// the playlist's age.
  			long currentTimeMillis = System.currentTimeMillis();
    		playlistLoader.load(this, filename);
    		if (playlistLoader.isCancelled() || playlistLoader.hasFailed()) {
    			// cancelled or failed: nothing to return
    		} else {
      		// With maxAgeMillis 86_400_000, a timestamp 90_000_000 ms old gives a difference above
      		// the limit, and a timestamp 5_000 ms in the future gives a negative one. Both mark
      		// the playlist STALE and return null.
      		if ( (maxAgeMillis > 0)
    			  &&
    			  ((currentTimeMillis - playlistLoader.timestamp < 0)
      		    ||	
      		    (currentTimeMillis - playlistLoader.timestamp > maxAgeMillis))) {
    			// playlist timestamp lies in the future, or playlist too old
    				setStatus(PlaylistStatus.STALE);
    			} else {
    				playlist = playlistLoader.createPlaylist(this);
      			// FRESH is only recorded once createPlaylist has returned without throwing.
      			setStatus(PlaylistStatus.FRESH);
  				// hand the new playlist to the audio service
	    			AudioService.onPlaylistLoaded(playlist);
  			}
    	}
      } catch (FileNotFoundException exc) {
     	  setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException exc) {
      	exc.printStackTrace();
     	  setStatus(PlaylistStatus.ERROR_LOADING);
      }
  	}
  	return playlist;
  }

  /**
   * Reads the status last persisted by any instance, so callers outside the service can see
   * progress. It returns UNKNOWN when nothing has been written. valueOf throws
   * IllegalArgumentException if the stored name matches no constant.
   */
  static PlaylistStatus getStatus(ContextWrapper ctx) {
  	PlaylistStatus status = PlaylistStatus.UNKNOWN;
  	SharedPreferences sp = ctx.getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
  	if (sp != null) {
  		if (sp.contains(STATUS_KEY)) {
  			status = PlaylistStatus.valueOf(sp.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
  		}
  	}
  	return status;
  }
  
  /**
   * Each helper compares one persisted value, so a status such as FRESH or SAVED makes all three
   * return false.
   */
  static boolean isExpanding(ContextWrapper ctx) {
  		PlaylistStatus instanceStatus = getStatus(ctx);
  		boolean result = instanceStatus == PlaylistStatus.EXPANDING;
  		return result;
  }
  
  static boolean isLoadingOrExpanding(ContextWrapper ctx) {
  		PlaylistStatus instanceStatus = getStatus(ctx);
  		boolean result = instanceStatus == PlaylistStatus.LOADING ||
      		instanceStatus == PlaylistStatus.EXPANDING;
  		return result;
  }

  static boolean isSavingOrExpanding(ContextWrapper ctx) {
  		PlaylistStatus instanceStatus = getStatus(ctx);
  		boolean result = instanceStatus == PlaylistStatus.SAVING ||
      		instanceStatus == PlaylistStatus.EXPANDING;
  		return result;
  }
	static void setLoadedPlaylist(Playlist playlist) {
		loadedPlaylist = playlist;
	}
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	/**
	 * Saves through a PlaylistLoader wrapping the playlist. On success it sets SAVED, broadcasts
	 * PLAYLIST_SAVED with the target name and returns early. A null playlist, a null or empty uri,
	 * or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String uri) {
  	Intent broadcast;
		// The three unbraced ifs chain, so the block runs only when all three conditions hold.
		if (playlist != null) 
		if (uri != null)
		if (!"".equals(uri)) {
			setStatus(PlaylistStatus.SAVING);
	  	playlistLoader = new PlaylistLoader(playlist);
	  	if (playlistLoader != null) {
  			try {
  				playlistLoader.save(this, uri);
  				setStatus(PlaylistStatus.SAVED);
    	  	broadcast = new Intent();
      		broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
      		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
      		broadcast.putExtra(EXTRA_FILENAME, uri);
      		broadcastManager.sendBroadcast(broadcast);
      		return;
  			} catch (IOException exc) {
  				exc.printStackTrace();
  			}
    	} else {
    		return;
    	}
		}
 			// The status is set before broadcastError because broadcastError copies the current
 			// status into the broadcast.
 			setStatus(PlaylistStatus.ERROR_SAVING);
  		broadcastError(uri, null);
	}
  /**
   * commit writes synchronously, so a getStatus call from another component right afterwards sees
   * the new value.
   */
  private void setStatus(PlaylistStatus status) {
   	this.status = status;
   	SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_ID, Context.MODE_PRIVATE);
  	if (sp != null) {
  		SharedPreferences.Editor editor = sp.edit();
  		if (editor != null) {
  			editor.putString(STATUS_KEY, status.name());
  			editor.commit();
  		}
    }
  }
  /**
   * Either identifier may be null and is then left out of the broadcast. Receivers tell failures
   * apart through EXTRA_STATUS.
   */
  private void broadcastError(String uri, String playlistId) {
  	Intent broadcast = new Intent();
  	broadcast.setAction(BROADCAST_ACTION_ERROR);
  	broadcast.addCategory(Intent.CATEGORY_DEFAULT);
  	broadcast.putExtra(EXTRA_STATUS, status.name());
  	if (uri != null) broadcast.putExtra(EXTRA_FILENAME, uri);
  	if (playlistId != null) broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
  	broadcastManager.sendBroadcast(broadcast);
  }
  @Override
  public void onCreate() {
  	super.onCreate();
  	// This must be set before any intent is handled, since every broadcast goes through it.
  	broadcastManager = LocalBroadcastManager.getInstance(this);
  }
  
  @Override
  public void onDestroy() {
   // stop running tasks
  	if (status != PlaylistStatus.SAVING)
			if (playlistLoader != null) {
    		if (playlistLoader.isPending() || playlistLoader.isRunning()) {
    		   playlistLoader.state = LoaderState.CANCELLED;
    		}
  	}
  	if (playlistExpander != null) {
  		if (playlistExpander.isPending() || playlistExpander.isRunning()) {
  			playlistExpander.cancel();
  		}
  	}
  	super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
  	Intent broadcastIntent;
    if (intent != null) {
      final String action = intent.getAction();
      String uri;
      if (ACTION_LOAD.equals(action)) {
      	setStatus(PlaylistStatus.LOADING);
      	uri = intent.getStringExtra(EXTRA_FILENAME);
      	// The one-day value is only a fallback for when the extra is missing; createLoadIntent
      	// always supplies 0.
      	long maxAgeMillis 
        = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));
      	if (uri != null && !"".equals(uri)) {
      		Playlist playlist = loadPlaylist(uri, maxAgeMillis);
      		// Cancellation is checked after loadPlaylist returns. Any of the three cancel signals
      		// wins over a loaded playlist, which is then neither stored nor broadcast.
      		if (cancelled) {
      			setStatus(PlaylistStatus.CANCELLED_LOADING);
      			broadcastError(uri, null);
      		} else if (playlistLoader != null && playlistLoader.isCancelled()) {
      			// The user stopped the service.
      			setStatus(PlaylistStatus.CANCELLED_LOADING);
      			broadcastError(uri, null);
      		} else if (playlistExpander != null && playlistExpander.isCancelled()) {
      			// The user stopped the service.
      			setStatus(PlaylistStatus.CANCELLED_LOADING);
      			broadcastError(uri, null);
      		} else if (playlist != null) {
    				broadcastIntent = new Intent();
    				broadcastIntent.setAction(Audio464646_PlaylistManager.BROADCAST_ACTION_PLAYLIST_LOADED);
    	  		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    				// The playlist is stored before the broadcast goes out, so receivers calling
    				// getLoadedPlaylist get this playlist.
    				Audio464646_PlaylistManager.setLoadedPlaylist(playlist);
    				broadcastIntent.putExtra(EXTRA_FILENAME, uri);
    				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
      	  	broadcastManager.sendBroadcast(broadcastIntent);
    			} else {
      			// Tell the caller why no playlist was loaded.
      			broadcastIntent = new Intent();
      			broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
        	  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      			// The status here is STALE, NOT_FOUND or ERROR_LOADING. It stays LOADING when the
      			// loader reported failure without throwing.
      			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
      			broadcastIntent.putExtra(EXTRA_FILENAME, uri);
      			broadcastManager.sendBroadcast(broadcastIntent);
      		}
      	} else {
      		// This branch covers a null or empty filename.
      		setStatus(PlaylistStatus.ERROR_LOADING);
      		broadcastError(uri, null);
      	}
  		} else if (ACTION_EXPAND.equals(action)) {
 				setStatus(PlaylistStatus.EXPANDING);
        // EXPAND works on the playlist left by an earlier LOAD. Without one, it ends in
        // ERROR_EXPANDING with no identifiers.
        Playlist playlist = Audio464646_PlaylistManager.getLoadedPlaylist();
        if (playlist != null) {
        	String playlistId = playlist.id;
          // Resource ids default to 0, which names no resource, so getStringArray throws
          // Resources.NotFoundException unless callers pass all four array ids.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          uri = intent.getStringExtra(EXTRA_FILENAME);
          boolean saveAfterExpanding = false;
          // The save flag is only read when the target name is not the empty string.
          if (!"".equals(uri))
 				  saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          Playlist expandedPlaylist = null;
          if (cancelled) {
          	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
      			broadcastError(null, playlist.id);
      			return;
          } else if (playlist != null) {
        		Resources res = getResources();
        		if (res != null) {
        			// The expander is kept in the field so onStartCommand and onDestroy can cancel
        			// it while addTracks runs.
        			this.playlistExpander = new PlaylistExpander(playlist.id, playlist.name);
        			if (this.playlistExpander != null) {
        				String[] files = res.getStringArray(filesResId);
          			String[] titles = res.getStringArray(titlesResId);
  	      			String[] descriptions = res.getStringArray(descriptionsResId);
  	      			String[] trackTypes = res.getStringArray(trackTypesResId);
        				PlaylistExpander pe = this.playlistExpander;
  	    				// The loaded playlist's metadata is copied onto the expander before tracks
  	    				// are added and build() is called.
  	    				pe.name = playlist.name;
  		  				pe.author = playlist.author;
  		  	  		pe.description = playlist.description;
  			  			pe.category = playlist.category;
    	      		expandedPlaylist = pe.addTracks(files, titles, descriptions, trackTypes).build();	
    	      	}
    	    	}
  	    	}
    			// An expander cancel takes priority over a built playlist.
    			if (this.playlistExpander != null
          	&&
    				this.playlistExpander.isCancelled()
    				) {
    				// The user stopped the service.
    				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    				broadcastError(null, playlistId);
    			} else if (expandedPlaylist != null) {
		    		setStatus(PlaylistStatus.EXPANDED);
    	  	  AudioService.onPlaylistExpanded(playlist);
    	  	  if (expandedPlaylist != null) {
        			broadcastIntent = new Intent();
          		broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
          	  broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          		// The expanded playlist replaces the loaded one before the broadcast, so a later
          		// SAVE or EXPAND works on the expanded version.
          		Audio464646_PlaylistManager.setLoadedPlaylist(expandedPlaylist);
          	  broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
          		broadcastManager.sendBroadcast(broadcastIntent);
          	}
  		    	// Saving runs after the EXPANDED broadcast and moves the status on to SAVING, then
  		    	// SAVED or ERROR_SAVING.
  		    	if (saveAfterExpanding) {
  		    		savePlaylist(expandedPlaylist, uri);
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
    	// SAVE writes whatever playlist is currently stored, expanded or not. With none stored,
    	// savePlaylist reports ERROR_SAVING.
    	String filename = intent.getStringExtra(EXTRA_FILENAME);
    	Playlist playlist = Audio464646_PlaylistManager.getLoadedPlaylist();
			savePlaylist(playlist, filename);
      } else if (ACTION_CANCEL.equals(action)) {
 				// cancelling is handled in onStartCommand()
      }
    }
  }
  @Override
	public int onStartCommand(Intent intent, int flags, int startId) {
    String action;
    if (intent != null) {
    	action = intent.getAction();
    	if (ACTION_CANCEL.equals(action)) {
   			// The flag and the loader and expander states let onHandleIntent report
   			// CANCELLED_LOADING or CANCELLED_EXPANDING once the current step returns.
   			cancelled = true;
    		if (playlistLoader != null) {
    			playlistLoader.state = LoaderState.CANCELLED;
    		}
    		if (playlistExpander != null) {
   				playlistExpander.cancel();
    		}
    		this.stopSelf(); // onDestroy() will kick in
    	}
    }
    // The CANCEL intent is still passed on and queued; onHandleIntent then does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
  
}
