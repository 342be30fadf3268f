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
 * Runs LOAD, EXPAND and SAVE one at a time on the IntentService worker thread. CANCEL takes effect
 * earlier, in onStartCommand on the main thread. Each status change is also written to shared
 * preferences, so the static getStatus/isXxx checks can read it from any component.
 */
public class Audio464644_PlaylistManager extends IntentService {
  
  // The current playlist being worked with (loaded, saved, expanded).
  private static Playlist currentPlaylist;
  
  // Output status.
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  
  // Broadcaster to notify other parts of the application of playlist data loading,
  // failure to load, or expanding.
  private LocalBroadcastManager broadcaster;
  
  // Preferences name.
  private static String PREFS_NAME = 
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager";
  
  // Broadcast intent actions.
  private static final String BROADCAST_PLAYLIST_LOADED =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_LOADED";
  private static final String BROADCAST_ERROR =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.ERROR";
  private static final String BROADCAST_PLAYLIST_NOT_LOADED =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
  private static final String BROADCAST_PLAYLIST_EXPANDED =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
  private static final String BROADCAST_PLAYLIST_SAVED =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_SAVED";
  
  // Supported intent actions / commands.
  private static final String ACTION_LOAD = 
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.LOAD";
  private static final String ACTION_EXPAND =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.EXPAND";
  private static final String ACTION_SAVE =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.SAVE";
  private static final String ACTION_CANCEL =
      "com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.CANCEL";
  
  // Supported intent extras (input parameters).
  private static final String EXTRA_FILENAME =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME";
  private static final String EXTRA_MAX_AGE_MILLISECS =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS";
  private static final String EXTRA_FILES_RES_ID =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID";
  private static final String EXTRA_TITLES_RES_ID =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID";
  private static final String EXTRA_DESCRIPTIONS_RES_ID =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
  private static final String EXTRA_TRACK_TYPES_RES_ID =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID";
  private static final String EXTRA_SAVE_AFTER_EXPANDING =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
  
  // Supported intent extras (output parameters).
  private static final String EXTRA_PLAYLIST_ID =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID";
  private static final String EXTRA_STATUS =
      "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS";
  
  // Preferences names.
  private static final String STATUS = "STATUS";
  
  /**
   * These three fields are volatile because onStartCommand and onDestroy write them on the main
   * thread while onHandleIntent reads them on the worker thread. cancelled is never reset within
   * one service instance.
   */
  private volatile boolean cancelled;
  private volatile Playlist.PlaylistLoader playlistStore;
  private volatile Playlist.PlaylistExpander playlistExpander;
  
  // Create an intent to load the playlist saved in the specified file.
  static Intent createLoadIntent(Context context, String filename) {
    // Create the intent.
    Intent intent = new Intent(
        ACTION_LOAD, null, context, Audio464644_PlaylistManager.class);
    intent.putExtra(EXTRA_FILENAME, filename);
    // 0L turns the age check off. If this extra were absent, onHandleIntent would fall back to one
    // day.
    intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
    return intent;
  }
  
  // Load a playlist from a file.
  // Optionally specify the "age" of the file in milliseconds. If the file is older than
  // this then return an indication of that.
  // Specify zero for ignoring file age.
  private Playlist loadPlaylist(String filename, long maxAge) {
    // Stays null when the file is stale, missing or unreadable, or when loading was cancelled or
    // stopped. Callers branch on null.
    Playlist playlist = null;
    
    playlistStore = new Playlist.PlaylistLoader();
    if (playlistStore != null) {
      try {
        // Load the playlist data from the file.
        long nowTime = System.currentTimeMillis();
        // FileNotFoundException is a subclass of IOException, so its catch must stay before the
        // IOException one.
        playlistStore.load(this, filename);
        // Ensure it wasn't cancelled.
        if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
          // Check its age (effectively when it was saved).
          if (maxAge > 0) {
            long age = nowTime - playlistStore.timestamp;
            // A negative age means the saved timestamp is later than now, and it is treated as
            // stale too. Example: maxAge 86400000 with a file saved 90000000 ms ago gives STALE
            // and null.
            if (age < 0 || age > maxAge) {
              setStatus(PlaylistStatus.STALE);
              return playlist;
            }
          }
          // Build a playlist object from the loaded data.
          playlist = playlistStore.createPlaylist(this);
          setStatus(PlaylistStatus.FRESH);
          // Status is already FRESH when AudioService is told, so a status read from there sees
          // the finished load.
          AudioService.onPlaylistLoaded(playlist);
        }
      }
      catch (FileNotFoundException e) {
        setStatus(PlaylistStatus.NOT_FOUND);
      }
      catch (IOException e) {
        e.printStackTrace();
        setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }
    
    return playlist;
  }
  
