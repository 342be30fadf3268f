/*
 * Shows one audio playlist as a list with play, pause, seek, previous, next, shuffle and repeat
 * controls. It drives playback by sending action intents to AudioService, and it also binds to
 * that service to read its state. The playlist is either built from resource arrays or loaded,
 * expanded and saved by Audio464646_PlaylistManager, which passes it back through a static slot
 * and local broadcasts. The playlist object is shared with the bound service, and
 * onServiceConnected and syncQueueBlock decide whose instance is kept. onStart binds and registers
 * receivers; onStop saves, unbinds and unregisters. Context menus add track info, sharing, caching
 * and setting sounds.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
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

import java.io.File;
import java.io.IOException;

/**
 * Acts as its own click listener for the control buttons and as the PlaylistAdapter's item-click
 * and context-menu listener, so row taps come back to onItemClick and long presses to
 * onCreateContextMenu.
 */
public class Audio464646
        extends AndromoActivity
        implements
        View.OnClickListener,
        PlaylistAdapter.ItemClickListener,
        PlaylistAdapter.ContextMenuListener {
    private static boolean enabled = true;
    /**
     * Created once in the static block and shared by every instance; isParentReachable asks it
     * about the "material" parent.
     */
    private static AndromoActivity.ParentActivityChecker parentChecker;
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Whether the track list needs expanding through the playlist manager. onCreate decides it
     * with Playlist.isExpandable, it is saved across recreation, and onRestart and onStop check it
     * before loading or saving.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh menu item; when false, onCreateOptionsMenu removes it.
     */
    private boolean refreshNeeded;
    /**
     * Records that the refresh animation was requested while refreshItem did not exist yet;
     * onCreateOptionsMenu starts the animation once the item is found.
     */
    private boolean progressPending;
    /**
     * Null until onCreateOptionsMenu finds the refresh item, and null again when refreshNeeded is
     * false; starting and stopping the refresh animation act on it only when it is set.
     */
    private MenuItem refreshItem;
    /**
     * Control colour taken from the toolbar text colour or theme; dimColor is its inactive shade,
     * used for shuffle and repeat when they are off. Both are set in applyThemeColors.
     */
    private int accentColor;
    private int dimColor;
    /**
     * Each of these four flags gates one context-menu group: ringtone 1, notification 2, alarm 3,
     * share 4. All start true in the constructor.
     */
    private boolean ringtoneMenuEnabled;
    private boolean notificationMenuEnabled;
    private boolean alarmMenuEnabled;
    private boolean shareMenuEnabled;
    /**
     * When true the share action is pinned to the action bar; when false onCreateOptionsMenu
     * removes it.
     */
    private boolean shareActionEnabled;
    /**
     * Flipped on each blinker tick to flash the current time label while playback is paused.
     */
    private boolean blinkOn;
    /**
     * Used to post dialog removal, toasts and the track info display, so they run on the handler's
     * looper after the current callback returns.
     */
    private final Handler handler;
    /**
     * Context-menu group (1, 2 or 3) and track position, kept across the write-settings screen and
     * the storage permission prompt. A value of -1 in both means no request is waiting, and each
     * outcome path resets them.
     */
    private int permissionRequest;
    private int permissionTrack;
    /**
     * Read again from PodcastPreferences in each onStart.
     */
    private PlayerType playerType;
    /**
     * A single Toast reused by showToast, so a new message replaces the one on screen instead of
     * queuing behind it.
     */
    private Toast toast;
    private int toolbarColor;
    /**
     * The bound AudioService, set in onServiceConnected. It is cleared only in onDestroy, so it
     * can outlive the binding after onServiceDisconnected.
     */
    private AudioService audioService;
    /**
     * serviceBound is true between connection and disconnect. serviceStarting is set when
     * bindService is called, so onStart does not bind again before the connection arrives. onStop
     * unbinds if either flag is set and clears both.
     */
    private boolean serviceBound;
    private boolean serviceStarting;
    /**
     * Cache service from cacheConnection. While it is null, cache actions are sent as intents to
     * AudioCacheService instead of direct calls.
     */
    private AudioCacheService cacheService;
    private boolean cacheBound;
    /**
     * Running cache reconciliation task; onStop cancels and clears it.
     */
    private CacheSyncTask cacheTask;
    private ActivePlaylistHolder cacheListener;
    /**
     * The activity's playlist. onServiceConnected may replace it with the service's own instance
     * when both are the same playlist, so the list and the player then share one object.
     */
    private Playlist playlist;
    /**
     * Each receiver is created and registered in onStart, then unregistered and nulled in onStop;
     * null means not registered.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private LocalBroadcastManager broadcastManager;
    /**
     * Display rotation read in onCreate; -1 until then.
     */
    private int displayRotation;
    /**
     * Track position from the launching intent's AutoPlayTrack extra, or -1 for none. Whichever of
     * onServiceConnected and refreshList first has both a playlist and a service plays it and
     * resets it to -1.
     */
    private int autoPlayTrack;
    /**
     * Track info dialog state. fillTrackInfo and the info callbacks fill it, onSaveInstanceState
     * saves it, onCreate restores it, and onPrepareDialog shows it in dialog 2.
     */
    int trackInfoScrollY;
    boolean showingTrackInfo;
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Item whose track info is being fetched. It is saved as a parcelable, so a recreated activity
     * knows a fetch was under way.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch; cancelled when the progress dialog is cancelled and in onDestroy.
     */
    TrackInfoTask infoTask;
    /**
     * Last stream url whose status page fetch failed as a bad url or as not a status page.
     * isNewHtml compares against it, so that stream is shown without a new fetch. The field is
     * volatile, and the fetch callback writes it.
     */
    volatile String lastHtml;
    private View trackInfoView;
    /**
     * Last text passed to setTrackTitle. It is saved across recreation and compared with the
     * no_track string to decide whether to overwrite the title.
     */
    private String statusText;
    /**
     * Stays -1 until onCreate resolves it with ColorNames.getAppLabelId; sharing falls back to
     * ColorNames.getName of this id.
     */
    int appLabelId;
    /**
     * When true and no auto-play track is set, the first track (index 0) plays once both the
     * service and the playlist are ready. onCreate sets it false.
     */
    private boolean resumePending;
    /**
     * True from onRetainCustomNonConfigurationInstance until the next onPause.
     */
    private boolean retaining;
    /**
     * Cached views. seekBar and titleView are nulled in onStop (titleView also in playTrack), and
     * the helpers that use them look them up again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    // Toggles the current time label on and off while playback is paused.
    private Blinker blinker = new Blinker(new Runnable() {
        @Override
        public final void run() {
            if (currentTimeView != null) {
                TextView view = currentTimeView;
                // blinkOn starts false, so the first tick hides the label and the next shows it
                // again; stopBlinking makes it visible whatever the phase.
                view.setVisibility(blinkOn ? View.VISIBLE : View.INVISIBLE);
                blinkOn = !blinkOn;
            }
        }
    });
    /**
     * Once-per-second ticker that copies the service position to the seek bar and the time label.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public final void run() {
            if (audioService == null) {
                return;
            }

            if (seekBar == null) {
                return;
            }

            int position = audioService.getPosition();
            // A position of -1 from the service means there is no position; the bar then receives
            // -1 and the label reads 0:00.
            if (position != -1) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.format(position));
            } else {
                seekBar.setProgress(position);
                setCurrentTime("0:00");
            }

            // Reposts itself only while the service reports playing, so the ticker ends on its own
            // after pause or stop; updateControls starts it again.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(this, 1000L);
            }
        }
    };
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // The service instance comes from the LocalBinder's serviceRef; the checks below allow
            // for it being null.
            audioService = (AudioService) ((LocalBinder) binder).serviceRef.get();
            serviceBound = true;
            // Controls are refreshed before the playlists are reconciled, so on first connect they
            // reflect whatever the service already plays.
            updateControls();
            if (audioService != null && isPlayingPlaylist()
                    && audioService.getState() == AudioService.PlaybackState.Paused) {
                startBlinking();
            }

            // Reconciles the two playlists. If the service holds a non-empty playlist that
            // isSamePlaylist matches, the activity adopts the service's instance and hands it to
            // the adapter. If the service holds none, or an empty one, it receives the activity's
            // playlist. A different non-empty service playlist is left alone.
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist != null && servicePlaylist.size() != 0) {
                    if (playlist.isSamePlaylist(servicePlaylist)) {
                        playlist = servicePlaylist;
                        // Each handover resets the retry count and turns auto resume off, as
                        // playTrack does.
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                } else {
                    audioService.setPlaylist(playlist);
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                }

                // A requested auto-play track takes precedence over resumePending. Both are
                // consumed here, so refreshList does not start playback a second time.
                if (autoPlayTrack >= 0) {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePending = false;
                } else if (resumePending) {
                    playTrack(0);
                    resumePending = false;
                }
            }

            // Shuffle and repeat icons are redrawn from the stored modes now that the service is
            // known.
            updateModeIndicators();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // Only the bound flag is cleared; audioService still refers to the old instance, and
            // playTrack binds again while the flag is false.
            serviceBound = false;
        }
    };
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName name, IBinder binder) {
            // selectCache runs first with the shared cache file name, then mergeCache runs with
            // this activity's own cache file name.
            cacheService = (AudioCacheService) ((LocalBinder) binder).serviceRef.get();
            cacheBound = true;
            cacheService.selectCache("audio_cache.dat");
            cacheService.mergeCache("Audio464646_cache.dat");
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            // Losing the service also clears cacheListener.
            cacheListener = null;
        }
    };

    static {
        Audio464646.parentChecker = new AndromoActivity.ParentActivityChecker();
    }

    public Audio464646() {
        super();
        // Defaults: each -1 here means not set yet, the player type starts as STREAM, and all
        // context-menu and share flags start enabled.
        appLabelId = -1;
        permissionRequest = -1;
        permissionTrack = -1;
        playerType = PlayerType.STREAM;
        toast = null;
        // accentColor and dimColor share one starting value until applyThemeColors replaces them.
        accentColor = -536870913;
        dimColor = -536870913;
        serviceBound = false;
        serviceStarting = false;
        ringtoneMenuEnabled = true;
        notificationMenuEnabled = true;
        alarmMenuEnabled = true;
        shareMenuEnabled = true;
        shareActionEnabled = true;
        blinkOn = false;
        // A Handler built without a looper binds to the constructing thread's looper, which for an
        // activity is the main thread.
        handler = new Handler();
        displayRotation = -1;
        autoPlayTrack = -1;
    }

    /**
     * Builds the share text for a track: the title with any artist, album and year in parentheses,
     * then the uri for remote items, or the uri alone when there is no title. For title Song,
     * artist A, no album and year 1999 this gives Song (A, 1999); with only album X it gives Song
     * (X). The result is then wrapped in the listening_to string.
     */
    private String buildNowPlaying(final AudioItem item) {
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one detail exists, so a bare title
                // stays Song rather than Song ().
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }

                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (!hasAlbum) {
                        if (hasYear) {
                            details = details + year;
                        }
                    } else {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    }

                    title = details + ")";
                }

                // Remote items get a space and their uri appended after the title; local items
                // show the title only.
                if (item.isRemote()) {
                    text = (title.length() > 0 ? title + " " : title) + item.uri;
                } else {
                    text = title;
                }
            } else {
                // Without a title the uri is used, whether the item is local or remote.
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }

        // An item with neither title nor uri yields the empty text.
        return text.length() > 0 ? getString(R.string.listening_to, text) : text;
    }

    /**
     * Fills the track info fields for dialog 2 from an item and optional stream metadata. Artist,
     * album and year are cleared here; callers that have tag data set them afterwards.
     */
    private void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        String status;
        // The metadata counts only when it is not the StreamMetadata.empty() object itself. This
        // reference test is how the empty metadata passed by onPrepareDialog selects the plain
        // branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            // With a song title, the dialog title becomes the item title, two line separators,
            // then the song: for example Radio, a blank line, then Song.
            trackTitle = metadata.getSongTitle().length() > 0
                    ? item.title + separator + separator + metadata.getSongTitle() : item.title;
            // Status lines, one per line: online or offline depending on whether status is
            // non-zero, then current and unique listeners, peak, maximum and bitrate.
            status = getString(metadata.status != 0
                    ? R.string.metadata_status_online
                    : R.string.metadata_status_offline) + separator
                    + getString(R.string.metadata_current_listeners,
                    Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners)) + separator
                    + getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.peakListeners)) + separator
                    + getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.maxListeners)) + separator
                    + getString(R.string.metadata_bitrate, Integer.valueOf(metadata.bitrate));
        } else {
            trackTitle = item.title;
            status = "";
        }

        // The status text goes into the shoutcast section, which onPrepareDialog hides when it is
        // empty.
        trackShoutcast = status;
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.description;
    }

    /**
     * Colours the controls. A value of -1 means take the text colour of the toolbar theme; any
     * other value is used as the accent directly. If the theme attribute does not resolve,
     * accentColor keeps its previous value.
     */
    private void applyThemeColors(int color) {
        if (color == -1) {
            int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
            if (themeId != 0) {
                color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
                this.accentColor = color;
            }
        } else {
            this.accentColor = color;
        }

        // dimColor starts equal to the accent and becomes the theme's inactive shade of it when
        // the theme resolves.
        this.dimColor = this.accentColor;
        int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);
        if (themeId != 0) {
            this.dimColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), this.accentColor);
        }

        ImageView playView = (ImageView) this.findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) this.findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        TextView trackTitleView = (TextView) this.findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(this.accentColor);
        }

        TextView timeCurrentView = (TextView) this.findViewById(R.id.time_current);
        if (timeCurrentView != null) {
            timeCurrentView.setTextColor(this.accentColor);
        }

        ImageView prevView = (ImageView) this.findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView) this.findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }

        // Shuffle and repeat start dimmed; updateShuffleIndicator and updateRepeatIndicator
        // recolour them by mode.
        ImageView shuffleView = (ImageView) this.findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
        }

        TextView timeTotalView = (TextView) this.findViewById(R.id.time_total);
        if (timeTotalView != null) {
            timeTotalView.setTextColor(this.accentColor);
        }
    }

    /**
     * Settings.System.canWrite exists from API 23. Below that level the permission is granted at
     * install, so writing is allowed.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }

        return true;
    }

    /**
     * Named preference file holding REPEAT_MODE and PLAYLIST_MODE. The list scroll position uses
     * the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        return this.getSharedPreferences("com.appmaker.lagunatalterbaru2018dan2019.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Maps a sound type to its label: 1 is ringtone, 2 is notification, 4 is alarm; any other
     * value throws IllegalArgumentException. Callers translate menu group 3 to type 4.
     */
    private String getSoundTypeName(final int type) {
        int nameId;
        if (type != 4) {
            switch (type) {
                case 1:
                    nameId = R.string.ringtone;
                    break;
                case 2:
                    nameId = R.string.notification_sound;
                    break;
                default:
                    throw new IllegalArgumentException("Invalid type: " + type);
            }
        } else {
            nameId = R.string.alarm_sound;
        }

        return this.getString(nameId);
    }

    /**
     * Yields audio_event: the lower-cased word Audio plus the suffix.
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * True only when the service is known and its playlist is the same playlist as the activity's,
     * by isSamePlaylist. The transport buttons, the seek bar and the broadcast handling all depend
     * on it.
     */
    private boolean isPlayingPlaylist() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * False when there is no cache service or the name is null or empty. Otherwise the cache
     * service turns the stored name into a path, and the file is checked on disk.
     */
    private boolean isCachedFileAvailable(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getCachedFilePath(path)).exists();
    }

    /**
     * True when url is non-null and differs from lastHtml, the last stream whose status page fetch
     * failed.
     */
    private boolean isNewHtml(String url) {
        return url != null && !url.equals(lastHtml);
    }

    /**
     * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE reports false.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Request code 50 comes from requestWriteSettings. If the settings screen granted write access
     * and a request is waiting, the flow continues to the storage permission step; otherwise the
     * waiting request is dropped.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((permissionRequest != -1) && (permissionTrack != -1)) {
                    requestSoundPermission(permissionRequest, permissionTrack);
                }
            } else {
                permissionRequest = -1;
                permissionTrack = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audio464646_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Parent activity class names come from the activity_000_classes resource array.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Reads REPEAT_MODE, defaulting to OFF. Once preferences exist, valueOf either returns a
     * constant or throws on an unknown stored name. So the playlist, service and OFF fallbacks
     * serve only a null preferences object.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            mode = Playlist.RepeatMode
                    .valueOf(preferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.repeatMode;
            }

            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }

            mode = Playlist.RepeatMode.OFF;
        }

        return mode;
    }

    /**
     * Same scheme as getRepeatMode, with the PLAYLIST_MODE key and SEQUENTIAL as default.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            mode = Playlist.ShuffleMode
                    .valueOf(preferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        if (mode == null) {
            if (this.playlist != null) {
                return this.playlist.shuffleMode;
            }

            if (this.audioService != null) {
                return this.audioService.getShuffleMode();
            }

            mode = Playlist.ShuffleMode.SEQUENTIAL;
        }

        return mode;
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
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillisecs through
     * unchanged. onRestart passes 86400000, which is 24 × 60 × 60 × 1000 ms or one day; onCreate
     * passes the same, or 0 while a track info dialog is being restored. The answer arrives as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to PlaylistManagerReceiver, and NOT_LOADED
     * leads to expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMillisecs) {
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.action.LOAD",
                null, this, Audio464646_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
                "Audio464646_playlist.json");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMillisecs);
        startService(intent);
    }

    /**
     * Asks the manager to rebuild the playlist from the track resource arrays. A seed playlist
     * carrying the id, modes and owner class is placed in the manager's static slot before the
     * service is started. The manager is also told to save after expanding.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio464646_PlaylistManager.class);
        Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
        // Same id as the built-in playlist that onCreate builds when nothing needs expanding.
        playlistExpander.id = "Audio464646/playlist_891728_417767_464646";
        playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.ownerClassName = getClass().getName();
        Audio464646_PlaylistManager.setLoadedPlaylist(playlistExpander.build());
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio464646_track_files);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio464646_track_titles);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio464646_track_descriptions);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio464646_track_types);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
                "Audio464646_playlist.json");
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        // The refresh animation runs until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING
        // status stops it.
        startRefreshAnimation();
    }

    /**
     * Binds the playlist to the list, restores the scroll position saved by saveListIndex, then
     * handles a pending auto-play or resume. It does nothing until onCreate has set recyclerView.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }

        // The first call creates the adapter; later calls only swap its playlist, so the adapter
        // and its listeners are kept.
        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audio464646));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }

        if (playlist != null && audioService != null) {
            if (autoPlayTrack >= 0) {
                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // && binds tighter than ||, so playback starts only if the service is stopped, or
                // paused on a different playlist. Anything playing, or paused on this same
                // playlist, is not interrupted, but the request is still consumed.
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
            } else {
                // With no auto-play track and no pending resume, nothing more is done.
                if (!resumePending) {
                    return;
                }

                boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
                    playTrack(0);
                }
            }
            // Reached only when both a service and a playlist exist, so the flags survive until
            // both are ready.
            resumePending = false;
        }
    }

    /**
     * Plays a track by position. It moves the playlist cursor, then, if the adapter has an item
     * there and the service is known, pushes the playlist to the service and sends the play action
     * with TRACK_INDEX. Using startService keeps the service running apart from the binding.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            // The cursor moves even when the play request below is skipped.
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if ((adapter != null ? adapter.getItem(index) : null) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.retryCount = 0;
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing titleView makes the next setTrackTitle look up the view again.
            titleView = null;
            // When the binding has dropped, the service is bound again with the same intent;
            // onServiceConnected then refreshes the controls.
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            updateControls();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the transport buttons. Play sends the current index, or 0 when there is no playlist.
     * Previous and next go to the service only when it plays this playlist; otherwise they just
     * move the local cursor and redraw the list, or show an error toast when there is no playlist.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                this.audioService.setPlaylist(this.playlist);
                this.audioService.retryCount = 0;
                Intent intent = new Intent(this.audioService.getPlayAction(),
                        null,
                        this,
                        this.audioService.getClass());
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX",
                        this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                this.startService(intent);
                getEventName();
                this.getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getPauseAction(),
                        null,
                        this,
                        this.audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                this.startService(new Intent(this.audioService.getStopAction(),
                        null,
                        this,
                        this.audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            if (this.isPlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getPreviousAction(),
                        null,
                        this,
                        this.audioService.getClass()));
                return;
            }

            if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (this.isPlayingPlaylist()) {
                this.startService(new Intent(this.audioService.getNextAction(),
                        null,
                        this,
                        this.audioService.getClass()));
                return;
            }

            if (this.playlist != null) {
                this.playlist.next(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between SEQUENTIAL and SHUFFLE, with a toast for each.
            if (this.getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                        this.getString(R.string.audio_shuffle_is_on));
                return;
            }

            this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                    this.getString(R.string.audio_shuffle_is_off));
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new
            // mode.
            Playlist.RepeatMode mode = this.getRepeatMode();
            switch (mode) {
                case OFF: {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                            this.getString(R.string.repeating_current_song));
                    break;
                }
                case ONE_TRACK: {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                            this.getString(R.string.repeating_all_songs));
                    break;
                }
                case ALL_TRACKS: {
                    this.setRepeatMode(Playlist.RepeatMode.OFF,
                            this.getString(R.string.repeat_is_off));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * The menu item id carries the track position given to menu.add in onCreateContextMenu, and
     * the group picks the action; an id of -1 goes to the superclass. onCreateContextMenu builds
     * groups 1 to 4 and 6, and groups 11 to 19 are handled here as well. A group that breaks out
     * of the switch still returns true.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == -1) {
            return super.onContextItemSelected(item);
        }

        int groupId = item.getGroupId();
        // Track info: remembers the item and shows progress dialog 3; onPrepareDialog starts the
        // actual fetch.
        if (groupId == 6) {
            if (this.playlist != null) {
                AudioItem selected = this.playlist.getItem(itemId);
                if (selected != null) {
                    selected.type.isLiveStream();
                    pendingItem = selected;
                    showDialog(3);
                }
            }

            return true;
        }

        switch (groupId) {
            case 1: {
                // Setting a sound needs write-settings access first. Without it the system
                // settings screen opens, and onActivityResult resumes with the same group and
                // track.
                if (this.ringtoneMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSoundPermission(1, itemId);
                    } else {
                        this.requestWriteSettings(1, itemId);
                    }
                    return true;
                }

                break;
            }
            case 2: {
                if (this.notificationMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSoundPermission(2, itemId);
                    } else {
                        this.requestWriteSettings(2, itemId);
                    }
                    return true;
                }

                break;
            }
            case 3: {
                if (this.alarmMenuEnabled) {
                    if (this.canWriteSettings()) {
                        this.requestSoundPermission(3, itemId);
                    } else {
                        this.requestWriteSettings(3, itemId);
                    }
                    return true;
                }

                break;
            }
            case 4: {
                if (this.shareMenuEnabled) {
                    Intent intent = null;
                    if (this.playlist != null) {
                        AudioItem selected = this.playlist.getItem(itemId);
                        if (selected != null) {
                            String text = this.buildNowPlaying(selected);
                            // When the item yields no text, the share falls back to listening_to
                            // with the app name.
                            String shareText = text.length() == 0
                                    ? this.getString(R.string.listening_to, ColorNames.getName(this, this.appLabelId))
                                    : text;
                            intent = new Intent("android.intent.action.SEND");
                            intent.setType("text/plain");
                            intent.putExtra("android.intent.extra.TEXT", shareText);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) {
                        this.startActivity(intent);
                        return true;
                    }
                }

                break;
            }
            // Download, then play. The play intent is wrapped in a PendingIntent that goes to the
            // cache service along with the download request. Each PendingIntent gets its own
            // IdGenerator request code, because PendingIntents that differ only in their extras
            // would otherwise match one another.
            case 11: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                        int requestCode = IdGenerator.next();
                        Playlist currentPlaylist = playlist;
                        String title = selected.title;
                        Intent playIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", itemId);
                        playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }

                        playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX",
                                Audio464646_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", title);
                        }

                        // A load intent for the playlist file travels along as a PendingIntent in
                        // PLAYLIST_LOAD_INTENT.
                        Intent loadIntent =
                                Audio464646_PlaylistManager.createLoadIntent(this, "Audio464646_playlist.json");
                        playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.next(), loadIntent, 0));
                        PendingIntent autoPlayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoPlayIntent != null) {
                            // A bound cache service is called directly; otherwise the same request
                            // is sent as a DOWNLOAD intent with AUTOPLAY true.
                            if (cacheService != null) {
                                cacheService.downloadFile(selected.uri, false, true, autoPlayIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                        "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
                                        selected.uri);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT",
                                        autoPlayIntent);
                                this.startService(downloadIntent);
                            }

                            getEventName();
                            this.getActivityTitleForAnalytics();
                            return true;
                        }

                        // getService returned null, so no download was requested.
                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        return true;
                    }
                }

                break;
            }
            // Queues a download without playback; live streams and non-cacheable items fall
            // through to the final return true.
            case 12: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null && selected.isCacheable() && !selected.type.isLiveStream()) {
                        if (cacheService != null) {
                            cacheService.queueDownload(selected.uri);
                            return true;
                        }

                        Intent downloadIntent = new Intent(
                                "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
                                null, this.getApplicationContext(), AudioCacheService.class);
                        downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI",
                                selected.uri);
                        downloadIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
                        this.startService(downloadIntent);
                        return true;
                    }
                }

                break;
            }
            // Cancelling needs a bound cache service; there is no intent fallback.
            case 13: {
                if (playlist != null && cacheService != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        cacheService.cancelDownload(selected.uri);
                        return true;
                    }
                }

                break;
            }
            // Both groups play the track.
            case 14:
            case 15: {
                this.playTrack(itemId);
                getEventName();
                this.getActivityTitleForAnalytics();
                return true;
            }
            // Pause and stop act only when the track is the current one in the playlist the
            // service is playing.
            case 16: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    this.startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    return true;
                }

                break;
            }
            case 17: {
                if (audioService != null && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                    audioService.retryCount = 0;
                    audioService.setAutoResume(false);
                    this.startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    return true;
                }

                break;
            }
            // Restart. For the playing track, seeks to 0 and clears its saved progress; for any
            // other track, only clears the saved progress, which needs the cache service. The list
            // is redrawn when something changed.
            case 18: {
                if (audioService != null && playlist != null) {
                    boolean changed = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemId)) {
                        audioService.retryCount = 0;
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (cacheService != null) {
                            cacheService.setProgress2(playlist.getUri(itemId), 0);
                        }

                        changed = true;
                    } else if (cacheService != null) {
                        cacheService.setProgress2(playlist.getUri(itemId), 0);
                        changed = true;
                    }

                    if (changed) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }

                break;
            }
            // Deletes the cached file, either directly or through a DELETE intent when the cache
            // service is not bound.
            case 19: {
                if (playlist != null) {
                    AudioItem selected = playlist.getItem(itemId);
                    if (selected != null) {
                        if (cacheService != null) {
                            cacheService.deleteCache(selected.uri);
                            return true;
                        }

                        Intent deleteIntent = new Intent(
                                "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE",
                                null, this.getApplicationContext(), AudioCacheService.class);
                        deleteIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", selected.uri);
                        this.startService(deleteIntent);
                        return true;
                    }
                }

                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Builds the screen: inflates the controls, wires the buttons, restores saved track info state
     * and reads the auto-play extra. It then gets the playlist either from the manager or straight
     * from resources.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        this.setToolbarTitle(R.string.Audio464646_activity_title);
        // The controls live in a ViewStub; setInflatedId(NO_ID) lets the inflated root keep the id
        // its layout gives it instead of taking a new one.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            if (stub.inflate() == null) {
                stub.setVisibility(View.GONE);
            }
        }

        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) this.findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) this.findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        ImageButton shuffleButton = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }

        ImageButton repeatButton = (ImageButton) this.findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // recyclerView must be set here, because playTrack, updateControls and the receivers call
        // getAdapter on it without a null check.
        this.recyclerView = (RecyclerView) this.findViewById(R.id.recycler);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(this.layoutManager);
        if (this.appLabelId == -1) {
            this.appLabelId = ColorNames.getAppLabelId(this);
        }

        boolean trackInfoPending;
        // Restores the fields saved in onSaveInstanceState. A restored pendingItem means a track
        // info fetch was under way, which also counts as a pending dialog.
        if (bundle != null) {
            trackInfoPending = bundle.getBoolean("ShowingTrackInfo");
            this.showingTrackInfo = trackInfoPending;
            this.lastHtml = bundle.getString("LastBad7Html");
            this.pendingItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");
            if (this.pendingItem != null) {
                trackInfoPending = true;
            }

            this.trackTitle = bundle.getString("TrackInfoTitle");
            this.trackAlbum = bundle.getString("TrackInfoAlbum");
            this.trackArtist = bundle.getString("TrackInfoArtist");
            this.trackYear = bundle.getString("TrackInfoYear");
            this.trackShoutcast = bundle.getString("TrackInfoShoutcast");
            this.trackDescription = bundle.getString("TrackInfoDescription");
            this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            this.statusText = bundle.getString("StatusText");
            // Restoring the title through setTrackTitle also stores it in statusText again.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
            this.refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        Intent intent = this.getIntent();
        if (intent != null) {
            // AutoPlayTrack defaults to -1, meaning no auto-play.
            this.autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
            intent.getBooleanExtra("fromNotification", false);
        }

        this.resumePending = false;
        // When the manager is not busy, an expandable list is loaded from its saved file: with a
        // max age of 0 while a track info dialog is being restored, otherwise one day. A plain
        // list is built straight from the four resource arrays and shown at once.
        if (!Audio464646_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio464646_track_types,
                    R.array.Audio464646_track_files);
            if (this.playlistExpandable) {
                this.refreshNeeded = true;
                loadPlaylist(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
                playlistExpander.id = "Audio464646/playlist_891728_417767_464646";
                Playlist.PlaylistExpander expander2 = playlistExpander.addTracks(this,
                        R.array.Audio464646_track_files, R.array.Audio464646_track_titles,
                        R.array.Audio464646_track_descriptions, R.array.Audio464646_track_types);
                expander2.source = Playlist.PlaylistSource.AUTOMATIC;
                expander2.shuffleMode = this.getShuffleMode();
                expander2.repeatMode = getRepeatMode();
                expander2.ownerClassName = this.getClass().getName();
                this.playlist = expander2.build();
                this.refreshList();
            }
        } else {
            // While the manager is busy, the flags are computed only on a fresh start; a recreated
            // activity keeps the restored ones.
            if (bundle == null) {
                this.refreshNeeded = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio464646_track_types, R.array.Audio464646_track_files);
            }

            // refreshItem does not exist yet, so this call only sets progressPending for
            // onCreateOptionsMenu.
            if (Audio464646_PlaylistManager.isExpanding(this)) {
                this.startRefreshAnimation();
            }
        }

        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys change media volume on this
        // screen.
        this.setVolumeControlStream(3);
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
        // "window" is the WINDOW_SERVICE name.
        Display defaultDisplay = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (defaultDisplay != null) {
            this.displayRotation = defaultDisplay.getRotation();
        }

        // Passing -1 makes applyThemeColors take the colour from the toolbar theme;
        // onToolbarSwatchReady may recolour later.
        this.applyThemeColors(-1);
    }

    /**
     * Builds the long-press menu for a list row, using the row position as each item's id so
     * onContextItemSelected can find the track. An invalid position leaves the menu empty.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices with telephony.
            if (ringtoneMenuEnabled && hasPhone()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 shows track info from the trackInfo fields; dialog 3 is an indeterminate progress
     * dialog shown while the info is fetched. onPrepareDialog fills both.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        switch (id) {
            case 2: {
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new android.support.v7.app.AlertDialog.Builder(this).setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                showingTrackInfo = false;
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        }).create();
            }
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog stops the fetch. removeDialog makes the next
                // showDialog(3) build and prepare a new dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        if (infoTask != null) {
                            infoTask.cancel(true);
                            infoTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                return super.onCreateDialog(id);
            }
        }
    }

    /**
     * Builds the options menu. The refresh item is kept only when the playlist is expandable, and
     * a refresh animation requested earlier starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (this.refreshNeeded) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                this.startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        // Handed to the superclass's three-argument variant.
        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdManager.loadContentAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout));
    }

    /**
     * Stops any info fetch and drops the item and service references before the activity is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION, are ignored.
     */
    @Override
    public final void onItemClick(final int position) {
        if (position < 0) {
            return;
        }

        this.playTrack(position);
        getEventName();
        this.getActivityTitleForAnalytics();
    }

    /**
     * Options menu. The shuffle items return false after acting, so the superclass still sees
     * them; the repeat items are consumed only when a playlist exists. The other recognised items
     * are consumed.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved first, so refreshList can restore it once the
                // expanded playlist arrives.
                this.saveListIndex();
                this.expandPlaylist();
                getEventName();
                this.getActivityTitleForAnalytics();
                handled = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }

                handled = false;
                break;
            }
            case R.id.repeat_mode_off: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                    break;
                }

                handled = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }

                handled = false;
                break;
            }
            case R.id.share: {
                // Share text comes from the service when it has a prepared track: listening_to
                // with the now-playing text (skipped when that text is no_track), plus the uri for
                // remote items. Otherwise it comes from the playlist's current track via
                // buildNowPlaying, and finally from the app name.
                String text = "";
                if (this.audioService != null && this.audioService.isPrepared()) {
                    String nowPlaying = this.audioService.getNowPlayingText();
                    if (nowPlaying != null && nowPlaying.length() > 0
                            && !nowPlaying.equals(this.getString(R.string.no_track))) {
                        text = this.getString(R.string.listening_to, nowPlaying);
                    }

                    AudioItem current = this.audioService.getCurrentItem();
                    if (current != null && current.isRemote()) {
                        if (text.length() > 0) {
                            text = text + " ";
                        }

                        text = text + current.uri;
                    }
                } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                    text = this.buildNowPlaying(this.playlist.getCurrentItem());
                }

                String shareText = text.length() == 0
                        ? this.getString(R.string.listening_to, ColorNames.getName(this, this.appLabelId)) : text;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", shareText);
                this.startActivity(intent);
                handled = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                this.setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.stop: {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this,
                            this.audioService.getClass()));
                }

                handled = true;
                break;
            }
            default: {
                handled = false;
                break;
            }
        }

        if (!handled) {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Saves the list scroll state and clears retaining; refreshList restores the list index.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.saveListIndex();
        this.retaining = false;
    }

    /**
     * For dialog 2, each section's heading, divider and text show only when its field is
     * non-empty. For dialog 3, starts the fetch that matches pendingItem; its result removes this
     * dialog and shows dialog 2.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Nothing is filled unless the dialog is meant to be showing and its view was
            // inflated.
            if (!(this.showingTrackInfo) || (this.trackInfoView == null)) {
                return;
            }

            TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
                // An empty or missing title shows the track_has_no_title string.
                titleText.setText(this.trackTitle != null && this.trackTitle.length() > 0
                        ? this.trackTitle : this.getString(R.string.track_has_no_title));
            }

            View heading = this.trackInfoView.findViewById(R.id.artist_heading);
            View line = this.trackInfoView.findViewById(R.id.artist_line);
            TextView text = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
            if (this.trackArtist != null && this.trackArtist.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(this.trackArtist);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.album_heading);
            line = this.trackInfoView.findViewById(R.id.album_line);
            text = (TextView) this.trackInfoView.findViewById(R.id.album_text);
            if (this.trackAlbum != null && this.trackAlbum.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(this.trackAlbum);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.year_heading);
            line = this.trackInfoView.findViewById(R.id.year_line);
            text = (TextView) this.trackInfoView.findViewById(R.id.year_text);
            if (this.trackYear != null && this.trackYear.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(this.trackYear);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
            line = this.trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
            if (this.trackShoutcast != null && this.trackShoutcast.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(this.trackShoutcast);
                    text.setVisibility(View.VISIBLE);
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }

            heading = this.trackInfoView.findViewById(R.id.description_heading);
            line = this.trackInfoView.findViewById(R.id.description_line);
            text = (TextView) this.trackInfoView.findViewById(R.id.description_text);
            if (this.trackDescription != null && this.trackDescription.length() > 0) {
                if (heading != null) {
                    heading.setVisibility(View.VISIBLE);
                }

                if (line != null) {
                    line.setVisibility(View.VISIBLE);
                }

                if (text != null) {
                    text.setText(this.trackDescription);
                    text.setVisibility(View.VISIBLE);
                    // The saved scroll offset is applied in a posted runnable, after the
                    // ScrollView has laid out the newly set text.
                    final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            } else {
                if (heading != null) {
                    heading.setVisibility(View.GONE);
                }

                if (line != null) {
                    line.setVisibility(View.GONE);
                }

                if (text != null) {
                    text.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            final AudioItem selected = this.pendingItem;
            // With no item, the dialog is removed and an error shown from a posted runnable, after
            // this prepare call returns.
            if (selected == null) {
                if (this.handler != null) {
                    this.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                            Toast.makeText(Audio464646.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                return;
            }

            // For live streams: a stream whose status page failed before (isNewHtml false) is
            // shown with StreamMetadata.empty(), which fillTrackInfo treats as no metadata.
            // Otherwise MetadataFetchTask2 fetches the status page.
            if (selected.type.isLiveStream()) {
                if (this.isNewHtml(selected.uri)) {
                    this.pendingItem = selected;
                    MetadataFetchTask2 fetchTask = new MetadataFetchTask2(
                            new MetadataFetchTask2.DownloadListener() {
                                @Override
                                public void onMetadataDownloaded(StreamMetadata metadata) {
                                    showTrackInfo(selected, metadata);
                                }

                                @Override
                                public void onError(String url, int code) {
                                    // Only a bad url or no status page keeps the stream url as
                                    // lastHtml, so that page is not asked for again.
                                    if (code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE) {
                                        lastHtml = url;
                                    }
                                }
                            });
                    this.infoTask = fetchTask;
                    fetchTask.execute(new String[]{selected.uri});
                    return;
                }

                this.showTrackInfo(selected, StreamMetadata.empty());
                return;
            }

            this.pendingItem = selected;
            // Shared result handler for file and asset tags. It clears the fetch state, removes
            // the progress dialog and fills the base fields with no metadata, then overlays
            // artist, album and year when tags were found.
            TrackInfoCallback listener = new TrackInfoCallback() {
                @Override
                public void onTrackInfo(TrackInfo info) {
                    infoTask = null;
                    pendingItem = null;
                    removeDialog(3);
                    fillTrackInfo(selected, null);
                    if (info != null) {
                        trackArtist = info.artist;
                        trackAlbum = info.album;
                        trackYear = info.year;
                    }
                    // A fresh dialog starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                }
            };
            // Assets are opened through getAssets, prefixed with the playlist folder when that
            // folder is non-empty; for example, folder music and uri a.mp3 give music/a.mp3.
            if (selected.isAsset()) {
                AssetMetadataTask tagsTask = new AssetMetadataTask(listener);
                this.infoTask = tagsTask;
                try {
                    String uri = selected.uri;
                    String folder = this.playlist != null ? this.playlist.folder : null;
                    String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                    tagsTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(path)});
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    this.infoTask = null;
                    this.pendingItem = null;
                    if (this.handler != null) {
                        this.handler.post(new Runnable() {
                            @Override
                            public final void run() {
                                removeDialog(3);
                                Toast.makeText(Audio464646.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    return;
                }
            }

            // Any other item has its tags read from its uri by MetadataFetchTask.
            MetadataFetchTask fileTask = new MetadataFetchTask(listener);
            this.infoTask = fileTask;
            fileTask.execute(new String[]{selected.uri});
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; OFF and any
     * unlisted repeat mode check repeat_mode_off.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null) {
                MenuItem checkedItem = subMenu.findItem(this.getShuffleMode() ==
                        Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null) {
                Playlist.RepeatMode mode = this.getRepeatMode();
                int checkedId = R.id.repeat_mode_off;
                switch (mode) {
                    case ONE_TRACK: {
                        checkedId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        checkedId = R.id.repeat_mode_all;
                        break;
                    }
                    default: {
                        break;
                    }
                }

                MenuItem checkedItem = subMenu.findItem(checkedId);
                if (checkedItem != null) {
                    checkedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Request codes equal the context-menu group that asked (see requestSoundPermission), so code
     * 3 maps to sound type 4. A first grant result of 0 is PERMISSION_GRANTED; an empty array
     * means the request was interrupted. The waiting request is reset for every code, including
     * those passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    this.setSoundAs(this.permissionTrack, 1);
                }

                break;
            }
            case 2: {
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    this.setSoundAs(this.permissionTrack, 2);
                }

                break;
            }
            case 3: {
                if ((grantResults.length > 0) && (grantResults[0] == 0)) {
                    this.setSoundAs(this.permissionTrack, 4);
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }

        this.permissionRequest = -1;
        this.permissionTrack = -1;
    }

    /**
     * On returning to the screen, an expandable playlist whose manager status is EXPANDED is
     * expanded again, and one that is SAVED is reloaded with a one-day age; other statuses change
     * nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            AdManager.refresh();
            PlaylistStatus status = Audio464646_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
                return;
            }

            if (status == PlaylistStatus.SAVED) {
                this.loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * retaining marks that the activity is being kept across a configuration change; onPause
     * clears it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.retaining = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves the track info and menu state under the keys onCreate reads back. TrackInfoScrollY is
     * written only while the dialog shows with its view present; otherwise onCreate reads its
     * default of 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pendingItem != null) {
            bundle.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        bundle.putString("LastBad7Html", this.lastHtml);
        bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", this.trackTitle);
        bundle.putString("TrackInfoAlbum", this.trackAlbum);
        bundle.putString("TrackInfoArtist", this.trackArtist);
        bundle.putString("TrackInfoYear", this.trackYear);
        bundle.putString("TrackInfoShoutcast", this.trackShoutcast);
        bundle.putString("TrackInfoDescription", this.trackDescription);
        bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
        bundle.putBoolean("NeedRefreshAction", this.refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        bundle.putString("StatusText", this.statusText);
    }

    /**
     * Binds to AudioService unless already bound or binding, registers the three local receivers
     * once, then refreshes the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        this.playerType = PodcastPreferences.getPlayerType(this);
        if ((!this.serviceBound) && (!this.serviceStarting)) {
            this.serviceStarting = true;
            Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
            this.bindService(intent, this.audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Service broadcasts for state, now-playing text, position, track change and errors go to
        // AudioServiceReceiver.
        if (this.audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }

        // Results from SetRingtoneService.
        if (this.setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.setRingtoneReceiver = new SetRingtoneReceiver();
            if (this.setRingtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.setRingtoneReceiver, filter);
            }
        }

        // Load, save, expand and error results from the playlist manager.
        if (this.playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, filter);
            }
        }

        this.updateControls();
    }

    /**
     * Saves the playlist unless the manager is already saving or expanding, cancels the cache
     * task, unbinds and unregisters the receivers. It also drops cached views, which are looked up
     * again after the next onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Audio464646_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheTask != null) {
            this.cacheTask.cancel(true);
            this.cacheTask = null;
        }

        if (this.serviceBound || this.serviceStarting) {
            this.unbindService(this.audioConnection);
            this.serviceBound = false;
            this.serviceStarting = false;
        }

        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if (this.setRingtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }

        this.titleView = null;
        this.seekBar = null;
        this.stopRefreshAnimation();
    }

    /**
     * A background of -1 leaves the controls' background alone. The text colour goes to
     * applyThemeColors, where -1 again means the theme colour.
     */
    @Override
    protected void onToolbarSwatchReady(final int backgroundColor, final int textColor) {
        if (backgroundColor != -1) {
            this.toolbarColor = backgroundColor;
            LinearLayout controls = (LinearLayout) this.findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(this.toolbarColor);
            }
        }

        this.applyThemeColors(textColor);
    }

    @Override
    protected void onUserLeaveHint() {

    }

    /**
     * Second step of setting a sound. It stores the request, then sets the sound at once if
     * storage writing is already granted, or else asks for it, first showing an OK/Cancel
     * rationale when the system suggests one. A request then comes back through
     * onRequestPermissionsResult with request as its code.
     */
    private void requestSoundPermission(final int request, final int track) {
        this.permissionRequest = request;
        this.permissionTrack = track;
        // A result other than 0 (PERMISSION_GRANTED) means the permission is missing.
        if (ContextCompat.checkSelfPermission(
                this,
                "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            if (ActivityCompat
                    .shouldShowRequestPermissionRationale(this,
                            "android.permission.WRITE_EXTERNAL_STORAGE")) {
                this.showConfirmDialog(this.getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(final DialogInterface dialog, final int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        permissionRequest = -1;
                                        permissionTrack = -1;
                                        return;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Audio464646.this,
                                                new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                                permissionRequest);
                                        return;
                                    }
                                    default: {
                                        permissionRequest = -1;
                                        permissionTrack = -1;
                                        return;
                                    }
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(final DialogInterface dialog) {
                                permissionRequest = -1;
                                permissionTrack = -1;
                            }
                        });
                return;
            }

            ActivityCompat.requestPermissions(this,
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    request);
            return;
        }

        // Already granted: menu group 3 becomes sound type 4, and the waiting request is then
        // cleared.
        switch (request) {
            case 1: {
                this.setSoundAs(track, 1);
                break;
            }
            case 2: {
                this.setSoundAs(track, 2);
                break;
            }
            case 3: {
                this.setSoundAs(track, 4);
                break;
            }
            default: {
                break;
            }
        }

        this.permissionRequest = -1;
        this.permissionTrack = -1;
    }

    /**
     * First step when settings cannot be written. It asks for confirmation, then opens the system
     * write-settings screen for this package with request code 50, and onActivityResult continues
     * from there. Cancel, dismiss or any other button drops the waiting request.
     */
    private void requestWriteSettings(final int request, final int track) {
        this.permissionRequest = request;
        this.permissionTrack = track;
        this.showConfirmDialog(this.getString(R.string.write_settings_permission_request),
                new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(final DialogInterface dialog, final int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                permissionRequest = -1;
                                permissionTrack = -1;
                                return;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                                intent.setData(Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 50);
                                return;
                            }
                            default: {
                                permissionRequest = -1;
                                permissionTrack = -1;
                                return;
                            }
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(final DialogInterface dialog) {
                        permissionRequest = -1;
                        permissionTrack = -1;
                    }
                });
    }

    /**
     * Stores the first fully visible row, or 0 when none is fully visible, together with the
     * playlist's player state and current index, in the activity's own preferences; commit writes
     * synchronously.
     */
    private void saveListIndex() {
        if (this.layoutManager == null) {
            return;
        }

        int position = this.layoutManager.findFirstCompletelyVisibleItemPosition();
        if (position == -1) {
            position = 0;
        }

        SharedPreferences preferences = this.getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", position);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.playerState.name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.audio_main);
    }

    /**
     * Passes the playlist to the manager through its static slot before starting the SAVE action,
     * the same handover expandPlaylist uses.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.action.SAVE",
                null, this, Audio464646_PlaylistManager.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME",
                "Audio464646_playlist.json");
        Audio464646_PlaylistManager.setLoadedPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Looks the label up lazily, so calls made before the controls exist do nothing.
     */
    private void setCurrentTime(final String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * Zeroes the bar and the label; the Stopped state handler uses it.
     */
    private void resetProgress() {
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }

        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }

        this.setCurrentTime("0:00");
    }

    /**
     * Applies a repeat mode everywhere it is kept: the service, the local playlist, the indicator
     * and the REPEAT_MODE preference. A null or empty message, as passed from the options menu,
     * shows no toast.
     */
    private void setRepeatMode(final Playlist.RepeatMode mode, final String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }

        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }

        this.updateRepeatIndicator(mode);
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            this.showToast(message);
        }
    }

    /**
     * Shuffles the local playlist, then shuffles the service's playlist only when there is no
     * local one or hasSameOrder reports a different order. The mode is stored under PLAYLIST_MODE.
     */
    private void setShuffleMode(final Playlist.ShuffleMode mode, final String message) {
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist servicePlaylist = null;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        }

        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE
                    && (this.playlist != null ? !servicePlaylist.hasSameOrder(this.playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }

        this.updateShuffleIndicator(mode);
        SharedPreferences preferences = this.getPrefs();
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if ((message != null) && (message.length() > 0)) {
            this.showToast(message);
        }
    }

    /**
     * Checks, in order: mounted external storage, a playlist, a valid track, a non-live item and,
     * for ringtones, a phone. The first failure shows a toast, naming the sound type where it
     * applies. Otherwise SetRingtoneService gets the item, the playlist folder and the type (1, 2
     * or 4).
     */
    private void setSoundAs(final int track, final int type) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Toast.makeText(this,
                    this.getString(R.string.unable_to_set_no_external_storage, this.getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (this.playlist == null) {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        AudioItem item = this.playlist.isValidIndex(track) ? this.playlist.getItem(track) : null;
        if (item == null) {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            return;
        }

        if (item.type.isLiveStream()) {
            Toast.makeText(this,
                    this.getString(R.string.unable_to_set_live_stream, this.getSoundTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!this.hasPhone() && type == 1) {
            Toast.makeText(this,
                    R.string.unable_to_set_ringtone_on_wifi,
                    Toast.LENGTH_LONG).show();
            return;
        }

        Intent intent = new Intent(this, SetRingtoneService.class);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", item);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
        intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
        this.startService(intent);
    }

    /**
     * Looks the total time label up lazily, like setCurrentTime.
     */
    private void setTotalTime(final String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) this.findViewById(R.id.time_total);
        }

        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when no title view is found, so the text survives for
     * onSaveInstanceState.
     */
    private void setTrackTitle(final String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * One listener serves both buttons; callers tell them apart by the which argument.
     */
    private void showConfirmDialog(final String message, final DialogInterface.OnClickListener listener,
                                   final DialogInterface.OnCancelListener cancelListener) {
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).setOnCancelListener(cancelListener).create().show();
    }

    /**
     * Ignores null or empty text. One Toast is created lazily, and its text is replaced on each
     * call.
     */
    private void showToast(final String message) {
        if (message == null) {
            return;
        }

        if (message.length() <= 0) {
            return;
        }

        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if (this.toast == null) {
            return;
        }
        this.toast.setText(message);
        this.toast.show();
    }

    /**
     * Marks the fetch as finished at once, then posts the dialog switch to the handler: remove the
     * progress dialog, fill the fields, reset the scroll and show dialog 2.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler == null) {
            return;
        }

        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                removeDialog(3);
                fillTrackInfo(item, metadata);
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(2);
                isNewHtml(item.uri);
            }
        });
    }

    /**
     * If the menu item exists, its action view is expanded; otherwise progressPending is set, and
     * onCreateOptionsMenu starts the animation later.
     */
    private void startRefreshAnimation() {
        boolean pending;
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
            pending = false;
        } else {
            pending = true;
        }

        this.progressPending = pending;
    }

    private void startBlinking() {
        if (this.blinker != null) {
            this.blinker.start();
        }
    }

    /**
     * Needs currentTimeView, because it makes the label visible again in case the blinker left it
     * hidden.
     */
    private void stopBlinking() {
        if (this.blinker == null) {
            return;
        }

        if (this.currentTimeView == null) {
            return;
        }

        this.blinker.stop();
        this.currentTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * Collapses the action view if the item exists and clears progressPending, so a recreated menu
     * does not restart the animation.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(this.refreshItem);
        }

        this.progressPending = false;
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track selected.
    private void syncQueueBlock(final Playlist newPlaylist) {
        if (this.audioService == null || newPlaylist == null) {
            return;
        }

        // If the service has no playlist, it simply receives the new one.
        Playlist servicePlaylist = this.audioService.getPlaylist();
        if (servicePlaylist != null) {
            Playlist.checkConsistency();
            // If the service's playlist matches the current local one, the cursor is left as is.
            // Otherwise, a service playing an unrelated playlist is left untouched, and the new
            // cursor is set to the service's track: its current index when the item there is the
            // service's current item, else that item found by item, then by uri. For example,
            // service index -1 with its item at position 5 of the new list gives 5.
            if (!servicePlaylist.matches(this.playlist)) {
                if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                    return;
                }

                int index = servicePlaylist.getCurrentIndex();
                if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index),
                        this.audioService.getCurrentItem())) {
                    AudioItem current = this.audioService.getCurrentItem();
                    if (current != null) {
                        index = newPlaylist.indexOf(current);
                        if (index == -1) {
                            index = newPlaylist.indexOf(current.uri);
                        }
                    } else {
                        index = -1;
                    }
                }

                if (newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }

            // The new playlist takes over the service's playback state before it is handed over.
            newPlaylist.playerState = this.audioService.getState();
        }

        this.audioService.setPlaylist(newPlaylist);
        this.audioService.retryCount = 0;
    }

    /**
     * Syncs the seek bar, times, title and play/pause buttons with the service. When the service
     * plays this playlist, the bar is enabled and, if the track is prepared, scaled to the
     * duration and the ticker started. Otherwise everything resets to 0:00, the title reads
     * no_track and the list is redrawn.
     */
    private void updateControls() {
        // The seek bar is looked up on every call because onStop drops it; without it nothing is
        // updated.
        this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        if (this.seekBar == null) {
            return;
        }

        if (this.audioService != null && this.isPlayingPlaylist()) {
            this.seekBar.setEnabled(true);
            if (this.audioService.isPrepared()) {
                this.seekBar.setMax(this.audioService.getDuration());
                // The service's now-playing text replaces the title only when the view is not
                // cached, no title is stored, or the stored one is the no_track string.
                if (this.titleView == null || this.statusText == null
                        || this.statusText.equals(this.getString(R.string.no_track))) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }

                int position = this.audioService.getPosition();
                String time;
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    time = TimeFormatter.format(position);
                } else {
                    this.seekBar.setProgress(0);
                    time = "0:00";
                }

                this.setCurrentTime(time);
                int duration = this.audioService.getDuration();
                this.setTotalTime(duration != -1 ? TimeFormatter.format(duration) : "0:00");
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }

            // Only user drags seek, and only while the service still plays this playlist; the time
            // label follows the drag either way.
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(final SeekBar bar,
                                                    final int progress,
                                                    final boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingPlaylist()) {
                            audioService.seekTo(progress);
                        }

                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public final void onStartTrackingTouch(final SeekBar bar) {
                }

                @Override
                public final void onStopTrackingTouch(final SeekBar bar) {
                }
            });
            this.updatePlayPauseButtons(this.audioService.isPlaying());
            return;
        }

        this.seekBar.setEnabled(false);
        this.seekBar.setProgress(0);
        this.updatePlayPauseButtons(false);
        this.setCurrentTime("0:00");
        this.setTotalTime("0:00");
        this.setTrackTitle(this.getString(R.string.no_track));
        this.stopBlinking();
        RecyclerView.Adapter adapter = this.recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateModeIndicators() {
        this.updateShuffleIndicator(this.getShuffleMode());
        this.updateRepeatIndicator(this.getRepeatMode());
    }

    /**
     * Pause shows only when playing and the service is on this playlist; play shows in every other
     * case.
     */
    private void updatePlayPauseButtons(final boolean playing) {
        boolean showPause = playing && this.isPlayingPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }

        if (this.playButton != null) {
            this.playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }

        if (this.pauseButton != null) {
            this.pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Picks the repeat icon and tint: OFF uses the plain icon dimmed, ONE_TRACK the repeat-one
     * icon in the accent colour, and ALL_TRACKS the plain icon in the accent colour.
     */
    private void updateRepeatIndicator(final Playlist.RepeatMode mode) {
        ImageView view = (ImageView) this.findViewById(R.id.indicator_repeat);
        if (view == null) {
            return;
        }

        int color;
        switch (mode) {
            case OFF: {
                view.setImageDrawable(this.getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                color = this.dimColor;
                break;
            }
            case ONE_TRACK: {
                view.setImageDrawable(this.getResources()
                        .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                color = this.accentColor;
                break;
            }
            case ALL_TRACKS: {
                view.setImageDrawable(this.getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(ThemeUtils.resolveColor(this, R.attr.colorPrimary));
                color = this.accentColor;
                break;
            }
            default: {
                view.setImageDrawable(this.getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                view.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * SEQUENTIAL shows the shuffle icon dimmed; SHUFFLE keeps the current icon and tints it with
     * the accent colour.
     */
    private void updateShuffleIndicator(final Playlist.ShuffleMode mode) {
        ImageButton button = (ImageButton) this.findViewById(R.id.indicator_shuffle);
        if (button == null) {
            return;
        }

        int color;
        switch (mode) {
            case SEQUENTIAL: {
                button.setImageDrawable(this.getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                color = this.dimColor;
                break;
            }
            case SHUFFLE: {
                color = this.accentColor;
                break;
            }
            default: {
                button.setImageDrawable(this.getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                button.setColorFilter(this.dimColor, PorterDuff.Mode.SRC_IN);
                return;
            }
        }

        button.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!"com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies playlist manager results. A loaded or expanded playlist replaces the local one and
     * takes the stored modes, NOT_LOADED starts an expansion, and an expansion error stops the
     * refresh animation.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            boolean updateService = true;
            if ("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_LOADED"
                    .equals(action)) {
                // Decided before playlist is replaced: the service is updated only if it exists
                // and holds either no playlist or the same one as the old local list.
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }

                // Stored shuffle and repeat modes override whatever the loaded playlist carried.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio464646_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncQueueBlock(playlist);
                    refreshList();
                    updateModeIndicators();
                    // A loaded list is saved again here. The expanded branch below does not call
                    // savePlaylist; expandPlaylist already passed SAVE_AFTER_EXPANDING.
                    savePlaylist();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }

                    updateControls();
                    if (audioService != null && isPlayingPlaylist()
                            && audioService.getState() == AudioService.PlaybackState.Paused) {
                        startBlinking();
                    }
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                    .equals(action)) {
                expandPlaylist();
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                    .equals(action)) {
                if (audioService == null
                        || audioService.getPlaylist() != null && !audioService.getPlaylist().isSamePlaylist(playlist)) {
                    updateService = false;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audio464646_PlaylistManager.getLoadedPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncQueueBlock(playlist);
                    refreshList();
                    updateModeIndicators();
                    if (updateService) {
                        audioService.setPlaylist(playlist);
                        audioService.retryCount = 0;
                    }
                }

                stopRefreshAnimation();
                return;
            }

            // Only the ERROR action enters this block; ERROR_EXPANDING stops the refresh
            // animation, and the other statuses do nothing. PlaylistStatus.valueOf throws on an
            // unknown status name.
            if (!"com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)
                    && "com.example.lagunatalterbaru2018dan2019.Audio464646.PlaylistManager.broadcast.ERROR"
                    .equals(action)) {
                String status = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");
                if (status != null) {
                    switch (PlaylistStatus.valueOf(status)) {
                        case ERROR_SAVING:
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        }
    }

    /**
     * Reacts to AudioService broadcasts only while the service plays this activity's playlist; all
     * others are ignored.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            if (!isPlayingPlaylist()) {
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
                intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
                // valueOf throws for a missing or unknown state name.
                switch (AudioService.PlaybackState.valueOf(state)) {
                    // Preparing already shows the pause button and resets the position.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(true);
                        stopBlinking();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;
                    }
                    case Stopped: {
                        resetProgress();
                        updatePlayPauseButtons(false);
                        stopBlinking();
                        // A stopped player blanks the title unless it already reads no_track.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    }
                    case Playing: {
                        // updateControls restarts the once-per-second ticker.
                        updateControls();
                        updatePlayPauseButtons(true);
                        stopBlinking();
                        break;
                    }
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startBlinking();
                        break;
                    }
                    default: {
                        break;
                    }
                }

                // The list is redrawn after every state change.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // SEEK_POSITION defaults to 0 when the extra is missing.
                    int position = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
            }

            if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");
                // An empty text becomes no_track. A non-empty one is blanked while the service is
                // stopped and the title is not no_track, matching the Stopped branch above.
                if (text != null && text.length() != 0) {
                    if (audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped
                            && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        text = "";
                    }
                } else {
                    text = getString(R.string.no_track);
                }

                setTrackTitle(text);
                return;
            }

            // Only ERROR shows a message; its text becomes the title.
            if (!"com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action)
                    && "com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");
                if (message != null) {
                    setTrackTitle(message);
                }
            }
        }
    }

    // Reconciles the cache states of the playlist's tracks with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask {
        /**
         * Must be set before execute, because doInBackground reads it without a null check.
         */
        Audio464646 activity;

        /**
         * Walks each track of the playlist until done or cancelled, and returns whether any cache
         * entry changed; onPostExecute then redraws the list.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            Playlist currentPlaylist = activity.playlist;
            boolean changed = false;
            if (currentPlaylist != null && activity.cacheService != null) {
                // storageAvailable is CacheSettings.isEnabled(); when it is false, cached files
                // count as missing.
                boolean storageAvailable = CacheSettings.isEnabled();
                boolean downloadAllowed = CacheSettings.isAutoDownloadEnabled();
                if (activity.audioService != null) {
                    boolean samePlaylist = activity.playlist.isSamePlaylist(activity.audioService.getPlaylist());
                    // For another playlist, the comparison uses AudioItem.empty() instead of the
                    // service's item.
                    AudioItem currentItem = samePlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            boolean isCurrent = track.isSameAs(currentItem);
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                // An entry marked cached whose file is missing, or with caching
                                // off, gets auto-delete turned off. An entry DOWNLOADED but not
                                // cached gets auto-delete turned on if its file exists; otherwise
                                // its state is reset to NONE.
                                if (cacheItem.cached) {
                                    if (!(storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName))) {
                                        activity.cacheService.setAutoDelete(uri, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheItemState.DOWNLOADED) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setAutoDelete(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                    changed = true;
                                }

                                CacheItem.CacheItemState state = cacheItem.state;
                                // Queued downloads are re-queued only while CacheSettings allows
                                // downloading, and never for live streams or items that are not
                                // downloadable.
                                if (downloadAllowed && state == CacheItem.CacheItemState.QUEUED) {
                                    if (track.isCacheable() && !track.type.isLiveStream()) {
                                        activity.cacheService.queueDownload(track.uri);
                                    }
                                } else if ((state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING)
                                        && (!samePlaylist || !isCurrent)) {
                                    // A PLAYING or STREAMING mark left on a track that is not the
                                    // service's current one becomes STOPPED.
                                    activity.cacheService.setStatus(uri, CacheItem.CacheItemState.STOPPED);
                                    changed = true;
                                }
                            }

                            // The service's current track gets STREAMING, PLAYING or PAUSED from
                            // the player; in any other player state it is skipped unchanged.
                            if (samePlaylist && isCurrent) {
                                AudioCacheService service;
                                CacheItem.CacheItemState newState;
                                if (activity.audioService.isPlaying()) {
                                    if (activity.audioService.isStreaming()) {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheItemState.STREAMING;
                                    } else {
                                        service = activity.cacheService;
                                        newState = CacheItem.CacheItemState.PLAYING;
                                    }
                                } else {
                                    if (!activity.audioService.isPaused()) {
                                        continue;
                                    }
                                    service = activity.cacheService;
                                    newState = CacheItem.CacheItemState.PAUSED;
                                }
                                service.setStatus(uri, newState);
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without a player only the file checks run, and a track that needs no change
                    // is skipped before changed is set.
                    int count = activity.playlist.size();
                    changed = false;
                    for (int i = 0; i < count && !isCancelled(); i++) {
                        AudioItem track = activity.playlist.getItem(i);
                        if (track != null) {
                            String uri = track.uri;
                            if (activity.cacheService.isTracked(uri)) {
                                CacheItem cacheItem = activity.cacheService.getCacheItem(uri);
                                if (cacheItem.cached) {
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        continue;
                                    }
                                    activity.cacheService.setAutoDelete(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheItemState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (storageAvailable && activity.isCachedFileAvailable(cacheItem.fileName)) {
                                        activity.cacheService.setAutoDelete(uri, true);
                                    } else {
                                        activity.cacheService.setStatus(uri, CacheItem.CacheItemState.NONE);
                                    }
                                }
                                changed = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService service = activity.cacheService;
            }
            // The Boolean is unboxed in onPostExecute.
            return new Boolean(changed);
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Object result) {
            Boolean changed = (Boolean) result;
            // A cancelled task leaves the list alone.
            if (!isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
