/*
 * Shows a playlist of audio tracks in a RecyclerView with a transport bar (play, pause, previous,
 * next, shuffle, repeat, seek bar, times and title) and drives playback by sending intents to a
 * bound AudioService. On start it binds the service and registers three local broadcast receivers:
 * state, position, title and error broadcasts from the service update the bar, while
 * playlist-manager broadcasts replace the playlist after a load or expansion and hand it to the
 * service. The playlist is either built in onCreate from resource arrays or, when expandable,
 * loaded or expanded by Audio464651_PlaylistManager from a JSON file and saved back in onStop.
 * Context menu entries set a track as ringtone, notification or alarm sound after permission
 * checks, share a text description, open a track info dialog fed by background metadata tasks, or
 * manage cached downloads. Shuffle and repeat modes are stored in shared preferences and read back
 * from there rather than kept in fields.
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
import android.graphics.Color;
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

import java.io.File;
import java.io.IOException;

public class Audio464651 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean enabledFlag = true;
    /**
     * A single checker shared by every instance of the activity; isParentReachable asks it about
     * this activity with the key "material".
     */
    private static ParentActivityChecker parentChecker = new ParentActivityChecker();
    /**
     * Holds -1 until onCreate resolves it through ColorNames.getAppLabelId; share text falls back
     * to the name looked up from it when no track description can be built.
     */
    int appLabelId = -1;
    /**
     * Reread from PodcastPreferences on every onStart, so a change made elsewhere applies the next
     * time the activity becomes visible.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private int toolbarColor;
    /**
     * Text last passed to setTrackTitle, kept even when the title view is missing; it is saved and
     * restored across recreation and compared with the no_track string to tell whether a real
     * title is on screen.
     */
    private String statusText;
    /**
     * Set by audioConnection when the bind completes and cleared in onDestroy; every use checks
     * for null because clicks and broadcasts can arrive before the service is connected.
     */
    private AudioService audioService;
    /**
     * serviceBound means the connection is up, serviceBinding that bindService has been called;
     * onStart binds only when both are false, and onStop unbinds when either is true so a bind
     * still in flight is also released.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private boolean cacheServiceBound;

    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * When null, cache commands are sent as startService intents to AudioCacheService instead of
     * direct calls.
     */
    private AudioCacheService audioCacheService;
    private CacheSyncTask cacheSyncTask;

    /**
     * When true, the first track starts once both the playlist and the service are available;
     * onCreate resets it to false and it is cleared after use.
     */
    private boolean playFirstOnConnect;
    /**
     * Track index requested through the AutoPlayTrack intent extra, or -1 for none; it is consumed
     * once, either in setupPlaylistView or when the service connects.
     */
    private int autoPlayTrack = -1;

    /**
     * True between onRetainCustomNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    /**
     * Null until the options menu is created, or when the refresh item was removed;
     * startRefreshAnimation then records startProgressWhenReady instead of expanding it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when the spinner was asked for before the refresh menu item existed; onCreateOptionsMenu
     * starts it once the item is found, and the flag survives recreation through the saved state.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether the options menu keeps the refresh item; it is true for expandable
     * playlists, whose contents the playlist manager can rebuild.
     */
    private boolean needRefreshAction;

    /**
     * True when the track list must be loaded or expanded through Audio464651_PlaylistManager
     * instead of being built directly from resource arrays; it also gates saving in onStop and
     * recovery in onRestart.
     */
    private boolean playlistExpandable;

    /**
     * Reused by showToast so that quick repeated toggles replace the text of one toast rather than
     * queueing several.
     */
    private Toast toast = null;
    /**
     * Overwritten by applyThemeColors, which onCreate and onToolbarSwatchReady call, so the
     * initial value lasts only until the first theme pass.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    /**
     * Feature switches for the context-menu actions; each hides its entry in onCreateContextMenu
     * and makes the matching branch of onContextItemSelected do nothing.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls only the share item of the options menu: shown as an always-visible action when
     * true, removed when false.
     */
    private boolean shareMenuEnabled = true;

    /**
     * The list the screen shows; it can be replaced by a loaded or expanded playlist in
     * PlaylistManagerReceiver, or by the service's own instance when the service connects while on
     * the same playlist.
     */
    private Playlist playlist;
    private ActivePlaylistHolder trackLoader;
    private AudioServiceReceiver audioServiceReceiver;
    private SeekBar seekBar;
    /**
     * Which visibility the next blink tick applies to the current time view; it flips on each
     * tick.
     */
    private boolean blinkVisible = false;

    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Rotation of the default display captured in onCreate; stays -1 if no display is returned.
     */
    private int displayRotation = -1;
    /**
     * Created when the activity is constructed, so posted work runs on that thread's looper;
     * dialog changes triggered by metadata callbacks are routed through it.
     */
    private final Handler handler = new Handler();

    // Toggles the current time display while playback is paused
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public void run() {
            // Each tick shows the view when blinkVisible is true and hides it otherwise, then
            // inverts the flag, so successive ticks alternate; stopTimeBlink forces the view
            // visible again afterwards.
            if (currentTimeView != null) {
                currentTimeView.setVisibility(blinkVisible ? View.VISIBLE : View.INVISIBLE);
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Polls the service once per second: it reads the position, moves the seek bar and time text,
     * then reposts itself only while the service reports playing, so the loop ends by itself on
     * pause or stop. Clearing seekBar in onStop also ends it at the next tick.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null && seekBar != null) {
                int pos = audioService.getPosition();
                // A position of -1 means none is known; the text then shows 0:00 instead of a
                // formatted time.
                if (pos != -1) {
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                } else {
                    seekBar.setProgress(pos);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000);
                }
            }
        }
    };

    /**
     * Example: title "T", artist "R", year "Y" and no album give "T (R, Y)". A remote item then
     * gets its uri appended after a space. Without a title, only the uri is used. A non-empty
     * text is wrapped in listening_to.
     */
    private String describeTrack(AudioItem audioItem) {
        String description = "";

        if (audioItem != null) {
            String title = audioItem.title;
            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // Parts are joined in the order album, artist, year, separated by commas. Example:
                // title "T", album "A", artist "R" and year "Y" give "T (A, R, Y)"; with only a
                // year it becomes "T (Y)".
                if (hasAlbum || hasArtist || hasYear) {
                    title += " (";
                    if (hasAlbum) {
                        title += album;
                        if (hasArtist) {
                            title += ", " + artist;
                        }
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasArtist) {
                        title += artist;
                        if (hasYear) {
                            title += ", " + year;
                        }
                    } else if (hasYear) {
                        title += year;
                    }
                    title += ")";
                }

                description = title;

                // Remote items also carry their uri, so the shared text ends with it after a
                // space.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        description += " ";
                    }
                    description += audioItem.uri;
                }
            } else {
                String link = audioItem.uri;
                if (link != null && link.length() > 0) {
                    description = audioItem.uri;
                }
            }
        }

        // An empty description is returned unwrapped, which lets callers detect it by length and
        // substitute the application name.
        return description.length() > 0 ? getString(R.string.listening_to, description) : description;
    }
    /**
     * Action and track awaiting a permission answer: 1 ringtone, 2 notification, 3 alarm, -1 none.
     * The type doubles as the runtime permission request code, and both are reset to -1 once the
     * request resolves or is dismissed.
     */
    private int pendingType = -1;
    private int pendingTrack = -1;

    /**
     * Second step of setting a sound: callers make sure WRITE_SETTINGS is allowed first. If
     * storage writing is already granted the sound is set at once; otherwise the runtime request
     * is made, after a confirm dialog when the platform asks for a rationale, and
     * onRequestPermissionsResult finishes the job using pendingTrack.
     */
    private void requestRingtonePermission(final int type, final int track) {
        pendingType = type;
        pendingTrack = track;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(Audio464651.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(Audio464651.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // The request code is pendingType, so onRequestPermissionsResult can
                            // map 1, 2 or 3 back to the matching RingtoneManager type.
                            case Dialog.BUTTON_POSITIVE:
                                // Request the permission
                                ActivityCompat.requestPermissions(Audio464651.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingType);
                                break;

                            // Cancel and any other button drop the pending request, so a later
                            // permission result cannot apply it.
                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                // Do nothing
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Do nothing
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(Audio464651.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        type);
            }
        } else {
            // Permission has already been granted
            switch (type) {
                // Maps the menu type to the RingtoneManager constant: 1 ringtone, 2 notification,
                // 3 alarm; any other value sets nothing but still clears the pending fields below.
                case 1:
                    setRingtone(track, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    setRingtone(track, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    setRingtone(track, RingtoneManager.TYPE_ALARM);
                    break;
            }

            // The pending fields are cleared because the request finished without a runtime
            // permission dialog.
            pendingType = -1;
            pendingTrack = -1;
        }
    }

    /**
     * Asks the playlist manager service to read Audio464651_playlist.json; the outcome arrives
     * later as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast handled by
     * PlaylistManagerReceiver. Callers pass 0 or 86400000 as the maximum age, the latter being 24
     * × 60 × 60 × 1000 ms, one day.
     */
    private void loadPlaylist( long maxAgeMillis ) {
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.action.LOAD", null, this,
                Audio464651_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464651_playlist.json");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }
    /**
     * The trackInfo fields hold the content of the info dialog (id 2) between onPrepareDialog
     * calls and go into the saved state, so the dialog reappears with the same text and scroll
     * position after recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * Item whose metadata is being fetched while the progress dialog (id 3) is up; it is saved as
     * a parcelable so a recreated activity still knows a fetch was pending.
     */
    AudioItem gettingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Last stream URL whose status page fetch ended with BAD_URL or NOT_A_STATUS_PAGE;
     * isNewBadHtml compares against it so the same URL is not fetched again, and it is kept across
     * recreation under the key LastBad7Html.
     */
    volatile String lastBadHtml;

    /**
     * Finishes a stream info request: the task fields are cleared at once, then on the handler the
     * progress dialog is removed, the dialog text is assembled into the trackInfo fields and the
     * info dialog is shown; onPrepareDialog copies those fields into the views.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata shoutcastInfo) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);

                    String title;
                    String shoutcast;
                    // This is a reference comparison against the object StreamMetadata.empty()
                    // returns.
                    if (shoutcastInfo != null && shoutcastInfo != StreamMetadata.empty()) {
                        // The song title goes two line separators below the item title, e.g. item
                        // "R" and song "S" give R, a blank line, then S; an empty song title
                        // leaves the item title alone.
                        String lineSep = System.getProperty("line.separator");
                        if (shoutcastInfo.getSongTitle().length() > 0) {
                            title = item.title + lineSep + lineSep + shoutcastInfo.getSongTitle();
                        } else {
                            title = item.title;
                        }
                        // A nonzero status reads as online. The listener, peak, maximum and
                        // bitrate lines follow, each but the last ending in a line separator.
                        shoutcast = getString(shoutcastInfo.status != 0 ? R.string.metadata_status_online
                                : R.string.metadata_status_offline) + lineSep;
                        shoutcast += getString(R.string.metadata_current_listeners,
                                shoutcastInfo.currentListeners, shoutcastInfo.uniqueListeners) + lineSep;
                        shoutcast += getString(R.string.metadata_peak_listeners, shoutcastInfo.peakListeners) + lineSep;
                        shoutcast += getString(R.string.metadata_max_listeners, shoutcastInfo.maxListeners) + lineSep;
                        shoutcast += getString(R.string.metadata_bitrate, shoutcastInfo.bitrate);
                    } else {
                        title = item.title;
                        shoutcast = "";
                    }
                    // Streams have no artist, album or year here, so onPrepareDialog hides those
                    // three sections.
                    String artist = "";
                    String album = "";
                    String year = "";

                    trackInfoTitle = title;
                    trackInfoArtist = artist;
                    trackInfoAlbum = album;
                    trackInfoYear = year;
                    trackInfoShoutcast = shoutcast;
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    showDialog(2);

                    isNewBadHtml(item.uri);
                }
            });
        }
    }

    /**
     * Returns whether the URL differs from the last URL known to return bad HTML.
     */
    private boolean isNewBadHtml(String url) {
        boolean newBad;

        // A null url counts as not new, so no fetch starts for an item without one; while
        // lastBadHtml is still null every non-null url counts as new.
        newBad = url != null && !url.equals(lastBadHtml);

        return newBad;
    }

    /**
     * Each entry is added with the action as its group id and the list position as its item id;
     * onContextItemSelected reads them back the same way. The whole menu is skipped for an invalid
     * position.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // Track info is offered only when the item exists; with a null item the generic
                // header is used and only the sound and share entries remain.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Add menu items

            if (ringtoneEnabled && hasTelephony()) {
                // The ringtone entry also needs a phone radio, as reported by hasTelephony.
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio464651_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Negative positions are ignored; otherwise playTrack moves the playlist cursor and asks the
     * service to play that row.
     */
    @Override
    public final void onItemClick( int position ) {
        if (position < 0) return;

        playTrack(position);
        getEventAction();
        getActivityTitleForAnalytics();
    }

    /**
     * Request code 50 comes back from the write-settings screen opened by
     * requestWriteSettingsPermission. If the permission is now granted and a request is pending,
     * the storage-permission step continues; otherwise the pending request is dropped. The
     * superclass sees every result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Check which request we're responding to
        switch (requestCode) {
            case 50:
                if (canWriteSettings()) {
                    if (pendingType != -1 && pendingTrack != -1) {
                        requestRingtonePermission(pendingType, pendingTrack);
                    }
                } else {
                    pendingType = -1;
                    pendingTrack = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        // A local copy of the field, read once so that all branches below see the same value.
        AudioService audioService = this.audioService;
        if (v != null) {
            switch (v.getId()) {
                // Hands the visible playlist to the service and starts its current row, or row 0
                // without a playlist, with player type 0. Nothing happens while the service is not
                // connected.
                case R.id.play:
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;

                        // Action names come from the service and the target is the service's own
                        // runtime class, so the intent reaches the service this activity is bound
                        // to.
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX",
                                playlist != null ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                        startService(intent);

                        getEventAction();
                        getActivityTitleForAnalytics();
                    }
                    break;

                case R.id.pause:
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;

                // When the service is on this playlist it moves to the previous track itself;
                // otherwise only the local cursor moves and the list is redrawn without playing
                // anything. Next works the same way.
                case R.id.prev:
                    if (isPlayingThisPlaylist()) {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.next(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;

                // Toggles between the two shuffle modes based on the saved preference rather than
                // the playlist's own field.
                case R.id.indicator_shuffle:
                    Playlist.ShuffleMode lastShuffleMode = loadShuffleMode();
                    if (lastShuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                                getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                                getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, starting from the saved
                // preference, and toasts the new mode.
                case R.id.indicator_repeat:
                    Playlist.RepeatMode lastRepeatMode = loadRepeatMode();
                    switch (lastRepeatMode) {
                        case OFF:
                            setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                                    getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                                    getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;

            }
        }
    }

    /**
     * The item id is the list position and the group id selects the action, as set up in
     * onCreateContextMenu. An id of -1 is passed to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position != -1) {
            Intent intent;

            switch (item.getGroupId()) {
                // Groups 1 to 3 share one path: WRITE_SETTINGS is checked first, and only then the
                // storage permission through requestRingtonePermission; without it, the settings
                // request remembers the type and position so the flow can resume in
                // onActivityResult.
                case 1:
                    // Set ringtone
                    if (ringtoneEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                        return true;
                    }
                    break;

                case 2:
                    // Set notification
                    if (notificationEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                        return true;
                    }
                    break;

                case 3:
                    // Set alarm
                    if (alarmEnabled) {
                        if (canWriteSettings()) {
                            requestRingtonePermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                        return true;
                    }
                    break;

                case 4:
                    // Share track
                    if (shareEnabled) {
                        // The intent stays null when no item can be found, so only the toasts run
                        // and the branch breaks to the return true below.
                        intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String description = describeTrack(audioItem);
                                // With no description, the text names the application instead,
                                // through ColorNames and appLabelId.
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ColorNames.getName(this,
                                            appLabelId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;

                case 6:
                    // Display track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.type.isLiveStream();
                            // The item is remembered and the progress dialog opened; its
                            // preparation in onPrepareDialog starts the actual metadata fetch.
                            gettingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    return true;

                // Download then play, only for cacheable items that are not live streams: a play
                // intent for this position is wrapped in a PendingIntent and handed to the cache
                // service, to be fired when the download finishes.
                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            // A fresh request code per PendingIntent keeps it from being matched
                            // with, and replacing, an earlier one for the same service.
                            int syncId = IdGenerator.next();
                            Playlist theList = playlist;
                            String title = audioItem.title;

                            // Play the file using AudioService when the download is done.
                            Intent playIntent = new Intent(
                                    "com.example.lagunatalterbaru2018dan2019.audio.action.PLAY", null, this, AudioService.class);
                            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", position);
                            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                            if (theList != null) {
                                playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID", theList.id);
                            }

                            // Get playlist using PlaylistManager.
                            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audio464651_PlaylistManager.getActionPrefix());
                            if (title != null && !title.isEmpty()) {
                                playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", title);
                            }
                            // A second PendingIntent, under its own request code, carries a LOAD
                            // request for the playlist file inside the play intent.
                            Intent loadIntent = Audio464651_PlaylistManager.createLoadIntent(this, "Audio464651_playlist.json");
                            int loadRequestId = IdGenerator.next();
                            PendingIntent pendingLoadIntent = PendingIntent.getService(this, loadRequestId,
                                    loadIntent, 0);
                            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT", pendingLoadIntent);

                            PendingIntent syncIntent = PendingIntent.getService(this, syncId,
                                    playIntent, 0);
                            // A bound cache service takes the download directly; otherwise a
                            // DOWNLOAD intent with AUTOPLAY true and the same PendingIntent is
                            // sent to it.
                            if (syncIntent != null) {
                                // Start an asynchronous download
                                if (audioCacheService != null) {
                                    audioCacheService
                                            .downloadFile(audioItem.uri, false,
                                                    true, syncIntent);
                                } else {
                                    intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null,
                                            this.getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
                                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", syncIntent);
                                    startService(intent);
                                }
                                getEventAction();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                        Toast.LENGTH_LONG).show();
                            }
                            return true;
                        }
                    }
                    break;

                case 12:
                    // "Download"
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        // Queues a plain download without playback; items that are not cacheable,
                        // or are live streams, break and still report handled.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.queueDownload(audioItem.uri);
                            } else {
                                intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                            return true;
                        }
                    }
                    break;

                // Cancelling needs the bound cache service; there is no intent path for it.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.uri);
                            return true;
                        }
                    }
                    break;

                case 19:
                    // "Delete from cache"
                    if (playlist != null) {
                        // Deletes the cached copy, directly when the cache service is bound or
                        // through a DELETE intent otherwise.
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", audioItem.uri);
                                startService(intent);
                            }
                            return true;
                        }
                    }
                    break;

                // Both play groups do the same thing as tapping the row.
                case 14:
                case 15:
                    // "Play"
                    playTrack(position);
                    getEventAction();
                    getActivityTitleForAnalytics();
                    return true;

                // Pause and stop apply only when the service is on this playlist and the position
                // is its current track; otherwise break leaves the service alone. Auto-resume is
                // turned off before the command goes out.
                case 16:
                    // "Pause"
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                        } else {
                            break;
                        }
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                        return true;
                    }
                    break;

                case 17:
                    // "Stop"
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                        } else {
                            break;
                        }
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                        return true;
                    }
                    break;

                case 18:
                    // "Reset playback position"
                    if (audioService != null && playlist != null) {
                        boolean doRefresh = false;
                        // On the current track the service seeks to 0 and the cached progress is
                        // zeroed; for another track only the cached progress is zeroed, and only
                        // when the cache service is bound. The list is then redrawn to show the
                        // reset.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.retryCount = 0;
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress2(playlist.getUri(position), 0);
                            }
                            doRefresh = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress2(playlist.getUri(position), 0);
                            doRefresh = true;
                        }
                        if (doRefresh) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                                return true;
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(item);
            }
            // Every break above lands here, so a recognised group reports the selection as handled
            // even when its checks failed and nothing was done.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Setup order matters: the controls stub is inflated and wired first, then the list, then
     * saved state is read, and only then is the playlist obtained, since that step reads flags
     * restored from the bundle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All service and playlist-manager broadcasts in this class travel through this
        // process-local manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Set activity title
        setToolbarTitle(R.string.Audio464651_activity_title);

        // Handle optional music control view
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout; if inflation returns
            // nothing the stub is hidden.
            stub.setInflatedId(View.NO_ID);
            View inflatedStub = stub.inflate();

            if (inflatedStub == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Buttons are looked up only if not already cached and the activity listens to each;
        // missing buttons are skipped.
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

        ImageButton b = (ImageButton) findViewById(R.id.prev);
        if (b != null) {
            b.setOnClickListener(this);
        }

        b = (ImageButton) findViewById(R.id.next);
        if (b != null) {
            b.setOnClickListener(this);
        }

        b = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (b != null) {
            b.setOnClickListener(this);
        }

        b = (ImageButton) findViewById(R.id.indicator_repeat);
        if (b != null) {
            b.setOnClickListener(this);
        }

        // The recycler view is required: later code calls getAdapter on it without a null check.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Resolved only once per instance.
        if (appLabelId == -1) {
            appLabelId = ColorNames.getAppLabelId(this);
        }

        // showingInfo becomes true when the info dialog was open or a fetch was still pending; the
        // load below then asks for a maximum age of 0 instead of one day.
        boolean showingInfo = false;
        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null) {
                showingInfo = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored status text is shown at once, before the service reports anything.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Get intent parameters
        Intent intent = getIntent();
        if (intent != null) {
            // -1 when the extra is absent.
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }
        playFirstOnConnect = false;

        // With the manager idle, an expandable playlist is loaded from its saved file and arrives
        // later by broadcast, while a fixed one is built right here from the resource arrays of
        // files, titles, descriptions and types. With the manager busy, its result will arrive by
        // broadcast, so nothing is requested.
        if (!Audio464651_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio464651_track_types, R.array.Audio464651_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;

                // Load from service; the playlist is set up after the load is complete
                long maxAgeMillis = (showingTrackInfo || showingInfo) ? 0 : 86400000;
                loadPlaylist(maxAgeMillis);
            } else {
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
                // The same id that expandPlaylist gives its playlist.
                expander.id = "Audio464651/playlist_891728_417767_464651";
                Playlist.PlaylistExpander loaded = expander.addTracks(this, R.array.Audio464651_track_files,
                        R.array.Audio464651_track_titles, R.array.Audio464651_track_descriptions,
                        R.array.Audio464651_track_types);
                // The saved shuffle and repeat modes and the owner class name are set before the
                // list is built.
                loaded.source = Playlist.PlaylistSource.AUTOMATIC;
                loaded.shuffleMode = loadShuffleMode();
                loaded.repeatMode = loadRepeatMode();
                loaded.ownerClassName = this.getClass().getName();
                playlist = loaded.build();
                setupPlaylistView();
            }
        } else {
            // On a fresh start during a manager operation the flags are recomputed here; after
            // recreation they came from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio464651_track_types, R.array.Audio464651_track_files);

                needRefreshAction = playlistExpandable;
            }

            // Shows the refresh spinner, or defers it until the menu exists.
            if (Audio464651_PlaylistManager.isExpanding(this)) {
                // Playlist manager is busy with the playlist
                startRefreshAnimation();
            }
        }

        // Volume keys adjust music volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);

        // The rotation is recorded only when a default display is returned.
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display curDisplay = wm.getDefaultDisplay();
        if (curDisplay != null) {
            displayRotation = curDisplay.getRotation();
        }

        // White means no fixed accent, so colors come from the toolbar theme.
        applyThemeColors(Color.WHITE);
    }

    /**
     * Two managed dialogs: 2 is the track info dialog, 3 the indeterminate progress shown while
     * metadata loads. Both are filled in or started by onPrepareDialog, which runs on each
     * showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setView(trackInfoView).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface dialog, int which ) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel( DialogInterface dialog ) {
                        showingTrackInfo = false;
                    }
                }).create();
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                // Cancelling stops the running task and removes the dialog, so the next
                // showDialog(3) builds it anew and prepares a fresh fetch. With no task running,
                // cancel only dismisses it.
                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (trackInfoTask != null) {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progress;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When enabled, the share item shows as an action with the share icon; otherwise it is
        // removed.
        if (shareMenuEnabled) {
            // Show the share item as an action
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

        // The refresh item is kept only for playlists the manager can rebuild; a spinner requested
        // before the menu existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdManager.loadContentAd(this, adLayout);
    }

    /**
     * The pending metadata task is cancelled with interruption allowed and the service reference
     * dropped; the unbind itself already happened in onStop.
     */
    @Override
    protected void onDestroy() {
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean handled = true;
        Playlist.RepeatMode repeatMode;
        Playlist.ShuffleMode shuffleMode;

        switch (item.getItemId()) {
            // Always shows the no-current-track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                break;

            // The share text is taken, in order, from the service when it is prepared (its
            // now-playing text unless empty or the no_track string, plus the uri for remote
            // items), else from the local current item via describeTrack, else the application
            // name.
            case R.id.share:
                String description = "";
                if (audioService != null && audioService.isPrepared()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0
                            && !trackTitle.equals(getString(R.string.no_track))) {
                        description = getString(R.string.listening_to, trackTitle);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (description.length() > 0) {
                            description += " ";
                        }
                        description += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    AudioItem audioItem = playlist.getCurrentItem();
                    description = describeTrack(audioItem);
                }
                if (description.length() == 0) {
                    description = getString(R.string.listening_to, ColorNames.getName(this,
                            appLabelId));
                }

                String message = description;

                Intent intent = new Intent(
                        android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                startActivity(intent);

                break;

            // Repeat choices need a playlist; without one the item goes to the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.OFF;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ONE_TRACK;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    repeatMode = Playlist.RepeatMode.ALL_TRACKS;
                    setRepeatMode(repeatMode, null);
                } else {
                    handled = false;
                }
                break;

            // Shuffle choices apply the mode and still pass the item on to the superclass, because
            // handled is set false.
            case R.id.shuffle_mode_off:
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;

            case R.id.shuffle_mode_on:
                shuffleMode = Playlist.ShuffleMode.SHUFFLE;
                setShuffleMode(shuffleMode, null);
                handled = false;
                break;

            // The scroll position is saved before the expand request, which replaces the playlist
            // when the PLAYLIST_EXPANDED broadcast arrives.
            case R.id.refresh:
                savePlaybackState();
                expandPlaylist();

                getEventAction();
                getActivityTitleForAnalytics();
                break;

            default:
                handled = false;
                break;
        }
        // Unhandled items go to the superclass, whose answer is returned.
        if (!handled) {
            if (super.onOptionsItemSelected(item)) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Playback and scroll state are written on every pause.
     */
    @Override
    protected void onPause() {
        super.onPause();

        savePlaybackState();

        retainingInstance = false;
    }

    /**
     * For id 2, each optional section (artist, album, year, stream status, description) shows its
     * heading, divider and text only when its field is non-empty and hides all three otherwise.
     * For id 3, the metadata fetch for gettingTrackInfoItem starts.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case 2:
                if (showingTrackInfo && trackInfoView != null) {
                    TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        // An empty or null title shows the track_has_no_title string.
                        textView.setText(trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle
                                : getString(R.string.track_has_no_title));
                    }
                    View view = (View) trackInfoView.findViewById(R.id.artist_heading);
                    View divider = (View) trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = (View) trackInfoView.findViewById(R.id.album_heading);
                    divider = (View) trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = (View) trackInfoView.findViewById(R.id.year_heading);
                    divider = (View) trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    view = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                    divider = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    // Set content
                    view = (View) trackInfoView.findViewById(R.id.description_heading);
                    divider = (View) trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null) {
                            view.setVisibility(View.VISIBLE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            final ScrollView scrollView = (ScrollView) trackInfoView
                                    .findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll is posted to the view's queue so it runs after the
                                // pending layout of the new text; trackInfoScrollY is 0 for a new
                                // dialog and the saved offset after recreation.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                        }
                        if (divider != null) {
                            divider.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case 3:
                final AudioItem audioItem = gettingTrackInfoItem;
                if (audioItem != null) {
                    // Live streams query their status page unless this URL last failed as bad
                    // HTML; in that case the dialog opens with empty metadata and only title and
                    // description show.
                    if (audioItem.type.isLiveStream()) {
                        if (isNewBadHtml(audioItem.uri)) {
                            gettingTrackInfoItem = audioItem;
                            MetadataFetchTask2.DownloadListener shoutcastListener =
                                    new MetadataFetchTask2.DownloadListener() {
                                        @Override
                                        public void onMetadataDownloaded( StreamMetadata shoutcastInfo ) {
                                            showTrackInfo(audioItem, shoutcastInfo);
                                        }

                                        @Override
                                        public void onError( String url, int code ) {
                                            // BAD_URL and NOT_A_STATUS_PAGE
                                            // remember the stream URL
                                            if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE) {
                                                // Only these two codes mark the URL, so the next
                                                // request for the same stream skips the fetch.
                                                lastBadHtml = url;
                                            }
                                        }
                                    };
                            // The task is stored so cancelling the progress dialog or destroying
                            // the activity can cancel it.
                            MetadataFetchTask2 shoutcastTask = new MetadataFetchTask2(shoutcastListener);
                            trackInfoTask = shoutcastTask;
                            shoutcastTask.execute(new String[]{audioItem.uri});
                        } else {
                            showTrackInfo(audioItem, StreamMetadata.empty());
                        }
                        break;
                    }
                    // Files and remote tracks go through TrackInfoCallback: when info arrives the
                    // progress dialog is removed and the info dialog shows title, description and
                    // any artist, album and year; a null info leaves those three empty.
                    gettingTrackInfoItem = audioItem;
                    TrackInfoCallback listener =
                            new TrackInfoCallback() {
                                @Override
                                public void onTrackInfo( TrackInfo info ) {
                                    trackInfoTask = null;
                                    gettingTrackInfoItem = null;
                                    removeDialog(3);
                                    trackInfoTitle = audioItem.title;
                                    trackInfoArtist = info != null ? info.artist : "";
                                    trackInfoAlbum = info != null ? info.album : "";
                                    trackInfoYear = info != null ? info.year : "";
                                    trackInfoShoutcast = "";
                                    trackInfoDescription = audioItem.description;
                                    trackInfoScrollY = 0;
                                    showingTrackInfo = true;
                                    showDialog(2);
                                }
                            };
                    // Assets are opened relative to the playlist folder. Example: folder "music"
                    // and uri "a.mp3" open "music/a.mp3"; a null or empty folder uses the uri
                    // alone.
                    if (audioItem.isAsset()) {
                        // It's an asset
                        AssetMetadataTask assetTask = new AssetMetadataTask(listener);
                        trackInfoTask = assetTask;
                        try {
                            String filename = audioItem.uri;
                            // Check for a folder and add to the file name
                            String folderName = playlist != null ? playlist.folder : null;
                            if (folderName != null && !"".equals(folderName)) {
                                filename = folderName + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);

                            assetTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the progress dialog is dropped and
                            // the info dialog opens with only the item's own title and
                            // description.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(3);
                                        showTrackInfo(audioItem, StreamMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        // It should be a URL
                        MetadataFetchTask remoteTask = new MetadataFetchTask(listener);
                        // Other items are treated as URLs and fetched remotely.
                        trackInfoTask = remoteTask;
                        remoteTask.execute(new String[]{audioItem.uri});
                    }
                } else {
                    // With no item to fetch, the progress dialog is simply removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Checks the submenu entries that match the saved shuffle and repeat modes each time the menu
     * opens.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem;

        // Check the currently-selected shuffle mode
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu
                        .findItem(
                                loadShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off
                                        : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        // Check the currently-selected repeat mode
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = loadRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                menuItem = subMenu.findItem(itemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // Process permissions as needed
        switch (requestCode) {
            // Request codes 1 to 3 are the pending types sent by requestRingtonePermission; the
            // sound is set only when the first result is a grant. An empty result array means the
            // request was cancelled.
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrack, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrack, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case 3: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingTrack, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        // The pending fields are cleared whatever the outcome, including for codes handled by the
        // superclass.
        pendingType = -1;
        pendingTrack = -1;
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Perform any necessary recovery
        if (playlistExpandable) {
            AdManager.refresh();
            // On return to the activity an expandable playlist is refreshed from the manager's
            // recorded status: EXPANDED triggers a new expansion, SAVED reloads the file with a
            // one-day maximum age, and any other status leaves things as they are.
            PlaylistStatus syncStatus = Audio464651_PlaylistManager.readStatus(this);
            if (syncStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (syncStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Marks that a configuration change is retaining the instance; onPause resets the flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * The keys mirror those read in onCreate. The scroll offset is read from the live dialog view
     * only while it is showing; otherwise no scroll key is written and onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (gettingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio service, registers the three local receivers once each and refreshes the
     * controls. The refresh usually runs before the bind completes, so it shows the stopped state
     * until onServiceConnected refreshes again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // The activity is about to become visible.

        playerType = PodcastPreferences.getPlayerType(this);

        // Bind to the service
        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before bindService so a second onStart does not bind twice;
            // BIND_AUTO_CREATE creates the service if it is not running.
            serviceBinding = true;
            Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Receive local messages
        if (audioServiceReceiver == null) {
            // Service broadcasts for AudioServiceReceiver: state, now-playing text, position,
            // track change and error.
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        refreshPlayerUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The activity is no longer visible.

        if (playlistExpandable && !Audio464651_PlaylistManager.isSavingOrExpanding(this)) {
            // An expandable playlist is saved only when the manager is not already saving or
            // expanding it.
            savePlaylist();
        }

        // Cancelled with interruption allowed; the isCancelled checks inside the task end its
        // loops.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbind from the service
        if (serviceBound || serviceBinding) {
            // Both flags are cleared so the next onStart binds again.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // Stop receiving AudioService broadcast messages
        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        // Stop receiving SetRingtoneService broadcasts
        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        // Stop receiving PlaylistManager broadcasts
        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped so they are looked up again; a null seekBar also stops
        // progressUpdater at its next tick.
        trackTitleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    /**
     * The playlist is published through the manager's static slot before the SAVE intent is sent,
     * so the service finds it when it handles the request. The result comes back as PLAYLIST_SAVED
     * or an ERROR broadcast.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.action.SAVE", null, this,
                Audio464651_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464651_playlist.json");
        Audio464651_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onToolbarSwatchReady( int rgbToolbar, int rgbBody ) {
        // A white toolbar swatch leaves the controls background unchanged; the body color is
        // applied to the control tints either way.
        if (rgbToolbar != Color.WHITE) {
            toolbarColor = rgbToolbar;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null) {
                layout.setBackgroundColor(toolbarColor);
            }
        }
        applyThemeColors(rgbBody);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Before Android M there is no runtime check for writing system settings, so writing counts as
     * allowed.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * First step of setting a sound when WRITE_SETTINGS is missing: after confirmation it opens
     * the system page for this package with request code 50, and onActivityResult resumes with the
     * pending type and track.
     */
    private void requestWriteSettingsPermission(final int type, final int track) {
        pendingType = type;
        pendingTrack = track;

        showConfirmDialog(getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_POSITIVE:
                                // Request permission to adjust settings
                                Intent intent = new Intent(
                                        Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                // The package: uri points the settings screen at this application.
                                intent.setData(
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 50);
                                break;

                            case Dialog.BUTTON_NEGATIVE:
                            default:
                                // Do nothing
                                pendingType = -1;
                                pendingTrack = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Do nothing
                        pendingType = -1;
                        pendingTrack = -1;
                    }
                });
    }

    /**
     * Checks in order: external storage mounted, a playlist, a valid position with an item, not a
     * live stream, and for ringtones a phone radio; each failure shows a toast. On success
     * SetRingtoneService receives the item, the playlist folder and the type, and reports back by
     * broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                } else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)),
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                    return;
                }
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)),
                Toast.LENGTH_LONG).show();
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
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
     * Only a reported phone type of NONE counts as no telephony; if the manager itself is
     * unavailable the method still answers true.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            switch (telephonyManager.getPhoneType()) {
                case TelephonyManager.PHONE_TYPE_NONE:
                    hasTelephony = false;
                    break;
            }
        }

        return hasTelephony;
    }

    /**
     * Accepts only the three RingtoneManager types used in this class; anything else throws
     * IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    /**
     * If the menu item is not there yet, the request is remembered and onCreateOptionsMenu starts
     * the spinner.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
        }
        startProgressWhenReady = false;
    }

    /**
     * Asks the manager to rebuild the playlist from the resource arrays and save it to the JSON
     * file afterwards. A playlist built without tracks, but with the id, source, modes and owner,
     * is published first as the template; the result arrives as PLAYLIST_EXPANDED and the spinner
     * runs until then.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audio464651_PlaylistManager.class);
        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander(this);
        expander.id = "Audio464651/playlist_891728_417767_464651";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = loadShuffleMode();
        expander.repeatMode = loadRepeatMode();
        expander.ownerClassName = this.getClass().getName();
        Audio464651_PlaylistManager.setCurrentPlaylist(expander.build());
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio464651_track_files);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio464651_track_titles);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio464651_track_descriptions);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio464651_track_types);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464651_playlist.json");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }

    /**
     * Installs the current playlist in the list, creating the adapter on first use and swapping
     * its playlist afterwards, then scrolls to the saved row. With the service connected it also
     * resolves auto-play: a requested track, or the first track, plays only when the service is
     * stopped, or paused on a different playlist.
     */
    private void setupPlaylistView() {
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                    this, this, playlist, R.layout.audio_list_row_audio464651);

            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        if (playlist != null && audioService != null) {
            // There is a playlist.  Make some auto-play decisions.

            if (autoPlayTrack >= 0) {
                // Playing a specific track was requested
                boolean playingSame = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !playingSame)) {
                    playTrack(autoPlayTrack);
                }
                // The requested track is consumed even when it was not played because something
                // else is active.
                autoPlayTrack = -1;
            } else if (playFirstOnConnect) {
                // Start playing the first item on the list
                boolean playingSame = playlist
                        .isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped()
                        || (audioService.isPaused() && !playingSame)) {
                    playTrack(0);
                }
            } else {
                // With no auto-play request there is nothing more to do and playFirstOnConnect is
                // left as it was.
                return;
            }
            playFirstOnConnect = false;
        }
    }

    /**
     * The time and title views are found lazily and cached; a missing view makes the call do
     * nothing.
     */
    private void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * statusText is updated even when the view is missing, so the text can be restored later.
     */
    private void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * False while the service is not connected or no playlist exists.
     */
    private boolean isPlayingThisPlaylist() {
        boolean playingThisPlaylist = false;
        if (audioService != null && playlist != null) {
            playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return playingThisPlaylist;
    }

    /**
     * True only with a bound cache service, a non-empty name and an existing file at the cache
     * path.
     */
    private boolean isCachedFileAvailable(String fileName) {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getCachedFilePath(fileName)).exists();
    }

    /**
     * Hands a freshly loaded or expanded playlist to the service and keeps the service on the
     * track it already has. If the service is on another playlist (isSamePlaylist false), it
     * returns without touching the service. If the service has no playlist, the new one is
     * installed as is. retryCount is zeroed after every hand-over.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                if (!servicePlaylist.matches(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Find the service's current track in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's index is kept only if the item there is the one it is playing;
                    // otherwise the playing item is looked up in the new list, first as an item
                    // and then by uri. Example: the service plays track X at index 4 and the new
                    // list has X at 2, so the new list's cursor becomes 2.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOf(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new list's cursor as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied so the new list reports the same state as the one it
                // replaces.
                newPlaylist.playerState = audioService.getState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.retryCount = 0;
        }
    }

    /**
     * Shuffle and repeat modes live in this named file; scroll and playback state use the
     * activity's own preferences instead.
     */
    private SharedPreferences getAppPrefs() {
        return getSharedPreferences("com.exampledev.lagunatalterbaru2018dan2019.AudioActivity",
                MODE_PRIVATE);
    }

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode repeatMode = null;

        // Get the default repeat mode
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            // A missing key reads as OFF; a stored name that is not a RepeatMode constant makes
            // valueOf throw IllegalArgumentException. The fallbacks below apply only when no
            // preferences object is returned.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(
                    "REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as loadRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as default.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode playlistMode = null;

        // Get the default playlist mode
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            playlistMode = Playlist.ShuffleMode.valueOf(prefs.getString(
                    "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.shuffleMode;
            } else if (audioService != null) {
                playlistMode = audioService.getShuffleMode();
            } else {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return playlistMode;
    }

    /**
     * Rebuilds the controls from the service, looking the seek bar up again each time. When the
     * service is on this playlist the bar is enabled, sized to the duration and moved to the
     * position, the title is filled if nothing real is shown, and polling starts while playing;
     * otherwise every control is reset to the stopped, no-track look.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.isPrepared()) {
                    seekBar.setMax(audioService.getDuration());
                    // The service's now-playing text replaces the title only when no title view is
                    // cached, no status text exists, or the no_track string is showing.
                    if (trackTitleView == null || statusText == null ||
                            statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int trackTime = audioService.getDuration();
                    String trackDuration = trackTime != -1 ? TimeFormatter.format(trackTime)
                            : "0:00";
                    setTotalTimeText(trackDuration);

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only user drags seek, and only when the service is on this playlist; the
                        // time text follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Covers both an unconnected service and one playing another playlist.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitle(getString(R.string.no_track));
                stopTimeBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Plays a track if the specified position in the playlist can be played.
     */
    private void playTrack(int position) {
        // Verify that there is such a track and then play it (if a service is available).

        if (playlist != null) {
            // The cursor moves even when the row turns out not to be playable.
            playlist.setCurrentIndex(position);
        }

        boolean playable = false;
        // A row is playable when the adapter returns an item for it.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audioItem = adapter != null ? adapter.getItem(
                position) : null;
        if (audioItem != null) {
            playable = true;
        }

        if (playable) {
            // Without a connected service nothing happens beyond moving the cursor.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.retryCount = 0;
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", position);
                startService(intent);
                // The cached title view is dropped so the next update looks it up again.
                trackTitleView = null;
                // If the connection is not marked bound, the play intent is used to bind as well;
                // otherwise the controls refresh right away.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshPlayerUi();
                }
            }
        }
    }

    /**
     * Saves the current playback state.
     */
    private void savePlaybackState() {
        // Saves the first fully visible row, or 0 when none is, plus the playlist's player state
        // name and current index, into the activity's private preferences; commit writes
        // synchronously.
        if (layoutManager != null) {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null) {
                        editor.putString("playerState", playlist.playerState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * Returns "audio_event".
     */
    private static String getEventAction() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Sequential and unknown modes show the shuffle icon in the inactive color; SHUFFLE keeps the
     * current drawable and tints it active.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleView = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            int color;

            switch (shuffleMode) {
                case SEQUENTIAL:
                    // Displays a shuffle icon with the inactive color
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    color = inactiveColor;
                    break;

                case SHUFFLE:
                    // Displays the shuffle icon with the active color
                    color = activeColor;
                    break;

                default:
                    // Displays a shuffle icon with the inactive color
                    shuffleView.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_shuffle_black_24dp));
                    shuffleView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            shuffleView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The local list is reshuffled when shuffle is turned on. The service's list is reshuffled
     * only when hasSameOrder reports it differs from ours. The mode is persisted under
     * PLAYLIST_MODE, which loadShuffleMode reads back.
     */
    private void setShuffleMode(final Playlist.ShuffleMode shuffleMode, String message) {
        // Turning shuffle on reshuffles the local list; turning it off only changes the mode field
        // and keeps the current order.
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist activePlaylist;
        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        } else {
            activePlaylist = null;
        }

        if (activePlaylist != null) {
            activePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                // When this activity has no playlist, the service's list is reshuffled.
                boolean matches = playlist != null && activePlaylist.hasSameOrder(playlist);
                if (!matches) {
                    activePlaylist.shuffle();
                }
            }
        }

        // The icon, saved preference and optional toast follow; the options menu passes a null
        // message, so no toast is shown for it.
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * OFF and unknown modes show the plain repeat icon tinted inactive; ONE_TRACK shows the
     * repeat-one icon and ALL_TRACKS the plain icon, both ending tinted active.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            int color;

            switch (repeatMode) {
                case OFF:
                    // Displays a repeat icon with the inactive color
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    color = inactiveColor;
                    break;

                case ONE_TRACK:
                    // Displays a repeat-one icon with the active color
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    color = activeColor;
                    break;

                case ALL_TRACKS:
                    // Displays a repeat icon with the active color
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(
                            ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                    color = activeColor;
                    break;

                default:
                    // Displays a repeat icon with the inactive color
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    return;
            }
            repeatView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * The service is told first, then the local playlist, the icon and the saved REPEAT_MODE
     * preference; a non-empty message is shown as a toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getAppPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void showConfirmDialog(String message,
                                   DialogInterface.OnClickListener clickListener,
                                   DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);

        // One listener serves both buttons and tells them apart by its which argument; dismissing
        // with back goes to cancelListener instead.
        builder.setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    private void updatePlayPauseButtons(boolean isPlaying) {
        // Exactly one button is visible: pause only while playing this playlist, play in every
        // other case.
        boolean playMatchesPlaylist = isPlaying && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playMatchesPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playMatchesPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Color.WHITE means there is no fixed accent, so the active color is the text color of the
     * toolbar theme color. If no theme attribute is found, activeColor keeps its previous value.
     * inactiveColor equals activeColor unless a toolbar theme supplies a muted variant.
     */
    private void applyThemeColors(int accentColorFixed) {
        if (accentColorFixed == Color.WHITE) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                // Dynamically adjust the active color
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(
                        this, themeId));
            }
        } else {
            activeColor = accentColorFixed;
        }

        // Example: with no toolbar theme attribute, inactiveColor equals activeColor, so shuffle
        // and repeat look the same as the other controls.
        inactiveColor = activeColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(
                    this, themeId),
                    activeColor);
        }

        // Play, pause, prev, next, title and both times take the active color; shuffle and repeat
        // start inactive until updateShuffleIcon and updateRepeatIcon retint them.
        ImageView view = (ImageView) findViewById(R.id.play);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.pause);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        view = (ImageView) findViewById(R.id.prev);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.next);
        if (view != null) {
            view.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            view.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    // Blink timer methods
    private void stopTimeBlink() {
        // Does nothing until the time view has been looked up; after the blinker stops, the view
        // is set visible so it does not stay hidden from an earlier tick.
        if (blinker != null && currentTimeView != null) {
            blinker.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Begin audio service methods

    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles service broadcasts only while the service is on this playlist; others are
            // ignored. STATE_CHANGED drives buttons, blinking and the seek bar, POSITION_CHANGED
            // moves the bar, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title.
            String action = intent.getAction();

            // Check whether the track is active
            if (!isPlayingThisPlaylist()) {
                // This playlist doesn't match the active playlist
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action)) {
                String stateNameString = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
                intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                // The state extra must be the name of a PlaybackState constant; a missing or
                // unknown name makes valueOf throw.
                AudioService.PlaybackState audioState = AudioService.PlaybackState.valueOf(stateNameString);

                switch (audioState) {
                    // Preparing shows the pause button and resets time and bar to zero while the
                    // new track loads.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // Stopped also blanks a real title, leaving the no_track text alone.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;

                    // Playing refreshes everything from the service, which also restarts position
                    // polling.
                    case Playing:
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;

                    // Paused shows the play button and starts blinking the time; the polling loop
                    // stops on its own because the service no longer reports playing.
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                }

                // The list is redrawn after any state change so row indicators follow the service.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int pos = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(pos);
                    setCurrentTimeText(TimeFormatter.format(pos));
                }
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track. While the service is stopped and a real title is
                // showing, the new text is replaced by an empty string.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else {
                    if (audioService != null ) {
                        AudioService.PlaybackState playbackState = audioService.getState();
                        if (playbackState == AudioService.PlaybackState.Stopped) {
                            // Player is stopped
                            if (statusText != null &&
                                    !statusText.equals(getString(R.string.no_track))) {
                                nowPlayingText = "";
                            }
                        }
                    }
                }
                setTrackTitle(nowPlayingText);
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action)) {
                // A non-null error message is shown in place of the title.
                String errorMessage = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Both SetRingtoneService outcomes are received and leave the screen as it is.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do at the moment
            } else if ("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do at the moment
            }
        }
    }

    /**
     * Reacts to the playlist manager: a loaded or expanded playlist replaces the local one, gets
     * the saved shuffle and repeat modes, is reconciled with the service and shown; a failed load
     * falls back to expansion; among errors, only an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced, against the old one: true when the
                // service has no playlist or is on the same one, false while the service is not
                // connected.
                boolean playingThisPlaylist = audioService != null ? audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist) : false;

                Playlist.RepeatMode lastRepeatMode = loadRepeatMode();
                Playlist.ShuffleMode lastPlaylistMode = loadShuffleMode();
                Playlist newPlaylist = Audio464651_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastPlaylistMode;

                    // syncServicePlaylist keeps the service on its current track within the new
                    // list.
                    syncServicePlaylist(playlist);

                    setupPlaylistView();
                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());
                    // The loaded list is written back right away, carrying the modes just applied.
                    savePlaylist();

                    // Installed into the service again when it was on the old version of this
                    // playlist or had none.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    refreshPlayerUi();
                    if (audioService != null) {
                        // Start blinking the time if playback is paused
                        if (isPlayingThisPlaylist()) {
                            // A paused track gets the blinking time after the refresh.
                            if (audioService.getState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.start();
                                }
                            }
                        }
                    }
                }
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // With no usable saved file, the list is rebuilt from resources.
                expandPlaylist();
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean playingThisPlaylist = audioService != null ? audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist(playlist) : false;

                Playlist.RepeatMode lastRepeatMode = loadRepeatMode();
                Playlist.ShuffleMode lastPlaylistMode = loadShuffleMode();
                Playlist newPlaylist = Audio464651_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = lastRepeatMode;
                    playlist.shuffleMode = lastPlaylistMode;

                    syncServicePlaylist(playlist);

                    setupPlaylistView();
                    updateShuffleIcon(loadShuffleMode());
                    updateRepeatIcon(loadRepeatMode());

                    // There is no save here, because the expand request asked the manager to save
                    // after expanding.
                    if (playingThisPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }
                // The spinner stops whether or not a playlist came back.
                stopRefreshAnimation();
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // No action needed
            } else if ("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.broadcast.ERROR".equals(action)) {
                String playlistStatusString = intent
                        .getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
                if (playlistStatusString != null) {
                    // The status extra must name a PlaylistStatus constant, or valueOf throws.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(playlistStatusString);
                    switch (playlistStatus) {
                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        case ERROR_SAVING:
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
    /**
     * Runs when a bind started in onStart or playTrack completes: it stores the service, refreshes
     * the controls, starts blinking for a paused track, reconciles playlists, performs any pending
     * auto-play, then sets the shuffle and repeat icons.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The service comes from the binder's serviceRef; the null checks below cover a get()
            // that yields nothing.
            LocalBinder binder = (LocalBinder) service;

            // Get a reference to the service so we can get the playlist and manage playback
            audioService = (AudioService) binder.serviceRef.get();

            serviceBound = true;

            refreshPlayerUi();

            if (audioService != null) {
                // Start blinking the time if playback is paused
                if (isPlayingThisPlaylist()) {
                    if (audioService.getState() == AudioService.PlaybackState.Paused) {
                        if (blinker != null) {
                            blinker.start();
                        }
                    }
                }
            }

            if (playlist != null && audioService != null) {
                // Ensure the playlist is up to date and update the adapter if needed
                Playlist audioPlaylist = audioService.getPlaylist();
                // A service with no or an empty playlist takes this one; one on the same playlist
                // is kept and this activity adopts the service's instance, so the list shows the
                // service's cursor. A service on another playlist is left untouched.
                if (audioPlaylist == null || audioPlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                } else if (playlist.isSamePlaylist(audioPlaylist)) {
                    playlist = audioPlaylist;
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(audioPlaylist);
                    }
                }

                // Auto-play a requested track
                if (autoPlayTrack >= 0) {
                    // A requested track wins over playing the first one, and both flags are
                    // cleared afterwards.
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstOnConnect = false;
                } else if (playFirstOnConnect) {
                    playTrack(0);
                    playFirstOnConnect = false;
                }
            }

            // Update buttons
            updateShuffleIcon(loadShuffleMode());
            updateRepeatIcon(loadRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its old reference until onDestroy or
            // the next connection.
            serviceBound = false;
        }
    };

    /**
     * On connection the cache service is pointed at the shared cache file and this screen's own
     * cache file is merged into it.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LocalBinder binder = (LocalBinder) service;

            audioCacheService = (AudioCacheService) binder.serviceRef.get();

            cacheServiceBound = true;

            audioCacheService.selectCache("audio_cache.dat");
            audioCacheService.mergeCache("Audio464651_cache.dat");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            cacheServiceBound = false;
            // trackLoader is dropped along with the cache service.
            trackLoader = null;
        }
    };

    /**
     * Reconciles the cache service's records with the playlist off the main thread and reports
     * whether the list needs redrawing; onPostExecute then refreshes the adapter unless the task
     * was cancelled. Everything is read through the activity field, which must be set before
     * execute.
     */
    final class CacheSyncTask extends AsyncTask {
        Audio464651 activity;

        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist list = activity.playlist;
            boolean refresh = false;

            if (list != null && activity.audioCacheService != null) {
                // Both cache settings are read once per run.
                boolean createCache = CacheSettings.isEnabled();
                boolean downloadEnabled = CacheSettings.isAutoDownloadEnabled();

                String uri;
                if (activity.audioService != null) {
                    AudioItem currentItem;
                    // The service's current item is compared only when the service is on this
                    // playlist; otherwise AudioItem.empty() is compared, and the isCurrentPlaylist
                    // checks below keep play states from being set.
                    boolean isCurrentPlaylist = activity.playlist
                            .isSamePlaylist(activity.audioService.getPlaylist());
                    if (isCurrentPlaylist) {
                        currentItem = activity.audioService.getCurrentItem();
                    } else {
                        currentItem = AudioItem.empty();
                    }
                    int listSize = activity.playlist.size();
                    // The loop checks isCancelled on every entry so onStop can end it early.
                    for (int i = 0; i < listSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            uri = audioItem.uri;
                            boolean isCurrentAudioItem = audioItem.isSameAs(currentItem);
                            if (activity.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                // A cached entry whose file is gone, or whose caching is now
                                // disabled, loses auto-delete. A downloaded but uncached entry
                                // gets auto-delete when its file still exists with caching on, and
                                // otherwise falls back to NONE.
                                if (cacheItem.cached) {
                                    if (!(createCache && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.audioCacheService.setAutoDelete(uri, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    if (createCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setAutoDelete(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                    refresh = true;
                                }

                                CacheItem.CacheItemState cacheState = cacheItem.state;
                                // Queued entries are queued again when auto-download is on, if
                                // they are cacheable and not live. An entry marked PLAYING or
                                // STREAMING that is not the service's current track is set to
                                // STOPPED.
                                if (downloadEnabled && cacheState == CacheItem.CacheItemState.QUEUED) {
                                    // It's on the queue to be downloaded
                                    if (audioItem.isCacheable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.queueDownload(audioItem.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheItemState.PLAYING
                                        || cacheState == CacheItem.CacheItemState.STREAMING)
                                        && !(isCurrentPlaylist && isCurrentAudioItem)) {
                                    // If this is not the current track, stop it
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheItemState.STOPPED);
                                    refresh = true;
                                }
                            }

                            // The service's current track gets STREAMING or PLAYING while playing
                            // and PAUSED while paused; a stopped service leaves its state alone.
                            if (isCurrentPlaylist && isCurrentAudioItem) {
                                // Reset the cache item state
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        // Currently streaming
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheItemState.STREAMING);
                                    } else {
                                        // Currently playing
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheItemState.PLAYING);
                                    }
                                    refresh = true;
                                } else if (activity.audioService.isPaused()) {
                                    // It's paused
                                    activity.audioCacheService.setStatus(uri, CacheItem.CacheItemState.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run: no play states are touched, and
                    // entries that are neither cached nor downloaded are skipped.
                    int listSize = activity.playlist.size();
                    for (int i = 0; i < listSize && !isCancelled(); i++) {
                        AudioItem audioItem = activity.playlist.getItem(i);
                        if (audioItem != null) {
                            uri = audioItem.uri;
                            if (activity.audioCacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (createCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setAutoDelete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheItemState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (createCache && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.audioCacheService.setAutoDelete(uri, true);
                                    } else {
                                        activity.audioCacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                }
                                refresh = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService = activity.audioCacheService;
            }

            // The Boolean is passed on to onPostExecute.
            return new Boolean(refresh);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean refresh = (Boolean) result;
            // A cancelled task does not touch the list.
            if (!isCancelled()) {
                // This task isn't cancelled
                if (refresh) {
                    if (activity.recyclerView != null) {
                        RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }
}