  // Get the status of a requested operation.
  static PlaylistStatus getStatus(ContextWrapper cw) {
    PlaylistStatus retVal = PlaylistStatus.UNKNOWN;
    
    SharedPreferences sharedPreferences = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (sharedPreferences != null && sharedPreferences.contains(STATUS)) {
      // The stored string must be a PlaylistStatus constant name. Enum.valueOf throws
      // IllegalArgumentException for any other value.
      retVal = PlaylistStatus.valueOf(sharedPreferences.getString(
          STATUS, PlaylistStatus.UNKNOWN.name()));
    }
    
    return retVal;
  }
  
   /**
    * Return the preferences name followed by a dot.
    * 
    * @return  preferences name followed by a dot.
    */
    public static String getPrefsName() {
      // Callers get the name with a trailing dot, e.g. to use as a key prefix.
      return PREFS_NAME + ".";
    }
  
  // Remember the current playlist.
  static void setCurrentPlaylist(Playlist playlist) {
    currentPlaylist = playlist;
  }
  
  // Save a playlist to a file.
  private void savePlaylist(Playlist playlist, String filename) {
    boolean error = false;
    // A null playlist or a null or empty filename skips saving and goes straight to ERROR_SAVING
    // plus an error broadcast.
    if (playlist == null || filename == null || "".equals(filename)) {
      error = true;
    }
    else {
      // SAVING must be set before save() so that onDestroy does not mark the store cancelled in
      // the middle of a write.
      setStatus(PlaylistStatus.SAVING);
      
      playlistStore = new Playlist.PlaylistLoader(playlist);
      if (playlistStore != null) {
        try {
          playlistStore.save(this, filename);
          setStatus(PlaylistStatus.SAVED);
          // Broadcast the fact that the playlist has been saved.
          Intent broadcastIntent = new Intent();
          broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
          broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
          broadcastIntent.putExtra(EXTRA_FILENAME, filename);
          broadcaster.sendBroadcast(broadcastIntent);
        }
        catch (IOException e) {
          e.printStackTrace();
          error = true;
        }
      }
    }
    if (error) {
      setStatus(PlaylistStatus.ERROR_SAVING);
      // filename can be null here. broadcastError leaves the extra out in that case.
      broadcastError(filename, null);
    }
  }
  
  // Save the status to shared preferences so that asynchronous requests
  // can be checked later if necessary - it's a sort of "fire and forget" mechanism.
  private void setStatus(PlaylistStatus status) {
    // The field is set before the preference write because broadcastError puts this.status into
    // its intent.
    this.status = status;
    
    SharedPreferences sharedPreferences = this.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    if (sharedPreferences != null) {
      SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
      if (sharedPreferencesEditor != null) {
        sharedPreferencesEditor.putString(STATUS, status.name());
        // commit() writes synchronously, so the stored status is current before any broadcast that
        // follows.
        sharedPreferencesEditor.commit();
      }
    }
  }
  
  // Broadcast an error message to the other components.
  private void broadcastError(String filename, String playlistId) {
    // Broadcast an error message.
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction(BROADCAST_ERROR);
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    // This reports whatever setStatus stored last, so every caller sets the status before
    // broadcasting.
    broadcastIntent.putExtra(EXTRA_STATUS, status.name());
    if (filename != null) {
      broadcastIntent.putExtra(EXTRA_FILENAME, filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
    }
    broadcaster.sendBroadcast(broadcastIntent);
  }

  // Get the last known good playlist.
  static Playlist getCurrentPlaylist() {
    return currentPlaylist;
  }
  
  // Check if a playlist is in the process of being expanded.
  static boolean isExpanding(ContextWrapper cw) {
    PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.EXPANDING;
  }
  
  // Check if a playlist is in the process of being loaded or expanded.
  static boolean isLoadingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.LOADING ||
           status == PlaylistStatus.EXPANDING;
  }
  
  // Check if a playlist is in the process of being saved or expanded.
  static boolean isSavingOrExpanding(ContextWrapper cw) {
    PlaylistStatus status = getStatus(cw);
    return status == PlaylistStatus.SAVING ||
           status == PlaylistStatus.EXPANDING;
  }
    
  public Audio464644_PlaylistManager() {
    super("Audio464644_PlaylistManager");
  }
  
  @Override
  public void onCreate() {
    super.onCreate();
    broadcaster = LocalBroadcastManager.getInstance(this);
  }

