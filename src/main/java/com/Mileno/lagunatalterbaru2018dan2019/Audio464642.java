/*
 * Runs an audio playlist screen: it lists the tracks of one playlist in a RecyclerView, drives
 * playback through a bound AudioService, and keeps the shuffle and repeat choices in shared
 * preferences. The playlist is either built at once from resource arrays or, when it must be
 * expanded, loaded, expanded and saved by Audio464642_PlaylistManager, which answers with local
 * broadcasts that PlaylistManagerReceiver turns into a new playlist handed to the service. onStart
 * binds the service and registers the receivers, and onStop undoes both, so service broadcasts
 * reach the UI only between those two calls. Row context menus set ringtones after a permission
 * chain, share a track label, manage cached downloads and show track information, which async
 * tasks fetch behind progress dialog 3 before dialog 2 shows it. The playlist object can end up
 * shared with the service, so index, order and modes changed here also change what the service
 * plays.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Mileno.lagunatalterbaru2018dan2019.AudioService.PlaybackState;
import com.Mileno.lagunatalterbaru2018dan2019.Playlist.RepeatMode;
import com.Mileno.lagunatalterbaru2018dan2019.Playlist.ShuffleMode;
import com.Mileno.lagunatalterbaru2018dan2019.PlaylistAdapter.ContextMenuListener;
import com.Mileno.lagunatalterbaru2018dan2019.PlaylistAdapter.ItemClickListener;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener for the player buttons wired in onCreate, and ItemClickListener
 * and ContextMenuListener for the playlist rows, because refreshPlaylistAdapter passes this
 * activity to PlaylistAdapter as both listeners.
 */
public class Audio464642 extends AndromoActivity implements View.OnClickListener, ItemClickListener, ContextMenuListener {

    private static boolean active = true;

    @SuppressWarnings("WeakerAccess")
    protected LinearLayoutManager layoutManager;

    @SuppressWarnings("WeakerAccess")
    protected RecyclerView recyclerView;

    private TextView currentTimeView, totalTimeView, trackTitleView;

    /**
     * Active playlist.
     */
    private Playlist playlist;


    private LocalBroadcastManager broadcastManager;

    private AudioCacheService cacheService;

    /**
     * Static, so one checker instance serves every instance of this activity; isParentReachable
     * asks it with the "material" argument.
     */
    private static AndromoActivity.ParentActivityChecker parentChecker = new AndromoActivity.ParentActivityChecker();

    /**
     * Set when bindService has been called but onServiceConnected may not have run yet. onStart
     * binds only when both this flag and serviceBound are false, and onStop unbinds when either is
     * true, so a bind still in flight is also released.
     */
    private boolean bindRequested = false;

    /**
     * Set by playbackConnection when the connection is up and cleared on disconnect or in onStop.
     * playTrackAt uses it to decide between binding and only refreshing the UI.
     */
    private boolean serviceBound = false;

    /**
     * Written only by the cacheConnection callbacks: true after onServiceConnected, false after
     * onServiceDisconnected.
     */
    private boolean cacheBound;

    /**
     * Bound service instance.
     */
    private AudioService audioService;

    /**
     * Receiver for broadcasts from service.
     */
    private AudioServiceReceiver audioReceiver;

    /**
     * Receiver for broadcasts from set ringtone service.
     */
    private SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receiver for broadcasts from {@code PlaylistManager}.
     */
    private PlaylistManagerReceiver playlistReceiver;

    /**
     * -1 means the label id has not been looked up yet; onCreate fills it from ColorNames, and
     * both share paths use it to name the app when no track label can be built.
     */
    int appLabelId = -1;

    /**
     * Task that syncs cache status info to the UI.
     */
    private CacheSyncTask cacheTask;

    /**
     * Flag that indicates whether retaining instance state.
     */
    private boolean retainingInstance;

    /**
     * Handler used to post dialog updates to the main thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * The view used by dialog to show track information.
     */
    private View trackInfoView;

    /**
     * The saved scroll Y value of the track information
     * scroll view.
     */
    int trackInfoScrollY;

    /**
     * Saved strings for track information.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
            trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /**
     * Item whose track information is being fetched, or null.
     */
    AudioItem pendingItem;

    /**
     * Metadata fetch task, or null.
     */
    TrackInfoTask pendingTask;

    /**
     * Last stream address for which no metadata was found.
     */
    volatile String lastBadHtml;

    /**
     * True when Playlist.isExpandable reports that the track resources need the manager to expand
     * them. It decides load versus direct build in onCreate, saving in onStop and reloading in
     * onRestart, and it is kept across recreation under "PlaylistIsExpandable".
     */
    private boolean playlistExpandable;
    /**
     * When true, track 0 is played as soon as both the playlist and the service exist;
     * onServiceConnected and refreshPlaylistAdapter consult it and clear it once they have acted.
     */
    private boolean autoPlayPending;

    /**
     * Returns the shared preferences object that
     * stores preferences for this activity.
     *
     * @return The shared preferences object.
     */
    private SharedPreferences getPrefs() {
        // Shuffle and repeat modes are stored in this named preferences file under "PLAYLIST_MODE"
        // and "REPEAT_MODE". The scroll position and player state go elsewhere, to getPreferences
        // in savePlaybackState and refreshPlaylistAdapter.
        return getSharedPreferences("com.example.lagunatalterbaru2018dan2019.AudioActivity",
                Context.MODE_PRIVATE);
    }

    /**
     * Builds the track label for sharing.
     *
     * @param item The track item.
     * @return The track label for sharing.
     */
    private String buildTrackLabel(AudioItem item) {
        // Starts empty so that a null item, or one with neither title nor uri, yields an empty
        // result that callers test with length() before falling back to the app name.
        String trackTitle = "";

        if (item != null) {
            String itemTitle = item.title;
            if (itemTitle != null && itemTitle.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                // Builds a parenthesised suffix from whichever of artist, album and year are
                // non-empty, joined by ", ". Example: title "Song", artist "A", no album, year
                // "2019" gives "Song (A" and then ", 2019" and ")", so "Song (A, 2019)".
                if (haveArtist || haveAlbum || haveYear) {
                    itemTitle += " (";
                    if (haveArtist) {
                        itemTitle += artist;
                        if (haveAlbum) {
                            itemTitle += ", " + album;
                        }
                        if (haveYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (haveAlbum) {
                        itemTitle += album;
                        if (haveYear) {
                            itemTitle += ", " + year;
                        }
                    } else if (haveYear) {
                        itemTitle += year;
                    }
                    itemTitle += ")";
                }

                // Remote items also carry their uri after a space, so a shared message points to
                // the stream, e.g. "Song (A, 2019) " followed by the uri.
                if (item.isRemote()) {
                    if (itemTitle.length() > 0) {
                        itemTitle += " ";
                    }
                    itemTitle += item.uri;
                }
                trackTitle = itemTitle;
            } else {
                // Without a title, the label is the bare uri, and the shareable check is skipped.
                // A null item or an empty uri leaves the track text empty, and it is returned
                // as is.
                String sourceUri = item.uri;
                if (sourceUri != null && sourceUri.length() > 0) {
                    trackTitle = item.uri;
                }
            }
        }

        // A non-empty label is wrapped in the listening_to string resource; an empty one is
        // returned unchanged so the caller can tell that nothing was found.
        return trackTitle.length() > 0 ? getString(R.string.listening_to, trackTitle) : trackTitle;
    }

    /**
     * Sets the item as the given ringtone type, asking for the storage permission first if needed.
     *
     * @param type  The ringtone request type (1 ringtone, 2 notification, 3 alarm).
     * @param index The audio item index.
     */
    private void requestAndSetRingtone(final int type, final int index) {
        // The type and track are stored first because the permission request is answered
        // asynchronously: onRequestPermissionsResult and onActivityResult read these fields to
        // finish the job. The type (1 ringtone, 2 notification, 3 alarm) also serves as the
        // permission request code.
        pendingPermissionRequest = type;
        pendingTrackIndex = index;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED) {
            // With storage permission already granted, the ringtone is set at once. A type outside
            // 1 to 3 matches no case and does nothing, but the pending state is still cleared
            // below.
            switch (type) {
                case 1:
                    setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtone(index, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // -1 in both fields means no request is pending; onActivityResult checks for this
            // before resuming the chain.
            pendingPermissionRequest = -1;
            pendingTrackIndex = -1;
        } else {
            // When the system says an explanation is due, a confirmation dialog comes first. OK
            // requests the permission with the stored type as request code; Cancel or dismissing
            // the dialog clears the pending state, so a later result cannot act on a stale track.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audio464642.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;

                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }

                        },
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                            }

                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        }
    }