  @Override
  public void onDestroy() {
    // Cancel the loading or expansion if the service is destroyed unexpectedly.
    if (status != PlaylistStatus.SAVING && playlistStore != null &&
        (playlistStore.isRunning() || playlistStore.isPending())) {
      playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
    }
    if (playlistExpander != null &&
        (playlistExpander.isRunning() || playlistExpander.isPending())) {
      playlistExpander.cancel();
    }
    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    // Handle various actions.
    if (intent != null) {
      String action = intent.getAction();
      if (ACTION_LOAD.equals(action)) {
        // LOADING is stored first, so isLoadingOrExpanding is true for the whole load, including
        // the empty-filename path.
        setStatus(PlaylistStatus.LOADING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        if (filename == null || "".equals(filename)) {
          setStatus(PlaylistStatus.ERROR_LOADING);
          broadcastError(filename, null);
        }
        else {
          // The loading is done in this thread so that the caller can be
          // notified when loading is complete.
          // The default maximum age is one day.
          long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
          Playlist playlist = loadPlaylist(filename, maxAge);
          
          // If the intent has not been cancelled then report the result,
          // otherwise we are already shutting down.
          if (!(cancelled ||
              (playlistStore != null && playlistStore.isCancelled()) ||
              (playlistExpander != null && playlistExpander.isCancelled()))) {
            // Let the relevant parties know the status
            if (playlist != null) {
              // Broadcast the fact that the playlist has been loaded.
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Remember this loaded playlist.
              currentPlaylist = playlist;
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
              broadcaster.sendBroadcast(broadcastIntent);
            }
            else {
              // Broadcast that the playlist was not loaded.
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status loadPlaylist left, such as STALE, NOT_FOUND or ERROR_LOADING.
              broadcastIntent.putExtra(EXTRA_STATUS, status.name());
              broadcastIntent.putExtra(EXTRA_FILENAME, filename);
              broadcaster.sendBroadcast(broadcastIntent);
            }
          }
          else {
            setStatus(PlaylistStatus.CANCELLED_LOADING);
            broadcastError(filename, null);
          }
        }
      }
      else if (ACTION_EXPAND.equals(action)) {
        setStatus(PlaylistStatus.EXPANDING);
        Playlist expandedPlaylist = null;
        // Expansion works on the playlist from the last successful load or expansion. With none,
        // it reports ERROR_EXPANDING with a null id.
        Playlist playlist = currentPlaylist;
        String playlistId = null;
        boolean saveAfterExpanding = false;
        if (playlist != null) {
          playlistId = playlist.id;
          // Expand the playlist in this service (not in a thread) so that when it is
          // complete the service can signal to the caller that fact.
          int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
          int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
          int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
          int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
          String filenameToSave = intent.getStringExtra(EXTRA_FILENAME);
          // A missing filename is null, not "", so this test passes. With SAVE_AFTER_EXPANDING
          // set, savePlaylist then ends in ERROR_SAVING.
          saveAfterExpanding = !("".equals(filenameToSave)) &&
                               intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
          // Ensure that the intent hasn't been cancelled between being sent and
          // being executed.
          if (cancelled) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
            return;
          }
          else if (playlist != null) {
            Resources resources = this.getResources();
            if (resources != null) {
              playlistExpander = new Playlist.PlaylistExpander(playlist.id, playlist.name);
              if (playlistExpander != null) {
                String[] files = resources.getStringArray(filesResId);
                String[] titles = resources.getStringArray(titlesResId);
                String[] descriptions = resources.getStringArray(descriptionsResId);
                String[] trackTypes = resources.getStringArray(trackTypesResId);
                // Carry the playlist's details over into the expander.
                playlistExpander.flags = playlist.flags;
                playlistExpander.author = playlist.author;
                playlistExpander.album = playlist.album;
                playlistExpander.genre = playlist.genre;
                expandedPlaylist = playlistExpander.addTracks(
                    files,
                    titles,
                    descriptions,
                    trackTypes).build();
              }
            }
          }
          
          // Cancel if a service shutdown has been requested since the expansion started.
          if (playlistExpander != null && playlistExpander.isCancelled()) {
            setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            broadcastError(null, playlist.id);
          }
          else if (expandedPlaylist != null) {
            setStatus(PlaylistStatus.EXPANDED);
            AudioService.onPlaylistExpanded(playlist);
            // Broadcast the fact that the playlist has been expanded.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Remember this expanded playlist.
            currentPlaylist = expandedPlaylist;
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
            broadcaster.sendBroadcast(broadcastIntent);
            // Save the ready-made playlist.
            if (saveAfterExpanding) {
              // savePlaylist sets its own statuses, so the final stored status is SAVED or
              // ERROR_SAVING rather than EXPANDED.
              savePlaylist(expandedPlaylist, filenameToSave);
            }
          }
          else {
            setStatus(PlaylistStatus.ERROR_EXPANDING);
            broadcastError(null, playlistId);
          }
        }
        else {
          setStatus(PlaylistStatus.ERROR_EXPANDING);
          broadcastError(null, playlistId);
        }
      }
      else if (ACTION_SAVE.equals(action)) {
        // savePlaylist sets SAVING again. A null or empty filename ends in ERROR_SAVING.
        setStatus(PlaylistStatus.SAVING);
        String filename = intent.getStringExtra(EXTRA_FILENAME);
        // Save the current playlist.
        savePlaylist(currentPlaylist, filename);
      }
    }
  }
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Handle cancelling load and expansion operations.
    // Every intent is still passed on to onHandleIntent().
    if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
      cancelled = true;
      if (playlistStore != null) {
        // Make sure the loading state indicates cancellation. 
        playlistStore.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
      }
      if (playlistExpander != null) {
        playlistExpander.cancel();
      }
      stopSelf();
    }
    return super.onStartCommand(intent, flags, startId);
  }
  
}