    /**
     * Returns the standard event name.
     */
    private static String getEventName() {
        // Returns "audio_event", built by lowercasing the activity type string and adding a
        // suffix.
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Requests playlist be loaded.
     */
    private void loadPlaylist(long expiry) {
        // Asks the playlist manager service to load the saved JSON file, treating it as stale
        // after the given age in milliseconds. The answer arrives as a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast handled by PlaylistManagerReceiver; onCreate passes
        // 86400000 (24 hours), or 0 while track info is being restored.
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.action.LOAD", null,
                this, Audio464642_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464642_playlist.json");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", expiry);
        startService(intent);
    }

    /**
     * Saves playlist to file.
     */
    private void savePlaylist() {
        // The playlist is placed in the manager's static current-playlist slot before the service
        // starts, because the intent only carries the file name to write.
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.action.SAVE", null,
                this, Audio464642_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464642_playlist.json");
        Audio464642_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Requests playlist be expanded.
     */
    private void expandPlaylist() {
        // Uses the application context, so the request does not depend on this activity instance.
        // The manager receives an empty playlist carrying this screen's id, source, saved modes
        // and owner class, plus the resource ids of the four track arrays to expand it from.
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio464642_PlaylistManager.class);
        Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
        builder.id = "Audio464642/playlist_891728_417767_464642";
        builder.source = Playlist.PlaylistSource.AUTOMATIC;
        builder.shuffleMode = getSavedShuffleMode();
        builder.repeatMode = getSavedRepeatMode();
        builder.ownerClassName = getClass().getName();
        Audio464642_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio464642_track_files);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio464642_track_titles);
        intent.putExtra(
                "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio464642_track_descriptions);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio464642_track_types);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464642_playlist.json");
        // With SAVE_AFTER_EXPANDING set, the manager writes the expanded list itself, which is why
        // the PLAYLIST_EXPANDED branch of the receiver does not call savePlaylist.
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The spinner is stopped by the PLAYLIST_EXPANDED broadcast or by an ERROR broadcast whose
        // status is ERROR_EXPANDING.
        startRefreshSpinner();
    }

    /**
     * False for a null url and for the url recorded in lastBadHtml, so a live stream whose last
     * metadata fetch found nothing goes straight to the title-only dialog instead of fetching
     * again.
     */
    private boolean hasNewHtml(String url) {
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Returns true if the cache file of the given name exists.
     */
    private boolean cachedFileExists(String fileName) {
        // False when the cache service is not connected or the name is null or empty; otherwise it
        // checks the file at the path the cache service resolves for that name.
        return cacheService != null &&
                fileName != null &&
                fileName.length() > 0 &&
                new File(cacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * Shows dialog to update user about track information.
     *
     * @param item     the audio item whose information is shown.
     * @param metadata The stream metadata corresponding to the item. Can be null.
     */
    private void showTrackInfo(
            final AudioItem item, final StreamMetadata metadata) {
        // The pending task and item are cleared at once rather than inside the posted runnable, so
        // an onSaveInstanceState that runs first no longer stores a fetch that has already
        // finished.
        pendingTask = null;
        pendingItem = null;
        if (mainHandler != null) {
            // The dialog work is posted to the handler created with this activity, so it runs on
            // the main thread whichever callback called this method.
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Removing dialog 3 drops the "getting track info" progress dialog;
                    // removeDialog also forgets it, so the next showDialog(3) builds a fresh one.
                    removeDialog(3);
                    // Both a null result and the shared StreamMetadata.empty() instance, compared
                    // by identity, mean no stream status: the dialog shows only the item title and
                    // an empty stream section, which onPrepareDialog hides.
                    if (metadata == null || metadata == StreamMetadata.empty()) {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    } else {
                        String lineSeparator = System.getProperty("line.separator");
                        // A current song title is put below the item title after a blank line;
                        // e.g. item "Radio" and song "Tune" give "Radio", the separator twice,
                        // then "Tune".
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + lineSeparator +
                                    lineSeparator + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }

                        // The stream section starts with an online or offline label chosen by
                        // whether status is non-zero, followed by current and unique listeners,
                        // peak, maximum and bitrate, each on its own line.
                        trackInfoShoutcast = getString(metadata.status != 0 ?
                                R.string.metadata_status_online :
                                R.string.metadata_status_offline);

                        trackInfoShoutcast +=
                                lineSeparator + getString(
                                R.string.metadata_current_listeners, metadata.currentListeners,
                                metadata.uniqueListeners);

                        trackInfoShoutcast +=
                                lineSeparator + getString(
                                R.string.metadata_peak_listeners,
                                metadata.peakListeners);

                        trackInfoShoutcast +=
                                lineSeparator + getString(
                                R.string.metadata_max_listeners, metadata.maxListeners);

                        trackInfoShoutcast +=
                                lineSeparator + getString(
                                R.string.metadata_bitrate, metadata.bitrate);
                    }

                    // Stream metadata carries no artist, album or year here, so they are blanked
                    // and onPrepareDialog hides those sections.
                    trackInfoArtist = "";

                    trackInfoAlbum = "";

                    trackInfoYear = "";

                    trackInfoDescription = item.description;

                    // A new result starts scrolled to the top; only a restored dialog reuses a
                    // saved scroll position.
                    trackInfoScrollY = 0;

                    // onPrepareDialog fills dialog 2 only while this flag is set, so it must be
                    // true before showDialog(2); the dialog's OK and cancel handlers clear it
                    // again.
                    showingTrackInfo = true;
                    showDialog(2);
                    hasNewHtml(item.uri);
                }

            });
        }
    }

    /**
     * Shows alert dialog with the given message and buttons.
     *
     * @param message The message to display.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener) {
        // The same click listener serves OK and Cancel; callers tell them apart by the which
        // argument (BUTTON_POSITIVE versus anything else).
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }

    /**
     * Updates switching of Play/Pause buttons.
     *
     * @param isPlaying true if is playing.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Pause is shown only if the service is playing this activity's playlist; while the
        // service plays another playlist, this screen still offers Play.
        isPlaying = isPlaying && isServicePlayingPlaylist();
        // The button references are looked up lazily and cached, so this works before and after
        // onCreate has wired the click listeners.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Toggled by the blinker on each tick; starting at false makes the first tick hide the
     * elapsed-time label.
     */
    private boolean blinkVisible = false;

    /**
     * Toast.
     */
    private Toast toast = null;

    /**
     * Ringtone enabled.
     */
    private boolean ringtoneEnabled = true;

    /**
     * Notification enabled.
     */
    private boolean notificationEnabled = true;

    /**
     * Alarm enabled.
     */
    private boolean alarmEnabled = true;

    /**
     * Share enabled.
     */
    private boolean shareEnabled = true;

    /**
     * Share menu enabled.
     */
    private boolean shareMenuEnabled = true;

    // Field to track showing track info.
    boolean showingTrackInfo;

    /**
     * Type of object to play.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Blinker that blinks the elapsed time while player is paused.
     */
    private Blinker blinker = new Blinker(new Runnable() {

        // Each run flips the elapsed-time label between visible and invisible, so the label blinks
        // while playback is paused. stopBlinking stops the blinker and forces the label back to
        // visible, so it is never left hidden.
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = blinkVisible ? false : true;
            }
        }

    });

    /**
     * Current track status.
     */
    private String statusText;

    /**
     * Cached lazily by updatePlayPauseButtons and onCreate; they are not cleared in onStop.
     */
    private ImageButton playButton, pauseButton;

    /**
     * Saved toolbar color.
     */
    private int toolbarColor;

    /**
     * Color of the player controls and time labels.
     */
    private int accentColor = -536870913;

    /**
     * Color for shuffle indicator and repeat indicator when they are off.
     */
    private int defaultColor = -536870913;

    /**
     * The rotation of the display when the activity was created.
     */
    private int displayRotation = -1;

    /**
     * Index of track that should be played immediately, or -1.
     */
    private int autoPlayTrack = -1;

    /**
     * Flag to indicate showing spinning progress.
     */
    private boolean refreshSpinning;

    // Field to indicate need refresh action.
    private boolean needRefreshAction;

    /**
     * Refresh menu item, or null.
     */
    private MenuItem refreshItem;

    /**
     * Looked up again on each refreshPlaybackUi and set to null in onStop, so a restarted activity
     * never touches a stale view.
     */
    private SeekBar seekBar;

    private ServiceConnection playbackConnection = new ServiceConnection() {

        // Runs once the bind from onStart or playTrackAt completes: refreshes the UI, restarts
        // blinking if our playlist is paused, reconciles the playlist with the service, then
        // performs any pending auto-play.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a LocalBinder holding the service; the later null checks on
            // audioService let the rest of this callback run if no service came back.
            audioService = (AudioService) ((LocalBinder) service).serviceRef.get();
            serviceBound = true;

            // update immediately now that we have the service
            refreshPlaybackUi();

            if (audioService != null) {
                // After a rebind the service may already be paused on our playlist; no
                // STATE_CHANGED broadcast will come for that, so the blinker is started here.
                if (isServicePlayingPlaylist() &&
                        audioService.getState() == PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }

            // If the service holds a non-empty playlist that is the same playlist as ours, we
            // adopt its instance so the list, index and order shown match what is playing. If it
            // holds none or an empty one, ours is handed over. A different non-empty playlist in
            // the service is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        // Prefer the service's playlist.
                        playlist = servicePlaylist;
                        // Every handover resets retryCount to 0 and turns auto-resume off, here
                        // and in playTrackAt, onClick and the context actions.
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter =
                                (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    // The service does not have a playlist yet, so hand it ours.
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }

                // If we should play, do that now.
                if (autoPlayTrack >= 0) {
                    // autoPlayTrack comes from the "AutoPlayTrack" intent extra; resetting it to
                    // -1 makes the request play once even if the service reconnects later.
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                } else {
                    if (autoPlayPending) {
                        playTrackAt(0);
                        autoPlayPending = false;
                    }
                }
            }

            // The indicators follow the saved preferences, not the service's modes, so the buttons
            // reflect what the user last chose on this screen.
            updateShuffleIndicator(getSavedShuffleMode());
            updateRepeatIndicator(getSavedRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference, so code that checks
            // audioService alone may still call into it.
            serviceBound = false;
        }

    };

    /**
     * ServiceConnection object that associates view with AudioCache service.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // The cache service is chosen and fed in a fixed order: selectCache with the shared
            // file name first, then mergeCache with this activity's own file.
            cacheService = (AudioCacheService) ((LocalBinder) boundService).serviceRef.get();

            cacheBound = true;

            cacheService.selectCache("audio_cache.dat");
            cacheService.mergeCache("Audio464642_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // activeTask is only ever cleared here in this class.
            activeTask = null;
        }

    };

    private ActivePlaylistHolder activeTask;

    // Runnable used to update the seek bar and elapsed time label.
    private Runnable seekBarUpdater = new Runnable() {

        // Updates the seek bar and the elapsed label from the service, then posts itself again one
        // second later only while the service is playing. Pausing or stopping ends the loop, and
        // refreshPlaybackUi starts it again.
        public void run() {
            if (audioService != null &&
                    seekBar != null) {
                int pos = audioService.getPosition();
                String text;
                // A position of -1 means the service has no position to report, and the label
                // falls back to "0:00".
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    text = TimeFormatter.format(pos);
                } else {
                    seekBar.setProgress(pos);
                    text = "0:00";
                }
                setCurrentTimeText(text);
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(seekBarUpdater, 1000);
                }
            }
        }

    };

    /**
     * Field to keep track of which permission request is pending.
     */
    private int pendingPermissionRequest = -1;

    /**
     * Field to place track index for which the permission is needed.
     */
    private int pendingTrackIndex = -1;

    /**
     * Receiver for broadcasts from set ringtone service.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        /**
         * Receives broadcast message.
         *
         * @param context The context.
         * @param intent  The intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Listens for the set-ringtone service's RINGTONE_SET and ERROR broadcasts, registered
            // in onStart.
            String action = intent.getAction();

            if (!"com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Called when the activity is first created.
     */
    @SuppressWarnings({"deprecation", "WeakerAccess", "ConstantConditions"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed before onStart, which registers all receivers on this local broadcast manager.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audio464642_activity_title);

        // Inflate the music controls into the stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // setInflatedId(View.NO_ID) keeps the id set in the controls layout itself, and if
        // inflation returns nothing the stub is hidden so no empty space is left.
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }
        // Each button may be missing from the layout, so each is wired only if found; all clicks
        // go to onClick, which switches on the view id.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.indicator_repeat);
        if (button != null) {
            button.setOnClickListener(this);
        }

        // The layout must contain the recycler: it is used without a null check here and in
        // several later methods.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (appLabelId == -1) {
            appLabelId = ColorNames.getAppLabelId(this);
        }

        boolean restoringTrackInfo;
        // restoringTrackInfo becomes true when the dialog was showing or a fetch was pending at
        // save time. It is then used to request the saved playlist with a max age of 0 instead of
        // 24 hours.
        if (savedInstanceState != null) {
            /*
             * Set whether showing track info dialog.
             */
            restoringTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = restoringTrackInfo;
            // The key "LastBad7Html" must match the one written in onSaveInstanceState exactly, as
            // must every other key read here.
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            // A fetch in progress when the activity was destroyed is restored as the pending item;
            // onPrepareDialog for dialog 3 starts the fetch again.
            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoringTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // restore status text
            statusText = savedInstanceState.getString("StatusText");
            // The saved status text is shown at once so the title does not flash the placeholder
            // before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // refresh action
            refreshSpinning = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }

        Intent intent = getIntent();
        if (intent != null) {
            // -1, the default, means no track was asked for; a value of 0 or more is played by
            // onServiceConnected or refreshPlaylistAdapter, whichever runs once both playlist and
            // service exist.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        // Reset on every create, so a pending auto-play request never survives recreation.
        autoPlayPending = false;

        // load the playlist, or expand it
        if (!Audio464642_PlaylistManager.isLoading(this)) {
            // When the manager is not already busy, an expandable playlist is requested from its
            // saved file, which keeps the refresh action; a non-expandable one is built here from
            // the four resource arrays and shown at once, with no broadcast involved.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio464642_track_types, R.array.Audio464642_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: on a fresh start both flags are false, so the saved file is accepted if
                // under 86400000 ms (24 hours) old; while restoring track info, 0 is passed
                // instead.
                loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander builder = new Playlist.PlaylistExpander(this);
                builder.id = "Audio464642/playlist_891728_417767_464642";
                builder = builder.addTracks(this, R.array.Audio464642_track_files,
                        R.array.Audio464642_track_titles,
                        R.array.Audio464642_track_descriptions,
                        R.array.Audio464642_track_types);
                builder.source = Playlist.PlaylistSource.AUTOMATIC;
                builder.shuffleMode = getSavedShuffleMode();
                builder.repeatMode = getSavedRepeatMode();
                builder.ownerClassName = getClass().getName();
                // The playlist gets the same id as the one expandPlaylist builds, so
                // isSamePlaylist can match it against the service's list.
                playlist = builder.build();
                refreshPlaylistAdapter();
            }
        } else {
            // The manager is already loading, as after a rotation, so no new request is made. Only
            // a fresh create recomputes expandability, since a restored create already read it
            // from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio464642_track_types, R.array.Audio464642_track_files);
                needRefreshAction = playlistExpandable;
            }
            // An expansion started before recreation is still running, so the spinner is restored;
            // startRefreshSpinner defers it until the menu item exists.
            if (Audio464642_PlaylistManager.isExpanding(this)) {
                startRefreshSpinner();
            }
        }

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        /*
         * Configure app-specific ads layout.
         */
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The rotation at creation time is recorded in displayRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to derive the colors from the toolbar theme;
        // onToolbarSwatchReady may apply them again later with a concrete color.
        applyThemeColors(-1);

    }

    /**
     * Sets track title in display and saves it to re-apply it after activity is
     * re-created.
     *
     * @param title The track title.
     */
    private void setTrackTitle(String title) {
        // statusText is saved in onSaveInstanceState and compared with the no_track placeholder by
        // the broadcast and refresh code, so every title change goes through here.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Plays track at given index and updates display. If activity is not bound
     * to service, binds to it.
     *
     * @param index The index of the track to play.
     */
    private void playTrackAt(int index) {
        // The index is stored in the playlist even when playback cannot start, so the list still
        // reflects the chosen row.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The adapter lookup doubles as an index check: a row the adapter cannot return means
        // nothing is played.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = adapter != null ?
                adapter.getItem(index) : null;
        if (item != null && audioService != null) {
            // The service gets our playlist, a retry count of 0 and auto-resume off, then a play
            // intent naming the track index.
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    this, audioService.getClass());
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing the cached view makes refreshPlaybackUi take the service's now-playing text
            // as the title, since it replaces the title whenever trackTitleView is null.
            trackTitleView = null;
            // If no binding exists, the same play intent is used to bind, and onServiceConnected
            // refreshes the UI; otherwise the UI is refreshed at once.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlaybackUi();
            }
        }
    }

    /**
     * Saves playback state info using shared preferences.
     */
    @SuppressWarnings("deprecation")
    private void savePlaybackState() {
        // Saves the first fully visible row (0 when none is fully visible) under "listIndex" for
        // refreshPlaylistAdapter to scroll back to, plus the player state name and current track
        // index. Runs from onPause and before a refresh.
        if (layoutManager != null) {
            int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (pos == RecyclerView.NO_POSITION) {
                pos = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", pos);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    // commit writes synchronously, so the values are on disk before the activity
                    // is paused further.
                    editor.commit();
                }
            }
        }
    }

    /**
     * Starts spinning refresh indicator.
     */
    @SuppressWarnings("ConstantConditions")
    private void startRefreshSpinner() {
        // If the menu item does not exist yet, refreshSpinning records the request and
        // onCreateOptionsMenu starts the spinner once it does; the flag is also saved under
        // "StartProgressWhenActionReady".
        refreshSpinning = false;
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        } else {
            refreshSpinning = true;
        }
    }

    /**
     * Stops spinning refresh indicator.
     */
    @SuppressWarnings("ConstantConditions")
    private void stopRefreshSpinner() {
        // Collapsing is skipped without a menu item, but the flag is always cleared so a deferred
        // start does not fire later.
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
        }
        refreshSpinning = false;
    }

    /**
     * Updates UI for playback.
     */
    @SuppressWarnings("ConstantConditions")
    private void refreshPlaybackUi() {
        // Two outcomes: if the service is playing this playlist, the seek bar, times, title and
        // buttons follow the service; otherwise everything resets to the no-track state and the
        // rows are redrawn.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);
                // Until the service reports prepared, duration and position are not read and the
                // bar stays at 0.
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when the view is not
                    // cached, no status is set, or the status is the no_track placeholder, so an
                    // error or stream title already shown is kept.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    String text;
                    int pos = audioService.getPosition();
                    // A position of -1 is shown as 0 and "0:00"; a duration of -1 likewise shows
                    // "0:00" as the total.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        text = TimeFormatter.format(pos);
                    } else {
                        seekBar.setProgress(0);
                        text = "0:00";
                    }
                    setCurrentTimeText(text);
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        text = TimeFormatter.format(duration);
                    } else {
                        text = "0:00";
                    }
                    setTotalTimeText(text);
                    // Starts the one-second seek bar updater while playing; the updater stops by
                    // itself when playback stops.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // The listener is set again on each refresh. Only user drags seek, and only while
                // the service plays this playlist, but the elapsed label follows the drag either
                // way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }

                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isServicePlayingPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                });
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopBlinking();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Stops blinking the elapsed time.
     */
    private void stopBlinking() {
        // Only when the time label has been found: the blinker is stopped and the label forced
        // visible, since a stop during the invisible phase would leave it hidden.
        if (blinker != null &&
                currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Updates the shuffle/linear indicator.
     */
    @SuppressWarnings("deprecation")
    private void updateShuffleIndicator(ShuffleMode mode) {
        // SEQUENTIAL shows the shuffle icon in the inactive color and SHUFFLE the accent color;
        // any other mode gets the default drawable and color and returns early.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (button != null) {
            int color;
            switch (mode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    color = defaultColor;
                    break;

                case SHUFFLE:
                    color = accentColor;
                    break;

                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets shuffle mode.
     */
    @SuppressWarnings("deprecation")
    private void setShuffleMode(ShuffleMode mode, String message) {
        // The local playlist takes the mode first and is shuffled when it is SHUFFLE. The
        // service's playlist is then updated, but reshuffled only when hasSameOrder reports that
        // its order differs from ours, so a playlist shared with the service is not shuffled
        // twice.
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = (audioService != null ? audioService.getPlaylist() : null);
        if (serviceList != null) {
            serviceList.shuffleMode = mode;
            if (mode == ShuffleMode.SHUFFLE &&
                    (playlist != null ? !serviceList.hasSameOrder(playlist) : true)) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The mode name is saved so getSavedShuffleMode, the menu check marks and the playlist
        // receivers all agree; the toast appears only for a non-empty message, and the menu path
        // passes null.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat indicator.
     */
    @SuppressWarnings("deprecation")
    private void updateRepeatIndicator(RepeatMode mode) {
        // OFF shows the repeat icon in the inactive color, ONE_TRACK the repeat-one icon in
        // accent, ALL_TRACKS the repeat icon in accent; other modes get the default drawable and
        // color and return early.
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            int color;
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    color = defaultColor;
                    break;

                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_one_black_24dp));
                    color = accentColor;
                    break;

                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = accentColor;
                    break;

                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Sets repeat mode.
     */
    @SuppressWarnings("deprecation")
    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode goes to the service, the local playlist, the indicator and the preferences
        // file, so a later rebind or reload picks up the same mode.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Gets the repeat mode from the shared preferences, and failing that,
     * from the current playlist if nonnull, then from the audio service if
     * bound, then from the enums.
     *
     * @return The repeat mode read.
     */
    private RepeatMode getSavedRepeatMode() {
        // getString returns "OFF" when nothing is stored, and valueOf either returns a constant or
        // throws IllegalArgumentException for an unknown name. So the fallbacks to the playlist,
        // the service and OFF apply only when getPrefs returns null.
        SharedPreferences prefs = getPrefs();
        String name = null;
        RepeatMode repeat = null;
        if (prefs != null) {
            name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeat = RepeatMode.valueOf(name);
        }
        if (repeat == null) {
            if (playlist != null) {
                repeat = playlist.repeatMode;
            } else if (audioService != null) {
                repeat = audioService.getRepeatMode();
            } else {
                repeat = RepeatMode.OFF;
            }
        }
        return repeat;
    }

    /**
     * Gets the shuffle mode from the shared preferences, and failing that,
     * from the current playlist if nonnull, then from the audio service if
     * bound, then from the enums.
     *
     * @return The shuffle mode read.
     */
    private ShuffleMode getSavedShuffleMode() {
        // Same scheme as getSavedRepeatMode: SEQUENTIAL when nothing is stored, and the playlist,
        // service and SEQUENTIAL fallbacks apply only without a preferences object.
        SharedPreferences prefs = getPrefs();
        String name = null;
        ShuffleMode mode = null;
        if (prefs != null) {
            name = prefs.getString("PLAYLIST_MODE", ShuffleMode.SEQUENTIAL.name());
            mode = ShuffleMode.valueOf(name);
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Returns true if service is playing this playlist.
     */
    private boolean isServicePlayingPlaylist() {
        // The common gate for driving the UI from the service: true only with a service, a local
        // playlist, and isSamePlaylist matching the service's playlist. AudioServiceReceiver
        // ignores all broadcasts while it is false.
        return audioService != null &&
                playlist != null &&
                playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Sets time total time text.
     */
    private void setTotalTimeText(String text) {
        // The total-time view is cached on first use; a layout without it makes this a no-op.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Sets current time elapsed text.
     */
    private void setCurrentTimeText(String text) {
        // This cached view is also the one the blinker toggles and stopBlinking restores.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Shows toast message.
     *
     * @param message The message to show.
     */
    private void showToast(final String message) {
        // One Toast is created lazily and reused, so quick repeated toggles replace the text on
        // screen instead of queuing several toasts.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Applies theme color to specific views.
     */
    private void applyThemeColors(int color) {
        // With -1 the accent becomes the text color of the toolbar theme, if that attribute
        // resolves; otherwise the earlier accent stays. Any other value is used directly, as
        // onToolbarSwatchReady does.
        int theme;
        if (color == -1) {
            theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (theme != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
                accentColor = color;
            }
        } else {
            accentColor = color;
        }
        // The inactive color for the shuffle and repeat indicators is derived from the accent
        // under the toolbar theme, or equals the accent when no theme resolves.
        defaultColor = accentColor;
        theme = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (theme != 0) {
            defaultColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), accentColor);
        }
        // The play, pause, previous and next buttons and the three text labels take the accent;
        // the two indicators take the inactive color until updateShuffleIndicator and
        // updateRepeatIndicator recolor them for their modes.
        ImageView imageView = (ImageView) findViewById(R.id.play);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.pause);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
        imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null) {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            imageView.setColorFilter(defaultColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(accentColor);
        }
    }

    /**
     * Checks whether the device has a telephony radio.
     *
     * @return true if the device has a telephony radio, false otherwise.
     */
    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
        // false. This hides the ringtone menu entry and blocks setting a ringtone on such devices.
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null ||
                telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track.
     */
    private void handPlaylistToService(Playlist newPlaylist) {
        // Moves a freshly loaded or expanded playlist into the service while keeping the service's
        // current track. Nothing happens without a service or a playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.checkConsistency();
                // If the service's list does not match ours but is the same playlist, the current
                // index is carried across; a different playlist makes the method return without
                // handing anything over.
                if (!serviceList.matches(playlist)) {
                    if (!serviceList.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int oldIndex = serviceList.getCurrentIndex();
                    // The service list's index is trusted only if it still points at the service's
                    // current item. Otherwise the item is searched in the new list, first as an
                    // item, then by uri. Example: the stale index 3 no longer holds the current
                    // item, which is found at 5 in the new list, so the new list's index becomes
                    // 5; if it is not found, -1 fails isValidIndex and the new list keeps its own
                    // index.
                    if (oldIndex == -1 ||
                            !AudioItem.areSame(serviceList.getItem(oldIndex), audioService.getCurrentItem())) {
                        AudioItem serviceAudioItem = audioService.getCurrentItem();
                        if (serviceAudioItem != null) {
                            oldIndex = newPlaylist.indexOf(serviceAudioItem);
                            if (oldIndex == -1) {
                                oldIndex = newPlaylist.indexOf(serviceAudioItem.uri);
                            }
                        } else {
                            oldIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(oldIndex)) {
                        newPlaylist.setCurrentIndex(oldIndex);
                    }
                }
                // The service's playback state is copied into the new list, which
                // savePlaybackState later writes out by name.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Every key written here is read back in onCreate; onRestoreInstanceState adds nothing of
        // its own.
        super.onSaveInstanceState(state);

        /*
         * Save track info information.
         */
        if (pendingItem != null) {
            // Saving the item being fetched lets onCreate mark track info as restoring and lets
            // dialog 3 restart the fetch after recreation.
            state.putParcelable("GettingTrackInfo", pendingItem);
        }

        state.putString("LastBad7Html", lastBadHtml);
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog view only while it is showing; otherwise
        // the key is left out and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                state.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);

        /*
         * Save refresh action state.
         */
        state.putBoolean("StartProgressWhenActionReady", refreshSpinning);
        state.putBoolean("NeedRefreshAction", needRefreshAction);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // save the status text
        state.putString("StatusText", statusText);

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onToolbarSwatchReady(int toolbarColor, int textColor) {
        // -1 means no toolbar color: the music controls background keeps its look, while the text
        // color is still applied, and a -1 text color makes applyThemeColors use the theme.
        if (toolbarColor != -1) {
            this.toolbarColor = toolbarColor;
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (linearLayout != null) {
                linearLayout.setBackgroundColor(this.toolbarColor);
            }
        }
        applyThemeColors(textColor);
    }

    @Override
    public void onClick(View v) {
        /*
         * Handles the player buttons; the rows (playlist items)
         * are handled by onItemClick().
         */
        if (v != null) {
            int id = v.getId();
            // Play restarts the service on our playlist at its current index (0 without a
            // playlist) with a retry count of 0. Nothing happens while no service reference is
            // held.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    Intent intent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX",
                            (playlist != null ? playlist.getCurrentIndex() : 0));
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    getEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                // The user clicked the Pause button. Pause playback.
                if (audioService != null) {
                    // Pause and Stop are sent as service actions so the service changes state
                    // itself and reports back through STATE_CHANGED broadcasts.
                    Intent intent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                // The user clicked the Stop button. Stop playback.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // The user clicked the Previous button. Skip to the previous track.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                    return;
                }
                if (playlist != null) {
                    playlist.previous();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                // The user clicked the Next button. Skip to the next track.
                if (isServicePlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(intent);
                    return;
                }
                if (playlist != null) {
                    // The same rule as Previous: the service skips when it owns playback,
                    // otherwise the local playlist advances with reason MANUAL and no playback
                    // starts.
                    playlist.next(Playlist.AdvanceReason.MANUAL);
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                // Toggles on the saved mode: SEQUENTIAL goes to SHUFFLE, any other mode back to
                // SEQUENTIAL, each with a confirming toast.
                if (getSavedShuffleMode() == ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(ShuffleMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(ShuffleMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast naming
                // the new mode.
                RepeatMode repeat = getSavedRepeatMode();
                switch (repeat) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 50 is the write-settings screen started by requestWriteSettingsPermission.
        // The result code is ignored: canWriteSettings is checked again, and if allowed the chain
        // resumes with the storage permission step for the stored type and track.
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if (pendingPermissionRequest != -1 && pendingTrackIndex != -1) {
                    requestAndSetRingtone(pendingPermissionRequest, pendingTrackIndex);
                }
            } else {
                pendingPermissionRequest = -1;
                pendingTrackIndex = -1;
            }
        }
        // The superclass sees every result, including code 50.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 to 3 are the ringtone types used by requestAndSetRingtone. An empty
        // grant array, as when the request is interrupted, counts as denied and nothing is set.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        // The pending state is cleared for every request code, so a later result never reuses an
        // old track index.
        pendingPermissionRequest = -1;
        pendingTrackIndex = -1;
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // A running metadata task is cancelled so it does not post dialogs for a destroyed
        // activity; the service binding itself is released in onStop.
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;

        // clear service reference
        audioService = null;

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The player type is re-read from PodcastPreferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);
        // Binds only when no binding is up or pending. BIND_AUTO_CREATE creates the service if
        // needed, and the result arrives in playbackConnection.onServiceConnected.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null, so repeated starts
        // do not register twice; onStop unregisters them and nulls the fields.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver();
            if (audioReceiver != null) {
                broadcastManager.registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null) {
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null) {
                broadcastManager.registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes at once with whatever service reference is held; onServiceConnected refreshes
        // again when the new binding completes.
        refreshPlaybackUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is written back to its file unless the manager is already saving
        // or expanding, so leaving the screen does not start a second write over a running one.
        if (playlistExpandable && !Audio464642_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        // cacheTask reads activity fields from a background thread, so it is cancelled before the
        // views and bindings go away.
        if (cacheTask != null) {
            cacheTask.cancel(true);
            cacheTask = null;
        }
        // Unbinding also releases a bind that has not connected yet; both flags are reset so
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(playbackConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            broadcastManager.unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Cached views are dropped so they are looked up afresh after restart.
        trackTitleView = null;
        seekBar = null;
        // The spinner's action view is collapsed and refreshSpinning cleared, so a restart does
        // not resume a spin.
        stopRefreshSpinner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: an EXPANDED status from the manager triggers a new
        // expansion and returns, and a SAVED status reloads the file with the 24-hour limit.
        if (playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio464642_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
                return;
            }
            if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * Receiver for broadcasts from {@code PlaylistManager}.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        /**
         * Receives broadcast message.
         *
         * @param context The context.
         * @param intent  The intent.
         */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns manager results into UI and service updates; it is registered for LOADED,
            // NOT_LOADED, SAVED, EXPANDED and ERROR.
            String action = intent.getAction();
            PlaylistStatus status;
            boolean shouldUpdateService;
            if ("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist is replaced: true when a service is held and its
                // list is null or the same playlist as our old one. Example: a service with no
                // playlist gives true; one busy with another playlist gives false, so it is left
                // alone.
                boolean serviceBehind = !(audioService == null ||
                        (audioService.getPlaylist() != null &&
                                !audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = getSavedRepeatMode();
                ShuffleMode shuffleMode = getSavedShuffleMode();
                // The loaded list is read from the manager's static slot; null leaves everything
                // as it was.
                Playlist newPlaylist = Audio464642_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    // The saved modes override whatever the file stored, so the indicators and
                    // playback follow the user's last choice.
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    handPlaylistToService(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());
                    // The loaded list, now with the saved modes, is written back to the file.
                    savePlaylist();
                    // When the service was on our playlist or had none, it is given the new list
                    // again even if handPlaylistToService returned early.
                    if (serviceBehind) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                    refreshPlaybackUi();
                    if (audioService != null) {
                        // A service paused on this playlist sends no new state broadcast, so
                        // blinking is started here.
                        if (isServicePlayingPlaylist() &&
                                audioService.getState() == PlaybackState.Paused) {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved file, so the playlist is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as a load, except that no save is requested, since expandPlaylist
                // asked the manager to save after expanding. The spinner stops even when no
                // playlist came back.
                shouldUpdateService = !(audioService == null ||
                        (audioService.getPlaylist() != null &&
                                !audioService.getPlaylist().isSamePlaylist(playlist)));
                RepeatMode repeatMode = getSavedRepeatMode();
                ShuffleMode shuffleMode = getSavedShuffleMode();
                Playlist newPlaylist = Audio464642_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    handPlaylistToService(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIndicator(getSavedShuffleMode());
                    updateRepeatIndicator(getSavedRepeatMode());
                    if (shouldUpdateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                stopRefreshSpinner();
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // nothing to do when the playlist was saved
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464642.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status name is mapped with valueOf, which throws for an unknown name. Only
                // ERROR_EXPANDING changes the UI, by stopping the spinner; load and save errors
                // leave it as is.
                String value = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
                if (value != null) {
                    status = PlaylistStatus.valueOf(value);
                    switch (status) {
                        case ERROR_EXPANDING:
                            stopRefreshSpinner();
                            break;

                        case ERROR_LOADING:
                            break;

                        case ERROR_SAVING:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Updates playlist adapter data.
     */
    @SuppressWarnings("deprecation")
    private void refreshPlaylistAdapter() {
        // Without a recycler there is nothing to fill, and auto-play is skipped as well.
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter with this activity as click and menu listener and the
        // row layout; later calls only swap in the new playlist.
        if (recyclerView.getAdapter() == null) {
            ItemClickListener clickListener = this;
            ContextMenuListener menuListener = this;
            int layoutRes = R.layout.audio_list_row_audio464642;
            recyclerView.setAdapter(new PlaylistAdapter(this,
                    clickListener, menuListener, playlist, layoutRes));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        // Scrolls back to the row saved under "listIndex" by savePlaybackState, or to row 0 if
        // none was saved.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int pos = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(pos);
            }
        }

        /*
         * Start the requested track if the service is stopped, or paused
         * on another playlist.
         */
        if (playlist != null && audioService != null) {
            // A requested track starts only if the service is stopped, or paused on a different
            // playlist, so current playback is never interrupted. The request is dropped either
            // way once checked.
            if (autoPlayTrack >= 0) {
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isServicePlaylist)) {
                    playTrackAt(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With nothing requested, the method returns before clearing autoPlayPending,
                // which is already false in this case.
                if (!autoPlayPending) {
                    return;
                }
                boolean isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && !isServicePlaylist)) {
                    playTrackAt(0);
                }
            }

            // autoPlayPending is cleared only once both the playlist and the service exist.
            autoPlayPending = false;
        }
    }

    /**
     * Receiver for broadcasts from {@code AudioCacheService}.
     */
    @SuppressWarnings("WeakerAccess")
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        /**
         * Receives broadcast message.
         *
         * @param context The context.
         * @param intent  The intent.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The list position and player state are saved on every pause, since the activity may be
        // killed after this.
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the instance is being retained across a configuration change; onPause resets
        // the mark to false.
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // When sharing is enabled the share item is pinned to the action bar with its icon;
        // otherwise it is removed from the menu.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // refreshItem is kept for startRefreshSpinner and stopRefreshSpinner, and a spin requested
        // before the menu existed starts now; without the refresh action the item is removed and
        // the reference cleared.
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshSpinning) {
                startRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the shuffle and repeat submenus check the entry matching the
        // saved modes, so toggling via the buttons also shows in the menu.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                int checkedId = getSavedShuffleMode() == ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem subItem = subMenu.findItem(checkedId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeat = getSavedRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (repeat) {
                    case OFF:
                        break;
                    case ONE_TRACK:
                        checkedId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkedId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem subItem = subMenu.findItem(checkedId);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle all possible menu actions.
        boolean handled = false;
        RepeatMode repeat;
        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;

            // The scroll position is saved before the list is rebuilt, so refreshPlaylistAdapter
            // can return to it after PLAYLIST_EXPANDED.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = true;
                break;

            // The shuffle entries leave handled false, so the superclass also receives them after
            // the mode is set.
            case R.id.shuffle_mode_on:
                setShuffleMode(ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(ShuffleMode.SEQUENTIAL, null);
                break;

            // The repeat entries act only with a playlist loaded; without one the item is passed
            // to the superclass unchanged.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeat = RepeatMode.OFF;
                    setRepeatMode(repeat, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeat = RepeatMode.ONE_TRACK;
                    setRepeatMode(repeat, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeat = RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeat, null);
                    handled = true;
                }
                break;

            case R.id.stop:
                // The user clicked the Stop button. Stop playback.
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.share:
                String subject = "";
                // The service's now-playing text is preferred once it is prepared (the no_track
                // placeholder is ignored), and a remote current item adds its uri after a space.
                if (audioService != null && audioService.isPrepared()) {
                    String text = audioService.getNowPlayingText();
                    if (text != null &&
                            text.length() > 0 &&
                            !text.equals(getString(R.string.no_track))) {
                        subject = getString(R.string.listening_to, text).toString();
                    }
                    AudioItem currentData = audioService.getCurrentItem();
                    if (currentData != null && currentData.isRemote()) {
                        if (subject.length() > 0) {
                            subject += " ";
                        }
                        subject += currentData.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    subject = buildTrackLabel(playlist.getCurrentItem());
                }
                // Example: nothing playing and no current index leaves the subject empty, so it
                // becomes the listening_to string with the app name.
                if (subject.length() == 0) {
                    subject = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
                }
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, subject);
                startActivity(intent);
                handled = true;
                break;
        }

        // Items this method did not mark handled go to the superclass, and its false result is
        // passed on; everything else reports the event as consumed.
        if (!handled) {
            if (!super.onOptionsItemSelected(item)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Handle list item clicks.
     *
     * @param index The index of the list item clicked. The first list item is index 0.
     */
    @Override
    public void onItemClick(int index) {
        // Negative row indexes are ignored; valid ones play at once through playTrackAt.
        if (index < 0) {
            return;
        }

        playTrackAt(index);

        getEventName();
        getActivityTitleForAnalytics();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Returns a list of the parent activity's fully-qualified class names.
     *
     * @return The array of classes.
     */
    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from a string array resource, so the up target can change
        // without code changes.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Returns the type to use for analytics.
     *
     * @return The analytics type.
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    /**
     * Returns the title to use for analytics.
     *
     * @return The analytics title.
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio464642_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Requests permission to write to settings.
     */
    private void requestWriteSettingsPermission(int type, int trackIndex) {
        // The type and track are kept so onActivityResult can continue the chain. OK opens the
        // system write-settings screen for this package with request code 50; Cancel or dismissing
        // clears the pending state.
        pendingPermissionRequest = type;
        pendingTrackIndex = trackIndex;
        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 50);
                                break;

                            default:
                                pendingPermissionRequest = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }

                },
                new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingPermissionRequest = -1;
                        pendingTrackIndex = -1;
                    }

                });
    }

    private boolean canWriteSettings() {
        // From API 23 on, Settings.System.canWrite decides; below that level the method always
        // returns true.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Sets the specified audio item to the default ringtone.
     *
     * @param index The index of the audio item.
     * @param type  The RingtoneManager constant such as RingtoneManager.TYPE_RINGTONE
     *              or RingtoneManager.TYPE_ALARM.
     */
    private void setRingtone(int index, int type) {
        // Needs mounted external storage. Live streams are refused, and so is the ringtone type on
        // devices without telephony. Otherwise SetRingtoneService gets the item, the playlist
        // folder and the type, and answers with broadcasts to SetRingtoneReceiver.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                // An invalid index leaves the item null, which gives the "could not get selected
                // item" toast rather than an exception.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                    serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", item);
                    serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    serviceIntent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(serviceIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Gets the name of the given ringtone type.
     *
     * @param type The RingtoneManager ringtone type.
     * @return The name of that ringtone type.
     */
    private String getRingtoneTypeName(int type) {
        // Maps the three RingtoneManager types to their display names; any other value throws
        // IllegalArgumentException, so only those three may be passed.
        int resId;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                resId = R.string.ringtone;
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                resId = R.string.notification_sound;
                break;

            case RingtoneManager.TYPE_ALARM:
                resId = R.string.alarm_sound;
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return getString(resId);
    }

    /**
     * Builds the context menu for a playlist row.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, int index) {
        // Each entry's item id is the row index and its group id selects the action: 6 track info,
        // 1 ringtone, 2 notification, 3 alarm, 4 share. The header shows the track title, and an
        // item that cannot be read gets neither the title nor the track info entry.
        if (playlist != null &&
                playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, index, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry needs both the enabled flag and a telephony radio, matching the
            // check in setRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, index, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles context menu selections for playlist rows.
     *
     * @param item The item.
     * @return Whether we consumed this event or not.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu item id is the playlist row index, as set by onCreateContextMenu, and the
        // group id selects the action. An id of -1 goes to the superclass.
        int index = item.getItemId();
        // Ringtone, notification and alarm each pass through the write-settings check first. With
        // it granted the storage step follows at once; otherwise requestWriteSettingsPermission
        // starts the chain that onActivityResult resumes.
        if (index != -1) {
            int groupId = item.getGroupId();
            if (groupId != 6) {
                Intent intent;
                boolean isServicePlaylist;
                switch (groupId) {
                    case 1:
                        if (ringtoneEnabled) {
                            if (canWriteSettings()) {
                                requestAndSetRingtone(1, index);
                            } else {
                                requestWriteSettingsPermission(1, index);
                            }
                            return true;
                        }
                        break;

                    case 2:
                        if (notificationEnabled) {
                            if (canWriteSettings()) {
                                requestAndSetRingtone(2, index);
                            } else {
                                requestWriteSettingsPermission(2, index);
                            }
                            return true;
                        }
                        break;

                    case 3:
                        if (alarmEnabled) {
                            if (canWriteSettings()) {
                                requestAndSetRingtone(3, index);
                            } else {
                                requestWriteSettingsPermission(3, index);
                            }
                            return true;
                        }
                        break;

                    case 4:
                        if (shareEnabled) {
                            // Share builds the same label as the menu share but for the chosen
                            // row, falling back to the app name. A disabled action or a failed
                            // lookup breaks out of the switch and still returns true below.
                            String errorMessage = null;
                            intent = null;
                            if (playlist != null) {
                                AudioItem audioItem = playlist.getItem(index);
                                if (audioItem != null) {
                                    String text = buildTrackLabel(audioItem);
                                    if (text.length() == 0) {
                                        text = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
                                    }
                                    intent = new Intent(android.content.Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                                } else {
                                    errorMessage = getString(R.string.error_could_not_get_selected_item);
                                }
                            } else {
                                errorMessage = getString(R.string.error_no_playlist);
                            }
                            if (errorMessage != null) {
                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                            if (intent != null) {
                                startActivity(intent);
                                return true;
                            }
                        }
                        break;

                    case 11:
                        // Download-and-play applies only to cacheable, non-live items. The cache
                        // gets a PendingIntent that plays this row in AudioService, carrying the
                        // playlist id, the manager's action prefix, the title, and a second
                        // PendingIntent that reloads the playlist file.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null &&
                                    audioItem.isCacheable() &&
                                    !audioItem.type.isLiveStream()) {
                                // Each PendingIntent gets its own code from IdGenerator.next(),
                                // so the play intent and the playlist load intent do not collide.
                                int requestCode = IdGenerator.next();
                                Playlist currentPlaylist = playlist;
                                String name = audioItem.title;
                                Intent playIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
                                        null, this, AudioService.class);
                                playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX",
                                        index);
                                playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE",
                                        0);
                                if (currentPlaylist != null) {
                                    playIntent.putExtra(
                                            "com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID",
                                            currentPlaylist.id);
                                }
                                playIntent.putExtra(
                                        "com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
                                        Audio464642_PlaylistManager.getActionPrefix());
                                if (name != null && !name.isEmpty()) {
                                    playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", name);
                                }
                                // The load intent is built by the manager for the same JSON file
                                // used by loadPlaylist and savePlaylist.
                                intent = Audio464642_PlaylistManager.createLoadIntent(this,
                                        "Audio464642_playlist.json");
                                playIntent.putExtra(
                                        "com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT",
                                        PendingIntent.getService(this, IdGenerator.next(), intent, 0));
                                PendingIntent pendingIntent = PendingIntent.getService(this,
                                        requestCode, playIntent, 0);
                                if (pendingIntent != null) {
                                    // With the cache service bound, downloadFile is called
                                    // directly; otherwise a DOWNLOAD intent with AUTOPLAY true and
                                    // the play PendingIntent starts the cache service.
                                    if (cacheService != null) {
                                        cacheService.downloadFile(audioItem.uri, false, true, pendingIntent);
                                    } else {
                                        intent = new Intent(
                                                "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                                                null, this.getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
                                                audioItem.uri);
                                        intent.putExtra(
                                                "com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY",
                                                true);
                                        intent.putExtra(
                                                "com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT",
                                                pendingIntent);
                                        startService(intent);
                                    }
                                    getEventName();
                                    getActivityTitleForAnalytics();
                                } else {
                                    Toast.makeText(
                                            this,
                                            R.string.error_unable_to_start_audio_service,
                                            Toast.LENGTH_LONG).show();
                                    return true;
                                }
                            }
                        }
                        return true;

                    case 12:
                        // Queues a plain download for cacheable, non-live items, directly or
                        // through a DOWNLOAD intent with AUTOPLAY false.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null &&
                                    audioItem.isCacheable() &&
                                    !audioItem.type.isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(audioItem.uri);
                                } else {
                                    intent = new Intent(
                                            "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                                            null, this.getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
                                            audioItem.uri);
                                    intent.putExtra(
                                            "com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                        return true;

                    case 13:
                        // Cancelling needs the bound cache service; without it the request does
                        // nothing but is still consumed.
                        if (playlist != null &&
                                cacheService != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.uri);
                            }
                        }
                        return true;

                    case 14:
                    case 15:
                        // Groups 14 and 15 both just play the row.
                        playTrackAt(index);
                        getEventName();
                        getActivityTitleForAnalytics();
                        return true;

                    case 16:
                        // Pause and Stop act only when this row is the current track of the
                        // playlist the service is playing; any other row is ignored.
                        if (audioService != null &&
                                playlist != null) {
                            isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (isServicePlaylist &&
                                    playlist.isCurrentIndex(index)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                intent = new Intent(audioService.getPauseAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        return true;

                    case 17:
                        if (audioService != null &&
                                playlist != null) {
                            isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (isServicePlaylist &&
                                    playlist.isCurrentIndex(index)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                intent = new Intent(audioService.getStopAction(),
                                        null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        return true;

                    case 18:
                        // Restart: the current service track seeks to 0. Whether current or not,
                        // the cache service's stored progress for the row's uri is reset to 0 when
                        // it is connected, and the rows are redrawn to show it.
                        boolean resetPlaylistAdapter = false;
                        if (audioService != null &&
                                playlist != null) {
                            isServicePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                            if (isServicePlaylist &&
                                    playlist.isCurrentIndex(index)) {
                                audioService.retryCount = 0;
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setProgress2(playlist.getUri(index), 0);
                                }
                                resetPlaylistAdapter = true;
                            } else if (cacheService != null) {
                                cacheService.setProgress2(playlist.getUri(index), 0);
                                resetPlaylistAdapter = true;
                            }
                        }
                        if (resetPlaylistAdapter) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                        return true;

                    case 19:
                        // Deletes the cached file for the row, directly or through a DELETE intent
                        // to the cache service.
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                if (cacheService != null) {
                                    cacheService.deleteCache(audioItem.uri);
                                } else {
                                    intent = new Intent(
                                            "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE", null,
                                            this.getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
                                            audioItem.uri);
                                    startService(intent);
                                }
                            }
                        }
                        return true;

                    default:
                        return super.onContextItemSelected(item);
                }
            } else if (playlist != null) {
                /*
                 * Track Information: the fetch starts when the progress
                 * dialog is prepared.
                 */
                AudioItem audioItem = playlist.getItem(index);
                if (audioItem != null) {
                    audioItem.type.isLiveStream();
                    pendingItem = audioItem;
                    showDialog(3);
                }
            }
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                // The inflated view is kept in a field so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog either way clears showingTrackInfo, so it is
                                // not reopened after recreation.
                                showingTrackInfo = false;
                            }

                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }

                        })
                        .create();

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels the running fetch, forgets the item and
                // removes the dialog, so the next request builds a fresh one; with no task running
                // the cancel changes nothing.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }

                });
                return progressDialog;

            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Each section (heading, divider line, text) is shown only when its saved string is
            // non-empty and hidden otherwise; a missing title shows track_has_no_title instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    titleView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                            : getString(R.string.track_has_no_title));
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The saved scroll offset is applied in a posted runnable, after the
                        // dialog has laid out the text, since scrolling earlier would have no
                        // content to move over.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // restore the saved scroll position once laid out
                            scrollView.post(new Runnable() {

                                @Override
                                public void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }

                            });
                        }
                        // Description is the last section, so returning here skips nothing.
                        return;
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for the pending item. Live streams get stream metadata
            // unless the url is known to give none; assets are read from the packaged file; other
            // items go through MetadataFetchTask.
            final AudioItem item = this.pendingItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (hasNewHtml(item.uri)) {
                        this.pendingItem = item;
                        MetadataFetchTask2.DownloadListener listener = new MetadataFetchTask2.DownloadListener() {

                            @Override
                            public void onMetadataDownloaded(StreamMetadata metadata) {
                                // An empty result records the url in lastBadHtml, so hasNewHtml
                                // makes the next request for this stream show the title-only
                                // dialog without fetching.
                                if (metadata == null || metadata == StreamMetadata.empty()) {
                                    lastBadHtml = item.uri;
                                }
                                showTrackInfo(item, metadata);
                            }

                            @Override
                            public void onError(String url, int code) {
                                // BAD_URL and NOT_A_STATUS_PAGE keep the
                                // stream address, so the next request for it skips the fetch.
                                if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE) {
                                    lastBadHtml = url;
                                }
                            }

                        };
                        MetadataFetchTask2 task = new MetadataFetchTask2(listener);
                        pendingTask = task;
                        task.execute(new String[]{item.uri});
                        return;
                    }
                    // The url is known to give no metadata, so the title-only dialog is shown at
                    // once.
                    showTrackInfo(item, StreamMetadata.empty());
                    return;
                }
                this.pendingItem = item;
                // Shared by the asset and remote fetches: it clears the pending state, removes the
                // progress dialog and fills dialog 2 from the result.
                TrackInfoCallback listener = new TrackInfoCallback() {

                    @Override
                    public void onTrackInfo(TrackInfo info) {
                        pendingTask = null;
                        pendingItem = null;
                        removeDialog(3);
                        // A non-empty fetched title wins, otherwise the playlist title is used;
                        // e.g. an info title of "" falls back to the item's title. With no info at
                        // all, artist, album and year are empty and their sections are hidden.
                        trackInfoTitle = info != null && info.title != null && info.title.length() > 0 ? info.title : item.title;
                        trackInfoArtist = info != null ? info.artist : "";
                        trackInfoAlbum = info != null ? info.album : "";
                        trackInfoYear = info != null ? info.year : "";
                        trackInfoShoutcast = "";
                        trackInfoDescription = item.description;
                        trackInfoScrollY = 0;
                        showingTrackInfo = true;
                        showDialog(2);
                    }

                };
                if (item.isAsset()) {
                    AssetMetadataTask task = new AssetMetadataTask(listener);
                    pendingTask = task;
                    try {
                        String uri = item.uri;
                        String folder = playlist != null ? playlist.folder : null;
                        // Asset paths are joined with the playlist folder: folder "audio" and uri
                        // "a.mp3" give "audio/a.mp3", while a null or empty folder leaves "a.mp3".
                        String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                        task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        return;
                    } catch (IOException exception) {
                        // If the asset cannot be opened, the pending state is cleared and the
                        // dialog is shown with the item's own title and description only.
                        exception.printStackTrace();
                        pendingTask = null;
                        this.pendingItem = null;
                        if (mainHandler != null) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    showTrackInfo(item, null);
                                }

                            });
                        }
                        return;
                    }
                }
                MetadataFetchTask task = new MetadataFetchTask(listener);
                pendingTask = task;
                task.execute(new String[]{item.uri});
                return;
            }
            // No pending item, as after a restore without a fetch, so the progress dialog is
            // removed instead of staying up.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeDialog(3);
                    }

                });
            }
        }
    }

    /**
     * Background task that aligns cache entries with files on disk and with what the service is
     * playing. The activity field must be set before execute, and its Boolean result tells
     * onPostExecute whether to redraw the rows. onStop cancels it through cacheTask.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {
        Audio464642 activity;

        @Override
        protected final Object doInBackground(Object[] param) {
            /*
             * Brings the cache item states in line with the files on disk
             * and with what the audio service is playing.
             */
            Playlist playlist = activity.playlist;
            boolean updated = false;

            if (playlist != null &&
                    activity.cacheService != null) {
                boolean cacheEnabled =
                        CacheSettings.isEnabled();
                boolean downloadQueuedItems =
                        CacheSettings.isAutoDownloadEnabled();
                // With a service held, the pass also sets play status; without one only the file
                // checks run.
                if (activity.audioService != null) {
                    boolean isServicePlaylist =
                            activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // When the service plays another playlist, AudioItem.empty() stands in for the
                    // current item, so no row here counts as the current one.
                    AudioItem currentAudioItem = isServicePlaylist ?
                            activity.audioService.getCurrentItem() : AudioItem.empty();
                    int capacity = activity.playlist.size();
                    for (int i = 0; i < capacity; ++i) {
                        // Checked on every row so cancelling from onStop stops the loop quickly.
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        boolean isCurrentAudioItem = item.isSameAs(currentAudioItem);
                        if (activity.cacheService.isTracked(uri)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                            // Per the service's cache entry: a cached entry whose file is gone, or
                            // with caching disabled, gets setAutoDelete(false). An uncached
                            // DOWNLOADED entry gets setAutoDelete(true) if its file exists, or
                            // status NONE if not.
                            if (cacheItem.cached) {
                                boolean cacheItemFileExists = cacheEnabled &&
                                        activity.cachedFileExists(cacheItem.fileName);
                                if (!cacheItemFileExists) {
                                    activity.cacheService.setAutoDelete(uri, false);
                                    updated = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    boolean cacheItemFileExists = cacheEnabled &&
                                            activity.cachedFileExists(cacheItem.fileName);
                                    if (cacheItemFileExists) {
                                        activity.cacheService.setAutoDelete(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                            CacheItem.CacheItemState state = cacheItem.state;
                            // With auto-download enabled, QUEUED entries are queued again if
                            // cacheable and not live. Otherwise a PLAYING or STREAMING entry that
                            // is not the service's current track is marked STOPPED.
                            if (downloadQueuedItems &&
                                    (state == CacheItem.CacheItemState.QUEUED)) {
                                if (item.isCacheable() &&
                                        !item.type.isLiveStream()) {
                                    activity.cacheService.queueDownload(item.uri);
                                }
                            } else {
                                if (state == CacheItem.CacheItemState.PLAYING ||
                                        state == CacheItem.CacheItemState.STREAMING) {
                                    if (!isServicePlaylist || !isCurrentAudioItem) {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.STOPPED);
                                        updated = true;
                                    }
                                }
                            }
                        }
                        // The current row's status follows the service: STREAMING or PLAYING while
                        // playing, depending on isStreaming, and PAUSED while paused.
                        if (isServicePlaylist &&
                                isCurrentAudioItem) {
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheItemState.STREAMING);
                                } else {
                                    activity.cacheService.setStatus(uri, CacheItem.CacheItemState.PLAYING);
                                }
                                updated = true;
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(uri, CacheItem.CacheItemState.PAUSED);
                                updated = true;
                            }
                        }
                    }
                } else {
                    int capacity = activity.playlist.size();
                    for (int i = 0; i < capacity; ++i) {
                        if (isCancelled()) {
                            break;
                        }
                        AudioItem item = activity.playlist.getItem(i);
                        if (item == null) {
                            continue;
                        }
                        String uri = item.uri;
                        if (activity.cacheService.isTracked(uri)) {
                            CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                            if (cacheItem.cached) {
                                boolean cacheItemFileExists = cacheEnabled &&
                                        activity.cachedFileExists(cacheItem.fileName);
                                if (!cacheItemFileExists) {
                                    activity.cacheService.setAutoDelete(uri, false);
                                    updated = true;
                                }
                            } else {
                                if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    boolean cacheItemFileExists = cacheEnabled &&
                                            activity.cachedFileExists(cacheItem.fileName);
                                    if (cacheItemFileExists) {
                                        activity.cacheService.setAutoDelete(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                    updated = true;
                                }
                            }
                        }
                    }
                }
            } else {
                if (activity.playlist != null) {
                    AudioCacheService cacheService = activity.cacheService;
                }
            }

            // Autoboxed to Boolean, which onPostExecute unboxes.
            return updated;
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean updated = (Boolean) result;
            // A cancelled task does not touch the list, and rows are redrawn only when some status
            // changed.
            if (!isCancelled()) {
                if (updated &&
                        activity.recyclerView != null) {
                    RecyclerView.Adapter adapter =
                            activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }

    }

    /**
     * Receives the service's state, position, now-playing, track and error broadcasts, registered
     * in onStart.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        @SuppressWarnings("deprecation")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts are ignored unless the service is playing this activity's playlist, so
            // another screen's playback never changes these controls.
            if (!isServicePlayingPlaylist()) {
                return;
            }
            if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
                intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);

                // valueOf throws for an unknown state name, so the service must send one of the
                // PlaybackState constant names.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState) {
                    // Preparing takes the title from the service, already shows Pause, stops
                    // blinking and resets the elapsed time to "0:00".
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        // The seek bar may not have been looked up yet, so it is found here before
                        // being reset.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // Stopping blanks the title unless it is the no_track placeholder, which
                        // is kept.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // Playing runs a full refresh, which also restarts the one-second seek
                        // updater.
                        refreshPlaybackUi();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;

                    // Paused shows Play and starts the elapsed-time blink, which continues until
                    // the next state change.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                }
                // Every state change redraws the rows so the current row's playing marker follows
                // the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action)) {
                // Seek position updates are applied only once the seek bar has been found.
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
                // An empty now-playing text becomes the no_track placeholder. A non-empty text
                // while the service is stopped is blanked unless the placeholder is showing,
                // matching the Stopped branch above.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null) {
                    if (audioService.getState() == PlaybackState.Stopped) {
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            nowPlayingText = "";
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action)) {
                // not handled
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
                // An error message replaces the track title until the next title update.
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
}
