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
import android.text.format.DateUtils;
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

// ===========================================================================
// Audio activity
// ===========================================================================

public class Audio464649 extends AndromoActivity

        implements
            View.OnClickListener,
            PlaylistAdapter.ItemClickListener,
            PlaylistAdapter.ContextMenuListener
{
    // ---------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------

    // Context menu group IDs
    private static final int CM_GROUP_RINGTONE              = 1;
    /**
     * Each context-menu entry carries one of these as its group ID to name the action, while its
     * item ID carries the playlist row, so onContextItemSelected can switch on the group and read
     * the row without extra state; the values only need to be distinct from one another.
     */
    private static final int CM_GROUP_NOTIFICATION          = 2;
    private static final int CM_GROUP_ALARM                 = 3;
    private static final int CM_GROUP_SHARE                 = 4;
    private static final int CM_GROUP_TRACK_INFO            = 6;
    /**
     * The cache group IDs are handled in onContextItemSelected next to the ringtone and share
     * groups; they route a row's URI to the cache service either by direct call or by a
     * started-service intent.
     */
    private static final int CM_GROUP_CACHE_PLAY			= 11;
    private static final int CM_GROUP_CACHE_DOWNLOAD		= 12;
    private static final int CM_GROUP_CACHE_CANCEL_DOWNLOAD	= 13;
    private static final int CM_GROUP_PLAY_LOCAL            = 14;
    private static final int CM_GROUP_PLAY_STREAM           = 15;
    private static final int CM_GROUP_PAUSE_LOCAL           = 16;
    private static final int CM_GROUP_STOP_LOCAL            = 17;
    private static final int CM_GROUP_SKIP_TO		        = 18;
    private static final int CM_GROUP_CACHE_DELETE			= 19;

    /**
     * Storage-permission requests use this base plus 1, 2 or 3 for ringtone, notification and
     * alarm, and the same sums are stored as pendingRequestCode while the write-settings screen is
     * open; that screen returns under the base 50 code, so the two ranges must not overlap or
     * onActivityResult and onRequestPermissionsResult would misread each other's results.
     */
    private static final int RC_SET_RINGTONE_BASE           = 0;
    private static final int RC_WRITE_SETTINGS_BASE         = 50;

    // ---------------------------------------------------------------------------
    // Static variables
    // ---------------------------------------------------------------------------

    private static boolean debugFlag = true;
    /**
     * Static, so every instance shares one checker; isParentReachable asks it whether the parent
     * activity can be reached for the "material" theme.
     */
    private static AndromoActivity.ParentActivityChecker themeChecker = new AndromoActivity.ParentActivityChecker();

    // ---------------------------------------------------------------------------
    // Member variables
    // ---------------------------------------------------------------------------

    // Cache service
    private AudioCacheService cacheService;
    /**
     * Set by cacheConnection when the cache service connects and cleared when it disconnects.
     */
    private boolean cacheServiceBound;
    /**
     * Background task that reconciles cache states with playback; onStop cancels it and drops the
     * reference so a stopped activity does not keep walking the playlist.
     */
    private CacheSyncTask cacheTask;

    // Save track info between configuration changes
    AudioItem pendingTrackItem;
    /**
     * pendingTrackItem is the track whose info the progress dialog is fetching and pendingTask the
     * fetch in flight; the item is saved under "GettingTrackInfo" so a recreated activity restarts
     * the fetch, while the task is cancelled on dialog cancel and in onDestroy.
     */
    TrackInfoTask pendingTask;

    // Theme colors
    private int primaryColor = -536870913;
    /**
     * Both colors start from a fixed placeholder value; applyThemeColors replaces them from
     * onCreate and again from onToolbarSwatchReady, and the shuffle and repeat indicators read
     * them when tinting.
     */
    private int secondaryColor = -536870913;
    /**
     * Set only when the toolbar swatch supplies a real color, then used as the music-controls
     * background.
     */
    private int toolbarColor;	// Toolbar main color

    // Audio service and receiver
    private AudioService audioService;
    /**
     * serviceBound is true from onServiceConnected until disconnect or onStop;
     * serviceStartRequested marks a bindService call that is outstanding, so onStart and playTrack
     * do not bind twice and onStop knows there is a connection to release even before it has
     * connected.
     */
    private boolean serviceBound = false;
    private boolean serviceStartRequested = false;
    /**
     * Receivers are non-null only while registered, between onStart and onStop; the null checks in
     * onStart keep a second registration from happening.
     */
    private AudioServiceReceiver audioServiceReceiver;

    // Ringtone service and receiver
    private SetRingtoneReceiver ringtoneReceiver;

    // Playlist manager service and receiver
    private PlaylistManagerReceiver playlistReceiver;

    // Common playlist data
    private Playlist playlist;

    // UI elements
    private ImageButton playButton, pauseButton;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;

    // Cleared when the cache service disconnects
    private ActivePlaylistHolder pendingBinding;

    // Set if activity is retaining instance state
    private boolean retainingInstance;

    // Broadcast manager
    private LocalBroadcastManager broadcastManager;

    // Blinker for current time view
    private boolean titleVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread; the track-info paths use it to move dialog swaps out of the current call.
     */
    private final Handler uiHandler = new Handler();
    /**
     * blinkScheduler repeatedly runs this toggle while playback is paused; titleVisible is the
     * phase, so runs alternate the current-time label between hidden and shown, starting hidden
     * because titleVisible begins false.
     */
    private Blinker blinkScheduler = new Blinker(new Runnable()
    {
        // -----------------------------------------------------------------------
        // Runnable
        // -----------------------------------------------------------------------

        @Override
        public final void run()
        {
            // The label is looked up lazily by setCurrentTime and can still be null when the
            // blinker first fires.
            if ( currentTimeView != null )
            {
                currentTimeView.setVisibility( titleVisible ? View.VISIBLE : View.INVISIBLE );
                titleVisible = !titleVisible;
            }
        }
    });

    // Progress update
    private Runnable progressUpdater = new Runnable()
    {
        // -----------------------------------------------------------------------
        // Runnable
        // -----------------------------------------------------------------------

        @Override
        public final void run()
        {
            // Polls the service once a second and re-posts itself only while isPlaying() is true,
            // so the loop ends on its own once playback pauses or stops and updateProgressUi
            // starts it again; after onStop nulls seekBar this guard makes a queued run do
            // nothing.
            if ( audioService != null && seekBar != null )
            {
                int position = audioService.getPosition();
                // The service reports -1 when it has no position yet; the label then shows 0:00
                // instead of a formatted negative time.
                if ( position != -1 )
                {
                    seekBar.setProgress( position );

                    setCurrentTime( TimeFormatter.format( position ) );
                }
                else
                {
                    seekBar.setProgress( position );

                    setCurrentTime( "0:00" );
                }

                if ( audioService.isPlaying() )
                {
                    seekBar.postDelayed( progressUpdater, 1000 );
                }
            }
        }
    };

    // The layout manager for our recycler view
    protected RecyclerView recyclerView;
    /**
     * layoutManager is read by savePlaylistState for the first fully visible row and by
     * refreshPlaylistAdapter to scroll back to that row.
     */
    protected LinearLayoutManager layoutManager;

    // Accent color
    int appLabelId = -1;

    // Track pending ringtone request
    private int pendingRequestCode = -1;
    /**
     * These two carry which sound type and which row the user picked across the permission dialog,
     * the settings screen and the permission callback; -1 means nothing pending, and each
     * finishing or declining path resets both.
     */
    private int pendingTrackIndex = -1;

    // Misc. state
    private boolean pendingAutoPlay;
    /**
     * playlistExpandable is true when the resource arrays describe a playlist the PlaylistManager
     * must expand; it decides whether onRestart reloads or expands and whether onStop saves the
     * list.
     */
    private boolean playlistExpandable;
    /**
     * needRefreshAction keeps the Refresh item in the options menu; it is set alongside
     * playlistExpandable in onCreate and restored from saved state.
     */
    private boolean needRefreshAction;
    /**
     * Remembers a refresh-animation request made before the menu item exists; onCreateOptionsMenu
     * starts the animation once the item is found, and both animation methods update it.
     */
    private boolean progressWhenReady;
    /**
     * True while the track-info dialog should be up; saved across recreation so onPrepareDialog
     * refills the recreated dialog, and cleared by its OK button or cancel.
     */
    boolean showingTrackInfo;
    /**
     * The last stream URL whose status page fetch failed with BAD_URL or NOT_A_STATUS_PAGE;
     * isNewHtml compares against it so that URL is not fetched again, and it survives recreation
     * under "LastBad7Html".
     */
    volatile String lastBadHtml;
    /**
     * Null until the options menu is built, and also null when the Refresh item was removed; the
     * refresh animation methods fall back to the progressWhenReady flag in that case.
     */
    private MenuItem refreshMenuItem;
    /**
     * The last text passed to setTrackTitle, kept even when the title view is absent so it can be
     * saved and re-applied after recreation.
     */
    private String statusText;

    // Display rotation recorded at creation
    private int lastRotation = -1;

    // Show toast messages
    private Toast toast = null;

    // Track info and menu state
    String trackInfoTitle;
    /**
     * The trackInfo strings are what onPrepareDialog binds into the track-info dialog; each null
     * or empty value hides that section's heading, divider and text.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoDescription;
    String trackInfoShoutcast;
    /**
     * Vertical scroll of the track-info dialog, captured in onSaveInstanceState and re-applied
     * after layout so a rotated dialog keeps its place.
     */
    int trackInfoScrollY;
    private View trackInfoView;
    /**
     * The menu switches gate both building the context and options menus and acting on a chosen
     * item, so turning one off hides the entry and also ignores any stale selection of it.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    // Track which track should play after service connects
    private int pendingAutoPlayTrack = -1;

    // Player type preference
    private PlayerType playerType = PlayerType.STREAM;

    // Audio service connection
    private ServiceConnection serviceConnection = new ServiceConnection()
    {
        // Casts the binder to LocalBinder, which holds the service in-process, and reads it
        // through serviceRef.get(); the null checks below cover a get() that yields nothing.
        // updateProgressUi runs after the assignment because it reads audioService.
        @Override
        public final void onServiceConnected( ComponentName name, IBinder binder )
        {
            audioService = (AudioService) ( (LocalBinder) binder ).serviceRef.get();
            serviceBound = true;

            updateProgressUi();

            // Reconnecting to a session paused on this playlist resumes the blinking time label
            // that the Paused broadcast would otherwise have started.
            if ( audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused )
            {
                if ( blinkScheduler != null )
                {
                    blinkScheduler.start();
                }
            }

            if ( playlist != null && audioService != null )
            {
                Playlist servicePlaylist = audioService.getPlaylist();

                // An empty service playlist is treated the same as none: the activity's list is
                // handed over instead of adopted.
                if ( servicePlaylist != null && servicePlaylist.size() != 0 )
                {
                    if ( playlist.isSamePlaylist( servicePlaylist ) )
                    {
                        // The activity adopts the service's own object instead of a copy, so later
                        // index or order changes made by either side are seen by both.
                        playlist = servicePlaylist;

                        // Every handover in this class resets retryCount to 0 and turns
                        // auto-resume off before any play request.
                        audioService.retryCount = 0;
                        audioService.setAutoResume( false );

                        // The cast holds because refreshPlaylistAdapter is the only code shown
                        // that sets an adapter, and it sets a PlaylistAdapter.
                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if ( adapter != null )
                        {
                            adapter.setPlaylist( servicePlaylist );
                        }
                    }
                }
                else
                {
                    // The service has no usable list, so it receives the activity's, with the same
                    // retry and auto-resume reset used before play requests.
                    audioService.setPlaylist( playlist );
                    audioService.retryCount = 0;
                    audioService.setAutoResume( false );
                }

                // A specific track from the launching intent takes precedence over a plain
                // auto-play of the first row; both flags are cleared so the request is acted on
                // only once.
                if ( pendingAutoPlayTrack >= 0 )
                {
                    playTrack( pendingAutoPlayTrack );
                    pendingAutoPlayTrack = -1;
                    pendingAutoPlay = false;
                }
                else if ( pendingAutoPlay )
                {
                    playTrack( 0 );
                    pendingAutoPlay = false;
                }
            }

            // Indicators are redrawn from the stored preferences, which by this point may have
            // been pushed into the service's playlist as well.
            updateShuffleIndicator( getShuffleMode() );
            updateRepeatIndicator( getRepeatMode() );
        }

        @Override
        public final void onServiceDisconnected( ComponentName name )
        {
            // Only the flag is cleared; audioService keeps its last reference until onDestroy
            // drops it.
            serviceBound = false;
        }
    };

    // Cache service connection
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        @Override
        public final void onServiceConnected( ComponentName name, IBinder binder )
        {
            // Selects "audio_cache.dat" as the cache file and then merges this activity's own
            // cache file into it, in that order.
            cacheService = (AudioCacheService) ( (LocalBinder) binder ).serviceRef.get();
            cacheServiceBound = true;

            cacheService.selectCache( "audio_cache.dat" );
            cacheService.mergeCache( "Audio464649_cache.dat" );
        }

        @Override
        public final void onServiceDisconnected( ComponentName name )
        {
            cacheServiceBound = false;
            // pendingBinding is dropped when the cache service goes away.
            pendingBinding = null;
        }
    };

    // ---------------------------------------------------------------------------
    // getActivityTitleForAnalytics
    // ---------------------------------------------------------------------------

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // Analytics title comes from the same string resource that titles the toolbar in onCreate.
        return getString( R.string.Audio464649_activity_title );
    }

    // ---------------------------------------------------------------------------
    // getActivityTypeForAnalytics
    // ---------------------------------------------------------------------------

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    // ---------------------------------------------------------------------------
    // getEventPrefix
    // ---------------------------------------------------------------------------

    private static String getEventPrefix()
    {
        // Yields "audio_event", the lower-cased type name plus a suffix.
        return "Audio".toLowerCase() + "_event";
    }

    // ---------------------------------------------------------------------------
    // getHandleCustomWindowColor
    // ---------------------------------------------------------------------------

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    // ---------------------------------------------------------------------------
    // getParentClassNamesArray
    // ---------------------------------------------------------------------------

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent activity class names come from a string-array resource.
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    // ---------------------------------------------------------------------------
    // isDetailActivity
    // ---------------------------------------------------------------------------

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    // ---------------------------------------------------------------------------
    // isParentReachable
    // ---------------------------------------------------------------------------

    @Override
    protected boolean isParentReachable()
    {
        // Delegates to the shared static checker with the "material" theme key.
        return themeChecker.isReachable( this, "material" );
    }

    // ---------------------------------------------------------------------------
    // isToolbarEnabled
    // ---------------------------------------------------------------------------

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    // ===========================================================================
    // canWriteSettings
    // ===========================================================================

    private boolean canWriteSettings()
    {
        // Before API 23 the write-settings permission is granted at install time, so true is
        // returned; from API 23 on, Settings.System.canWrite reports whether the user has granted
        // it on the settings screen.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
        {
            return Settings.System.canWrite( this );
        }

        return true;
    }

    // ===========================================================================
    // expandPlaylist
    // ===========================================================================

    private void expandPlaylist()
    {
        // Builds an empty playlist shell carrying the id, stored modes and owner, publishes it
        // through the manager's shared static slot, then starts the manager with the resource
        // array IDs; the expanded list comes back as a PLAYLIST_EXPANDED broadcast, which stops
        // the refresh animation started here.
        Intent expandIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio464649_PlaylistManager.class );

        Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );

        // onCreate uses this same id string when it builds the list from resources, so both routes
        // produce playlists with the same id.
        expander.id = "Audio464649/playlist_891728_417767_464649";
        expander.source = Playlist.PlaylistSource.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        // The owner is the activity class name. Cache-play requests send the key as the playlist ID.
        expander.ownerClassName = getClass().getName();

        Playlist toExpand = expander.build();

        // The shell is placed in the shared slot before startService is called.
        Audio464649_PlaylistManager.setSharedPlaylist( toExpand );

        // Resource IDs are passed rather than the arrays' contents, together with the JSON file
        // name that loadPlaylist and savePlaylist also use.
        expandIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio464649_track_files );
        expandIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio464649_track_titles );
        expandIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio464649_track_descriptions );
        expandIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio464649_track_types );
        expandIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464649_playlist.json" );
        // With SAVE_AFTER_EXPANDING set, the PLAYLIST_EXPANDED branch of the receiver does not
        // call savePlaylist itself, unlike the PLAYLIST_LOADED branch.
        expandIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true );

        startService( expandIntent );

        // Shows progress on the Refresh item, or records the request in progressWhenReady when the
        // menu does not exist yet.
        startRefreshAnimation();
    }

    // ===========================================================================
    // fillTrackInfo
    // ===========================================================================

    private void fillTrackInfo( AudioItem item, StreamMetadata metadata )
    {
        // StreamMetadata.empty() is compared by reference, so only that exact object counts as "no
        // metadata". Example: item title "Radio One" with song title "Tune" gives "Radio One", a
        // blank line, then "Tune"; an empty song title leaves just "Radio One".
        String separator = System.getProperty( "line.separator" );

        if ( metadata != null && metadata != StreamMetadata.empty() )
        {
            if ( metadata.getSongTitle().length() > 0 )
            {
                trackInfoTitle = item.title + separator + separator + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.title;
            }

            // Joins five formatted lines with the platform line separator: online or offline
            // (status non-zero means online), current and unique listeners, peak, maximum and
            // bitrate.
            trackInfoShoutcast = getString( metadata.status != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline ) + separator +
                                    getString( R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners ) + separator +
                                    getString( R.string.metadata_peak_listeners, metadata.peakListeners ) + separator +
                                    getString( R.string.metadata_max_listeners, metadata.maxListeners ) + separator +
                                    getString( R.string.metadata_bitrate, metadata.bitrate );
        }
        else
        {
            // Without metadata the stream-status section stays empty, which onPrepareDialog turns
            // into a hidden section.
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }

        // Artist, album and year are cleared here; a file track's tag callback then fills them
        // from what the lookup found.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the playlist item in every case.
        trackInfoDescription = item.description;
    }

    // ===========================================================================
    // showTrackInfo
    // ===========================================================================

    private void showTrackInfo( final AudioItem item, final StreamMetadata metadata )
    {
        // Clears the pending fetch first, so a recreation after this point does not restart the
        // fetch.
        pendingTask = null;
        pendingTrackItem = null;

        // Posting defers the dialog swap out of the caller; onPrepareDialog calls this directly
        // for a stream whose URL is already known bad, and removing or showing dialogs from inside
        // that preparation is avoided this way.
        if ( uiHandler != null )
        {
            uiHandler.post( new Runnable()
            {
                @Override
                public final void run()
                {
                    // removeDialog(3) discards the progress dialog entirely, so the next
                    // showDialog(3) builds a fresh one through onCreateDialog.
                    removeDialog( 3 );

                    fillTrackInfo( item, metadata );

                    trackInfoScrollY = 0;

                    showingTrackInfo = true;

                    showDialog( 2 );

                    isNewHtml( item.uri );
                }

            } );
        }
    }

    // ===========================================================================
    // formatTrackText
    // ===========================================================================

    private String formatTrackText( AudioItem trackItem )
    {
        // Builds share text from a track. Example: title "Song", artist "A", no album, year "2000"
        // gives "Song (A, 2000)"; a remote track then gets " " plus its URI appended. With no
        // title the URI alone is used. A null item or nothing to show returns "" without
        // formatting.
        String trackText = "";

        if ( trackItem != null )
        {
            if ( trackItem.title == null || trackItem.title.length() <= 0 )
            {
                if ( trackItem.uri != null && trackItem.uri.length() > 0 )
                {
                    trackText = trackItem.uri;
                }
            }
            else
            {
                trackText = trackItem.title;

                String artist = trackItem.artist;
                String album = trackItem.album;
                String year = trackItem.year;

                boolean hasArtist = ( artist != null && artist.length() > 0 );
                boolean hasAlbum = ( album != null && album.length() > 0 );
                boolean hasYear = ( year != null && year.length() > 0 );

                // The parenthesised part joins whichever of artist, album and year are non-empty
                // with ", ", in that order, and is left out when all three are empty.
                if ( hasArtist || hasAlbum || hasYear )
                {
                    trackText += " (";

                    if ( hasArtist )
                    {
                        trackText += artist;

                        if ( hasAlbum )
                        {
                            trackText += ", " + album;
                        }

                        if ( hasYear )
                        {
                            trackText += ", " + year;
                        }
                    }
                    else if ( hasAlbum )
                    {
                        trackText += album;

                        if ( hasYear )
                        {
                            trackText += ", " + year;
                        }
                    }
                    else if ( hasYear )
                    {
                        trackText += year;
                    }

                    trackText += ")";
                }

                // The URI is appended only on the titled path; untitled tracks already show the
                // URI as their whole text.
                if ( trackItem.isRemote() )
                {
                    if ( trackText.length() > 0 )
                    {
                        trackText += " ";
                    }

                    trackText += trackItem.uri;
                }
            }
        }

        // A non-empty text goes through the listening_to format.
        return trackText.length() > 0 ? getString( R.string.listening_to, trackText ) : trackText;
    }

    // ===========================================================================
    // requestPermissionAndSave
    // ===========================================================================

    private void requestPermissionAndSave( final int requestCode, final int trackIndex )
    {
        // Stores the request before any dialog so the dialog buttons and
        // onRequestPermissionsResult can read it. Three outcomes: permission already granted runs
        // setAsSound at once; a needed rationale shows an OK/Cancel dialog first; otherwise the
        // system request goes out directly and the answer arrives in onRequestPermissionsResult.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        if ( ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED )
        {
            // Should we show an explanation first?
            if ( ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
            {
                showChoiceDialog( getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick( DialogInterface dialog, int which )
                            {
                                switch( which )
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request goes out with the stored pendingRequestCode,
                                        // which onRequestPermissionsResult switches on.
                                        ActivityCompat.requestPermissions( Audio464649.this,
                                                new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, pendingRequestCode );
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        // Declining the explanation drops the pending request so
                                        // later callbacks do not act on it.
                                        pendingRequestCode = -1;
                                        pendingTrackIndex = -1;
                                        break;
                                }
                            }
                        },

                        new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel( DialogInterface dialog )
                            {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                            }
                        }
                );
            }
            else
            {
                // No explanation needed
                ActivityCompat.requestPermissions( Audio464649.this,
                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, requestCode );
            }
        }
        else
        {
            // If we already have the required permission, continue with setting as tone or sound

            switch( requestCode )
            {
                // Codes map base+1 to ringtone, base+2 to notification and base+3 to alarm,
                // matching onContextItemSelected and onRequestPermissionsResult; any other code
                // does nothing here.
                case RC_SET_RINGTONE_BASE + 1:
                    setAsSound( trackIndex, RingtoneManager.TYPE_RINGTONE );
                    break;

                case RC_SET_RINGTONE_BASE + 2:
                    setAsSound( trackIndex, RingtoneManager.TYPE_NOTIFICATION );
                    break;

                case RC_SET_RINGTONE_BASE + 3:
                    setAsSound( trackIndex, RingtoneManager.TYPE_ALARM );
                    break;
            }

            // Cleared after the immediate path so a later permission callback does not reuse this
            // row.
            pendingRequestCode = -1;
            pendingTrackIndex = -1;
        }
    }

    // ===========================================================================
    // loadPlaylist
    // ===========================================================================

    private void loadPlaylist( long ageLimit )
    {
        // Asks the manager to read the saved JSON playlist; the receiver handles the answer,
        // adopting the list on PLAYLIST_LOADED and falling back to expandPlaylist on
        // PLAYLIST_NOT_LOADED.
        Intent loadIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.action.LOAD", null, this, Audio464649_PlaylistManager.class );

        loadIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464649_playlist.json" );
        // Callers pass DateUtils.DAY_IN_MILLIS, or 0 from onCreate when track info was showing or
        // being fetched.
        loadIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", ageLimit );

        startService( loadIntent );
    }

    // ===========================================================================
    // requestWriteSettingsPermission
    // ===========================================================================

    private void requestWriteSettingsPermission( final int requestCode, final int trackIndex )
    {
        // Shown when writing system settings is not yet allowed; OK opens this app's
        // write-settings screen, and onActivityResult continues with the stored code and row if
        // the user granted it there.
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;

        showChoiceDialog( getString(R.string.write_settings_permission_request),

                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialog, int which )
                    {
                        switch( which )
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                Intent intent = new Intent( android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS );
                                // The "package:" URI makes the settings screen open on this app's
                                // own entry.
                                intent.setData( Uri.parse( "package:" + getPackageName() ) );
                                // The result comes back under RC_WRITE_SETTINGS_BASE, which
                                // onActivityResult matches.
                                startActivityForResult( intent, RC_WRITE_SETTINGS_BASE );
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                        }
                    }
                },

                new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                }
        );
    }

    // ---------------------------------------------------------------------------
    // AudioCacheServiceReceiver
    // ---------------------------------------------------------------------------

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        // -----------------------------------------------------------------------
        // onReceive
        // -----------------------------------------------------------------------

        @Override
        public void onReceive( Context context, Intent intent )
        {

        }
    }


    // ===========================================================================
    // savePlaylist
    // ===========================================================================

    private void savePlaylist()
    {
        // Publishes the activity's current playlist through the shared static slot, then asks the
        // manager to write it to the same JSON file loadPlaylist reads.
        Intent saveIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.action.SAVE", null, this, Audio464649_PlaylistManager.class );

        saveIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464649_playlist.json" );

        Audio464649_PlaylistManager.setSharedPlaylist( playlist );

        startService( saveIntent );
    }

    // ===========================================================================
    // setShuffleMode
    // ===========================================================================

    private void setShuffleMode( Playlist.ShuffleMode shuffleMode, String toastMessage )
    {
        // Updates the activity's list first and reshuffles it when shuffle is chosen; the
        // service's list then gets the same mode and is reshuffled only if its order differs from
        // the activity's, so a service holding the same object is not shuffled a second time.
        if ( playlist != null )
        {
            playlist.shuffleMode = shuffleMode;

            if ( shuffleMode == Playlist.ShuffleMode.SHUFFLE )
            {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = ( audioService != null ? audioService.getPlaylist() : null );

        if ( servicePlaylist != null )
        {
            servicePlaylist.shuffleMode = shuffleMode;

            if ( shuffleMode == Playlist.ShuffleMode.SHUFFLE && ( playlist == null || !servicePlaylist.hasSameOrder( playlist ) ) )
            {
                servicePlaylist.shuffle();
            }
        }

        updateShuffleIndicator( shuffleMode );

        // The mode is stored by enum name under "PLAYLIST_MODE", which getShuffleMode parses back
        // with valueOf; commit writes before returning.
        SharedPreferences prefs = getPrefs();

        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();

            if ( editor != null )
            {
                editor.putString( "PLAYLIST_MODE", shuffleMode.name() );
                editor.commit();
            }
        }

        // The options-menu path passes null here, so only the shuffle button toggle shows a toast.
        if ( toastMessage != null && toastMessage.length() > 0 )
        {
            showToast( toastMessage );
        }
    }

    // ===========================================================================
    // setRepeatMode
    // ===========================================================================

    private void setRepeatMode( Playlist.RepeatMode repeatMode, String toastMessage )
    {
        // The service takes the mode through its setter while the activity's list gets the field
        // directly; either may be null and is then skipped.
        if ( audioService != null )
        {
            audioService.setRepeatMode( repeatMode );
        }

        if ( playlist != null )
        {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIndicator( repeatMode );

        // Stored by enum name under "REPEAT_MODE" for getRepeatMode to parse.
        SharedPreferences prefs = getPrefs();

        if ( prefs != null )
        {
            SharedPreferences.Editor editor = prefs.edit();

            if ( editor != null )
            {
                editor.putString( "REPEAT_MODE", repeatMode.name() );
                editor.commit();
            }
        }

        if ( toastMessage != null && toastMessage.length() > 0 )
        {
            showToast( toastMessage );
        }
    }

    // ===========================================================================
    // setAsSound
    // ===========================================================================

    private void setAsSound( int position, int type )
    {
        // Checks run in order, each failing case showing a long toast: external storage mounted,
        // playlist present, valid row, not a live stream, and telephony when a ringtone is asked
        // for. On success the item, the playlist folder and the sound type go to
        // SetRingtoneService.
        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) )
        {
            if ( playlist != null )
            {
                AudioItem trackItem = ( playlist.isValidIndex( position ) ? playlist.getItem( position ) : null );

                if ( trackItem != null )
                {
                    if ( !trackItem.type.isLiveStream() )
                    {
                        // Notification and alarm sounds are allowed without telephony; only the
                        // ringtone type needs it.
                        if ( hasTelephony() || type != RingtoneManager.TYPE_RINGTONE )
                        {
                            Intent ringtoneIntent = new Intent( this, SetRingtoneService.class );

                            ringtoneIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", trackItem );
                            ringtoneIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder );
                            ringtoneIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type );

                            startService( ringtoneIntent );
                        }
                        else
                        {
                            Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG ).show();
                        }
                    }
                    else
                    {
                        // getSoundTypeName throws for any type other than alarm, notification or
                        // ringtone; the callers shown pass only those three.
                        Toast.makeText( this, getString( R.string.unable_to_set_live_stream, getSoundTypeName( type ) ), Toast.LENGTH_LONG ).show();
                    }
                }
                else
                {
                    Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                }
            }
            else
            {
                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
            }
        }
        else
        {
            Toast.makeText( this, getString( R.string.unable_to_set_no_external_storage, getSoundTypeName( type ) ), Toast.LENGTH_LONG ).show();
        }
    }

    // ===========================================================================
    // savePlaylistState
    // ===========================================================================

    private void savePlaylistState()
    {
        // Saves the first fully visible row so the list can be scrolled back later; the values go
        // to the activity's own getPreferences file, separate from the file getPrefs opens for
        // modes.
        if ( layoutManager != null )
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            // -1 means no row is completely visible, for example while the list is empty; row 0 is
            // saved instead.
            if ( listIndex == -1 )
            {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences( android.content.Context.MODE_PRIVATE );

            if ( prefs != null )
            {
                SharedPreferences.Editor editor = prefs.edit();

                if ( editor != null )
                {
                    editor.putInt( "listIndex", listIndex );

                    // Player state and current track are written only when a playlist exists;
                    // otherwise any earlier values stay in the file.
                    if ( playlist != null )
                    {
                        editor.putString( "playerState", playlist.playerState.name() );
                        editor.putInt( "currentTrack", playlist.getCurrentIndex() );
                    }

                    editor.commit();
                }
            }
        }
    }

    // ===========================================================================
    // showChoiceDialog
    // ===========================================================================

    private void showChoiceDialog( String message, DialogInterface.OnClickListener listener,
                                   DialogInterface.OnCancelListener cancelListener )
    {
        // The same listener serves both buttons, which is why callers switch on the button
        // constant; the cancel listener covers back-press or tapping outside.
        new android.support.v7.app.AlertDialog.Builder( this )
                .setMessage( message )
                .setPositiveButton( android.R.string.ok, listener )
                .setNegativeButton( android.R.string.cancel, listener )
                .setOnCancelListener( cancelListener )
                .create()
                .show();
    }

    // ===========================================================================
    // syncPlaylist
    // ===========================================================================

    private void syncPlaylist( Playlist upToDate )
    {
        // Hands upToDate to the service while keeping its current track and state. If the
        // service's list differs from the activity's previous one and is a different playlist,
        // nothing changes; otherwise the service's index is checked against the item it is playing
        // and, if stale, re-found in upToDate first by item, then by URI.
        if ( audioService != null )
        {
            if ( upToDate != null )
            {
                Playlist playlist = audioService.getPlaylist();

                if ( playlist != null )
                {
                    Playlist.checkConsistency();

                    if ( !playlist.matches( this.playlist ) )
                    {
                        if ( !playlist.isSamePlaylist( upToDate ) )
                        {
                            // The service is playing some other playlist, so it is left untouched.
                            return;
                        }

                        // Validate current track index
                        int trackIndex = playlist.getCurrentIndex();

                        // Example: the service's index is 3 but its current item is not row 3; if
                        // that item sits at row 5 in upToDate, row 5 becomes current. When the
                        // lists already match this re-check is skipped entirely.
                        if ( trackIndex == -1 || !AudioItem.areSame( playlist.getItem( trackIndex ), audioService.getCurrentItem() ) )
                        {
                            AudioItem current = audioService.getCurrentItem();

                            if ( current != null )
                            {
                                // First try to get an exact match
                                trackIndex = upToDate.indexOf( current );

                                // Fall back to index by URL only
                                if ( trackIndex == -1 )
                                {
                                    trackIndex = upToDate.indexOf( current.uri );
                                }
                            }
                            else
                            {
                                trackIndex = -1;
                            }
                        }

                        // An index of -1 (no item found) leaves upToDate's own current index as it
                        // was.
                        if ( upToDate.isValidIndex( trackIndex ) )
                        {
                            upToDate.setCurrentIndex( trackIndex );
                        }
                    }

                    // Sync player state
                    upToDate.playerState = audioService.getState();
                }

                // The service gets upToDate here in both cases, including when it held no list
                // before.
                audioService.setPlaylist( upToDate );

                audioService.retryCount = 0;
            }
        }
    }

    // ===========================================================================
    // showToast
    // ===========================================================================

    private void showToast( String message )
    {
        // Reuses one toast so quick toggles replace its text instead of queuing a new toast each
        // time.
        if ( message != null && message.length() > 0 )
        {
            if ( toast == null )
            {
                // Create single toast that is reused for all messages
                toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
            }

            if ( toast != null )
            {
                toast.setText( message );
                toast.show();
            }
        }
    }

    // ===========================================================================
    // updatePlayPauseButtons
    // ===========================================================================

    private void updatePlayPauseButtons( boolean isPlaying )
    {
        // Override if playing something else
        isPlaying = isPlaying && isPlayingCurrentPlaylist();

        if ( playButton == null )
        {
            playButton = (ImageButton) findViewById( R.id.play );
        }

        // Exactly one of Play and Pause is visible; while the service is on another playlist
        // isPlaying is forced false, so this screen offers Play.
        if ( playButton != null )
        {
            if ( isPlaying )
            {
                playButton.setVisibility( View.GONE );
            }
            else
            {
                playButton.setVisibility( View.VISIBLE );
            }
        }

        if ( pauseButton == null )
        {
            pauseButton = (ImageButton) findViewById( R.id.pause );
        }

        if ( pauseButton != null )
        {
            if ( isPlaying )
            {
                pauseButton.setVisibility( View.VISIBLE );
            }
            else
            {
                pauseButton.setVisibility( View.GONE );
            }
        }
    }

    // ===========================================================================
    // isPlayingCurrentPlaylist
    // ===========================================================================

    private boolean isPlayingCurrentPlaylist()
    {
        // Compares playlist identity only, not playback state, so this is true while paused or
        // stopped on this list and false when either side has no service or list.
        if ( audioService != null && playlist != null )
        {
            return playlist.isSamePlaylist( audioService.getPlaylist() );
        }

        return false;
    }

    // ===========================================================================
    // updateShuffleIndicator
    // ===========================================================================

    private void updateShuffleIndicator( Playlist.ShuffleMode shuffleMode )
    {
        ImageButton shuffleButton = (ImageButton) findViewById( R.id.indicator_shuffle );

        if ( shuffleButton != null )
        {
            int color = 0;

            // SHUFFLE tints the current image with primaryColor; SEQUENTIAL resets the icon and
            // uses secondaryColor; any other mode resets and tints in the default branch and
            // returns early.
            switch( shuffleMode )
            {
                case SHUFFLE:
                    color = primaryColor;
                    break;

                case SEQUENTIAL:
                    shuffleButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
                    color = secondaryColor;
                    break;

                default:
                    shuffleButton.setImageDrawable( getResources().getDrawable( R.drawable.ic_shuffle_black_24dp ) );
                    shuffleButton.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
                    return;
            }

            shuffleButton.setColorFilter( color, PorterDuff.Mode.SRC_IN );
        }
    }

    // ===========================================================================
    // updateRepeatIndicator
    // ===========================================================================

    private void updateRepeatIndicator( Playlist.RepeatMode repeatMode )
    {
        ImageView repeatView = (ImageView) findViewById( R.id.indicator_repeat );

        if ( repeatView != null )
        {
            int color = 0;

            // OFF shows the plain icon in secondaryColor, ALL_TRACKS the plain icon and ONE_TRACK
            // the repeat-one icon, both in primaryColor.
            switch( repeatMode )
            {
                case OFF:
                    repeatView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
                    color = secondaryColor;
                    break;

                case ALL_TRACKS:
                    repeatView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
                    // This colorPrimary filter is replaced by the primaryColor filter applied
                    // after the switch.
                    repeatView.setColorFilter( ThemeUtils.resolveColor( this, R.attr.colorPrimary ) );
                    color = primaryColor;
                    break;

                case ONE_TRACK:
                    repeatView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_one_black_24dp ) );
                    color = primaryColor;
                    break;

                default:
                    repeatView.setImageDrawable( getResources().getDrawable( R.drawable.ic_repeat_black_24dp ) );
                    repeatView.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
                    return;
            }

            repeatView.setColorFilter( color, PorterDuff.Mode.SRC_IN );
        }
    }

    // ===========================================================================
    // onCreateDialog
    // ===========================================================================

    @Override
    protected Dialog onCreateDialog( int dialogId )
    {
        // Dialog 3 is the indeterminate "getting track info" progress and dialog 2 the track-info
        // view; these are managed dialogs, created once per ID and re-prepared by onPrepareDialog
        // each time they are shown.
        Dialog dialog;

        switch( dialogId )
        {
            case 3:
                ProgressDialog progress = new ProgressDialog( this );
                progress.setMessage( getString( R.string.getting_track_info ) );
                progress.setIndeterminate( true );

                progress.setOnCancelListener( new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel( DialogInterface dialog )
                    {
                        // Cancelling the progress dialog stops the fetch and removes the dialog,
                        // so a later request builds it fresh.
                        if ( pendingTask != null )
                        {
                            pendingTask.cancel( true );
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog( 3 );
                        }
                    }

                } );

                dialog = progress;

                break;

            case 2:
                // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState
                // can read its scroll position.
                trackInfoView = LayoutInflater.from( this ).inflate( R.layout.audio_track_info, null );

                dialog = new android.support.v7.app.AlertDialog.Builder( this )
                             .setView( trackInfoView )
                             .setPositiveButton( android.R.string.ok, new DialogInterface.OnClickListener()
                                 {
                                     @Override
                                     public final void onClick( DialogInterface dialog, int which )
                                     {
                                         // Both OK and cancel clear the flag, so the dialog is not
                                         // restored after a later recreation.
                                         showingTrackInfo = false;
                                     }

                                 } )

                             .setOnCancelListener( new DialogInterface.OnCancelListener()
                                 {
                                     @Override
                                     public final void onCancel( DialogInterface dialog )
                                     {
                                         showingTrackInfo = false;
                                     }

                                 } )

                             .create();

                break;

            default:
                dialog = super.onCreateDialog( dialogId );
        }

        return dialog;
    }

    // ===========================================================================
    // onPrepareDialog
    // ===========================================================================

    @Override
    protected void onPrepareDialog( int dialogId, Dialog dialog )
    {
        // For dialog 2, the title falls back to the no-title string, and each of the artist,
        // album, year, stream-status and description sections shows its heading, divider and text
        // only when its string is non-empty, otherwise all three are GONE. For dialog 3 the
        // preparation starts the fetch.
        super.onPrepareDialog( dialogId, dialog );

        if ( dialogId == 2 )
        {
            if ( showingTrackInfo && trackInfoView != null )
            {
                TextView textView;

                textView = (TextView) trackInfoView.findViewById( R.id.title_text );

                if ( textView != null )
                {
                    textView.setText( trackInfoTitle != null && trackInfoTitle.length() > 0 ? trackInfoTitle : getString( R.string.track_has_no_title ) );
                }

                View heading = trackInfoView.findViewById( R.id.artist_heading );
                View line = trackInfoView.findViewById( R.id.artist_line );

                textView = (TextView) trackInfoView.findViewById( R.id.artist_text );

                if ( trackInfoArtist != null && trackInfoArtist.length() > 0 )
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.VISIBLE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.VISIBLE );
                    }

                    if ( textView != null )
                    {
                        textView.setText( trackInfoArtist );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.GONE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.GONE );
                    }

                    if ( textView != null )
                    {
                        textView.setVisibility( View.GONE );
                    }
                }

                heading = trackInfoView.findViewById( R.id.album_heading );
                line = trackInfoView.findViewById( R.id.album_line );

                textView = (TextView) trackInfoView.findViewById( R.id.album_text );

                if ( trackInfoAlbum != null && trackInfoAlbum.length() > 0 )
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.VISIBLE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.VISIBLE );
                    }

                    if ( textView != null )
                    {
                        textView.setText( trackInfoAlbum );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.GONE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.GONE );
                    }

                    if ( textView != null )
                    {
                        textView.setVisibility( View.GONE );
                    }
                }

                heading = trackInfoView.findViewById( R.id.year_heading );
                line = trackInfoView.findViewById( R.id.year_line );

                textView = (TextView) trackInfoView.findViewById( R.id.year_text );

                if ( trackInfoYear != null && trackInfoYear.length() > 0 )
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.VISIBLE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.VISIBLE );
                    }

                    if ( textView != null )
                    {
                        textView.setText( trackInfoYear );
                        textView.setVisibility( View.VISIBLE );
                    }
                }
                else
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.GONE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.GONE );
                    }

                    if ( textView != null )
                    {
                        textView.setVisibility( View.GONE );
                    }
                }

                heading = trackInfoView.findViewById( R.id.shoutcast_heading );
                line = trackInfoView.findViewById( R.id.shoutcast_line );

                textView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );

                // The stream-status section uses trackInfoShoutcast, which fillTrackInfo leaves
                // empty for non-stream tracks.
                if ( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 )
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.VISIBLE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.VISIBLE );
                    }

                    if ( textView != null )
                    {
                        textView.setText( trackInfoShoutcast );
                        textView.setVisibility( View.VISIBLE );
                    }
                }

                else
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.GONE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.GONE );
                    }

                    if ( textView != null )
                    {
                        textView.setVisibility( View.GONE );
                    }
                }

                heading = trackInfoView.findViewById( R.id.description_heading );
                line = trackInfoView.findViewById( R.id.description_line );

                textView = (TextView) trackInfoView.findViewById( R.id.description_text );

                if ( trackInfoDescription != null && trackInfoDescription.length() > 0 )
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.VISIBLE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.VISIBLE );
                    }

                    if ( textView != null )
                    {
                        textView.setText( trackInfoDescription );
                        textView.setVisibility( View.VISIBLE );

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById( R.id.scrollview );

                        if ( scrollView != null )
                        {
                            // Posted so the scroll is applied after the dialog has laid out its
                            // content; scrolling before layout would not reach the saved offset.
                            scrollView.post( new Runnable()
                            {
                                @Override
                                public final void run()
                                {
                                    scrollView.scrollTo( 0, trackInfoScrollY );
                                }

                            } );
                        }
                    }
                }

                else
                {
                    if ( heading != null )
                    {
                        heading.setVisibility( View.GONE );
                    }

                    if ( line != null )
                    {
                        line.setVisibility( View.GONE );
                    }

                    if ( textView != null )
                    {
                        textView.setVisibility( View.GONE );
                    }
                }

            }
        }
        else if ( dialogId == 3 )
        {
            // The fetch starts whenever the progress dialog is prepared, including a re-show after
            // recreation, since pendingTrackItem is restored from saved state in onCreate.
            if ( pendingTrackItem != null )
            {
                final AudioItem trackItem = pendingTrackItem;

                if ( trackItem.type.isLiveStream() )
                {
                    // A stream whose URL is not the remembered bad one gets its status page
                    // fetched; otherwise the info dialog opens at once with empty metadata.
                    if ( isNewHtml( trackItem.uri ) )
                    {
                        pendingTrackItem = trackItem;

                        MetadataFetchTask2 streamTask = new MetadataFetchTask2( new MetadataFetchTask2.DownloadListener()
                        {
                            @Override
                            public final void onMetadataDownloaded( StreamMetadata metadata )
                            {
                                showTrackInfo( trackItem, metadata );
                            }

                            @Override
                            public final void onError( String url, int code )
                            {
                                // BAD_URL and NOT_A_STATUS_PAGE
                                // remember the stream URL, so it is not fetched again.
                                if ( code == MetadataFetchTask2.BAD_URL || code == MetadataFetchTask2.NOT_A_STATUS_PAGE )
                                {
                                    // Remembering the URL lets isNewHtml skip the fetch the next
                                    // time this stream's info is asked for.
                                    lastBadHtml = url;
                                }
                            }

                        } );

                        // Stored so cancelling the progress dialog or onDestroy can cancel it.
                        pendingTask = streamTask;

                        streamTask.execute( trackItem.uri );
                    }
                    else
                    {
                        showTrackInfo( trackItem, StreamMetadata.empty() );
                    }
                }
                else
                {
                    pendingTrackItem = trackItem;

                    // Shared by the asset and remote-file tasks; it clears the pending state,
                    // swaps the progress dialog for the info dialog and overlays the found artist,
                    // album and year on what fillTrackInfo set.
                    TrackInfoCallback callback = new TrackInfoCallback()
                    {
                        @Override
                        public final void onTrackInfo( TrackInfo info )
                        {
                            // The callback runs on the main thread. The dialog shows the tags the
                            // lookup found; without any (null), only title and description.
                            pendingTask = null;
                            pendingTrackItem = null;

                            removeDialog( 3 );

                            fillTrackInfo( trackItem, StreamMetadata.empty() );

                            if ( info != null )
                            {
                                trackInfoArtist = info.artist;
                                trackInfoAlbum = info.album;
                                trackInfoYear = info.year;
                            }

                            trackInfoScrollY = 0;

                            showingTrackInfo = true;

                            showDialog( 2 );
                        }

                    };

                    // Assets are read through an asset file descriptor; other files are fetched by
                    // URI.
                    if ( trackItem.isAsset() )
                    {
                        AssetMetadataTask assetTask = new AssetMetadataTask( callback );

                        pendingTask = assetTask;

                        try
                        {
                            String url = trackItem.uri;
                            String folder = playlist != null ? playlist.folder : null;

                            // Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
                            // or empty folder opens the URI as it is.
                            if ( folder != null && !"".equals( folder ) )
                            {
                                url = folder + "/" + url;
                            }

                            assetTask.execute( getAssets().openFd( url ) );
                        }
                        catch( IOException e )
                        {
                            // When the asset cannot be opened, the info dialog still opens, with
                            // title and description only.
                            e.printStackTrace();

                            pendingTask = null;
                            pendingTrackItem = null;

                            if ( uiHandler != null )
                            {
                                uiHandler.post( new Runnable()
                                {
                                    @Override
                                    public final void run()
                                    {
                                        removeDialog( 3 );

                                        fillTrackInfo( trackItem, StreamMetadata.empty() );

                                        trackInfoScrollY = 0;

                                        showingTrackInfo = true;

                                        showDialog( 2 );
                                    }

                                } );
                            }
                        }
                    }
                    else
                    {
                        // Remote or local file tracks are read by URI in the background and answer
                        // through the same callback.
                        MetadataFetchTask mediaTask = new MetadataFetchTask( callback );

                        pendingTask = mediaTask;

                        mediaTask.execute( trackItem.uri );
                    }
                }
            }
            else
            {
                // No item to fetch, for example after the fetch ended during recreation, so the
                // leftover progress dialog is removed on the next UI turn.
                if ( uiHandler != null )
                {
                    uiHandler.post( new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            removeDialog( 3 );
                        }

                    } );
                }
            }

        }
    }

    // ===========================================================================
    // onCreateContextMenu
    // ===========================================================================

    @Override
    public final void onCreateContextMenu( ContextMenu menu, int position )
    {
        // Every entry gets the row as its item ID and the action as its group ID. An invalid row
        // or absent playlist adds nothing; a null item still gets the sound and share entries but
        // no track-info entry.
        AudioItem trackItem;

        if ( playlist != null && playlist.isValidIndex( position ) )
        {
            trackItem = playlist.getItem( position );

            if ( trackItem != null )
            {
                menu.setHeaderTitle( trackItem.title );
                menu.add( CM_GROUP_TRACK_INFO, position, 0, R.string.audio_context_menu_track_info );
            }
            else
            {
                menu.setHeaderTitle( R.string.audio_context_menu_title );
            }
        }
        else
        {
            return;
        }


        // Ringtone is supported only if we have telephony service
        if ( ringtoneMenuEnabled && hasTelephony() )
        {
            // A ringtone entry only appears on devices where hasTelephony reports a phone radio.
            menu.add(CM_GROUP_RINGTONE, position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationMenuEnabled)
        {
            menu.add(CM_GROUP_NOTIFICATION, position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmMenuEnabled)
        {
            menu.add(CM_GROUP_ALARM, position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareMenuEnabled)
        {
            menu.add(CM_GROUP_SHARE, position, 0, R.string.audio_context_menu_share);
        }
    }

    // ===========================================================================
    // hasTelephony
    // ===========================================================================

    private boolean hasTelephony()
    {
        // Defaults to true, so a device without a TelephonyManager counts as having telephony;
        // only PHONE_TYPE_NONE, as on a device with no phone radio, reports false.
        boolean hasTelephony = true;

        TelephonyManager manager = (TelephonyManager) getSystemService( TELEPHONY_SERVICE );

        if ( manager != null && manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE )
        {
            hasTelephony = false;
        }

        return hasTelephony;
    }

    // ===========================================================================
    // getSoundTypeName
    // ===========================================================================

    private String getSoundTypeName( int soundType )
    {
        // Maps a RingtoneManager type to its display name for toasts; any other value throws
        // IllegalArgumentException.
        String name;

        switch ( soundType )
        {
            case RingtoneManager.TYPE_ALARM:
                name = getString( R.string.alarm_sound );
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString( R.string.notification_sound );
                break;

            case RingtoneManager.TYPE_RINGTONE:
                name = getString( R.string.ringtone );
                break;

            default:
                throw new IllegalArgumentException( "Invalid type: " + soundType );
        }

        return name;
    }

    // ===========================================================================
    // onContextItemSelected
    // ===========================================================================

    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        // Reads the row from the item ID; RecyclerView.NO_POSITION (-1) marks an item not built by
        // onCreateContextMenu and goes to the superclass. Each handled group returns true even
        // when it ends up doing nothing.
        Intent shareIntent = null;

        // If the position is "none" then we're not really doing a context menu action
        int position = item.getItemId();

        if ( position == RecyclerView.NO_POSITION )
        {
            return super.onContextItemSelected( item );
        }

        switch( item.getGroupId() )
        {
            case CM_GROUP_RINGTONE:
                if ( ringtoneMenuEnabled )
                {
                    // Writing system settings is checked first; only then is the storage
                    // permission requested, inside requestPermissionAndSave.
                    if ( canWriteSettings() )
                    {
                        requestPermissionAndSave( RC_SET_RINGTONE_BASE + 1, position );
                    }
                    else
                    {
                        requestWriteSettingsPermission( RC_SET_RINGTONE_BASE + 1, position );
                    }
                }

                return true;

            case CM_GROUP_NOTIFICATION:
                if ( notificationMenuEnabled )
                {
                    if ( canWriteSettings() )
                    {
                        requestPermissionAndSave( RC_SET_RINGTONE_BASE + 2, position );
                    }
                    else
                    {
                        requestWriteSettingsPermission( RC_SET_RINGTONE_BASE + 2, position );
                    }
                }

                return true;

            case CM_GROUP_ALARM:
                if ( alarmMenuEnabled )
                {
                    if ( canWriteSettings() )
                    {
                        requestPermissionAndSave( RC_SET_RINGTONE_BASE + 3, position );
                    }
                    else
                    {
                        requestWriteSettingsPermission( RC_SET_RINGTONE_BASE + 3, position );
                    }
                }
                return true;

            case CM_GROUP_SHARE:
                if ( shareMenuEnabled )
                {
                    if ( playlist != null )
                    {
                        AudioItem trackItem = playlist.getItem( position );

                        if ( trackItem != null )
                        {
                            String trackText = formatTrackText( trackItem );

                            // When the track yields no text, the share falls back to the app label
                            // looked up through appLabelId.
                            if ( trackText.length() == 0 )
                            {
                                trackText = getString( R.string.listening_to, ColorNames.getName( this, appLabelId ) );
                            }

                            shareIntent = new Intent( Intent.ACTION_SEND );
                            shareIntent.setType( "text/plain" );
                            shareIntent.putExtra( Intent.EXTRA_TEXT, trackText );
                        }
                        else
                        {
                            Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG ).show();
                        }
                    }
                    else
                    {
                        Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
                    }

                    if ( shareIntent != null )
                    {
                        startActivity( shareIntent );
                    }
                }

                return true;

            case CM_GROUP_TRACK_INFO:
                if ( playlist != null )
                {
                    AudioItem trackItem = playlist.getItem( position );

                    if ( trackItem != null )
                    {
                        trackItem.type.isLiveStream();

                        // The item is stored before showDialog(3) because onPrepareDialog reads it
                        // to start the fetch.
                        pendingTrackItem = trackItem;
                        showDialog( 3 );
                    }
                }

                return true;

            // Builds a PLAY intent carrying the row, playlist id, manager prefix, title and a
            // pending reload of the playlist file, wraps it in a PendingIntent, and gives that to
            // the cache service to fire once the track is downloaded; live streams and uncacheable
            // items are ignored.
            case CM_GROUP_CACHE_PLAY:
                if ( playlist != null )
                {
                    AudioItem trackItem = playlist.getItem( position );

                    if ( trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream() )
                    {
                        // PendingIntents that differ only in extras are treated as the same by
                        // Android, so each one gets a fresh request code from IdGenerator.next()
                        // to keep separate requests from replacing each other.
                        int playRequestCode = IdGenerator.next();

                        Playlist currentPlaylist = playlist;
                        String title = trackItem.title;

                        // Intent to play the specified track once it is available
                        Intent playIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.audio.action.PLAY", null, this, AudioService.class );
                        playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", position );
                        playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0 );

                        if ( currentPlaylist != null )
                        {
                            playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID", currentPlaylist.id );
                        }

                        playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX", Audio464649_PlaylistManager.getActionPrefix() );

                        if ( title != null && !title.isEmpty() )
                        {
                            playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.TITLE", title );
                        }

                        // The reload intent lets the play request bring the playlist back from its
                        // JSON file when it fires.
                        Intent loadIntent = Audio464649_PlaylistManager.createLoadIntent( this, "Audio464649_playlist.json" );
                        playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService( this, IdGenerator.next(), loadIntent, 0 ) );

                        PendingIntent playPendingIntent = PendingIntent.getService( this, playRequestCode, playIntent, 0 );

                        if ( playPendingIntent != null )
                        {
                            // A connected cache service is called directly; otherwise the same
                            // request is sent as a started-service DOWNLOAD intent with the
                            // pending play attached.
                            if ( cacheService != null )
                            {
                                cacheService.downloadFile( trackItem.uri, false, true, playPendingIntent );
                            }
                            else
                            {
                                // Have the cache service download the track and then play it
                                Intent cacheServiceIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                                cacheServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", trackItem.uri );
                                cacheServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true );
                                cacheServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", playPendingIntent );

                                startService( cacheServiceIntent );
                            }

                            getEventPrefix();
                            getActivityTitleForAnalytics();

                            return true;
                        }

                        Toast.makeText( this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG ).show();

                        return true;
                    }
                }

                return true;

            case CM_GROUP_CACHE_DOWNLOAD:
                if ( playlist != null )
                {
                    AudioItem trackItem = playlist.getItem( position );

                    // Queues a download without playing it, through the connected cache service or
                    // a started DOWNLOAD intent with AUTOPLAY false.
                    if ( trackItem != null && trackItem.isCacheable() && !trackItem.type.isLiveStream() )
                    {
                        if ( cacheService != null )
                        {
                            cacheService.queueDownload( trackItem.uri );
                        }
                        else
                        {
                            // Have the service run the download queue
                            Intent cacheServiceIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class );
                            cacheServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", trackItem.uri );
                            cacheServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false );

                            startService( cacheServiceIntent );
                        }

                        return true;
                    }
                }

                return true;

            case CM_GROUP_CACHE_CANCEL_DOWNLOAD:
                // Cancelling needs the connected cache service; without it the item is consumed
                // and nothing happens.
                if ( playlist != null && cacheService != null )
                {
                    AudioItem trackItem = playlist.getItem( position );

                    if ( trackItem != null )
                    {
                        cacheService.cancelDownload( trackItem.uri );

                        return true;
                    }
                }

                return true;

            case CM_GROUP_CACHE_DELETE:
                if ( ( playlist != null ) )
                {
                    AudioItem trackItem = playlist.getItem( position );

                    if ( trackItem != null )
                    {
                        if ( cacheService != null )
                        {
                            // Deletion goes through the connected service when present, otherwise
                            // through a started DELETE intent.
                            cacheService.deleteCache( trackItem.uri );
                        }
                        else
                        {
                            // Have the service delete the cache item
                            Intent cacheServiceIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class );
                            cacheServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", trackItem.uri );

                            startService( cacheServiceIntent );
                        }

                        return true;
                    }
                }

                return true;

            case CM_GROUP_PLAY_LOCAL:
            case CM_GROUP_PLAY_STREAM:
                // Both play groups share playTrack, which hands this playlist to the service.
                playTrack( position );

                getEventPrefix();
                getActivityTitleForAnalytics();

                return true;

            case CM_GROUP_PAUSE_LOCAL:
                if ( audioService != null && playlist != null )
                {
                    // Pause and Stop only act when the service is playing this playlist and the
                    // chosen row is the current track. Otherwise the item is consumed without effect.
                    if ( playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( position ) )
                    {
                        audioService.retryCount = 0;
                        audioService.setAutoResume( false );

                        // The pause request is sent to the running service's class as a
                        // started-service intent with its own pause action.
                        Intent audioServiceIntent = new Intent( audioService.getPauseAction(), null, this, audioService.getClass() );
                        startService( audioServiceIntent );

                        return true;
                    }
                }

                return true;

            case CM_GROUP_STOP_LOCAL:
                if ( audioService != null && playlist != null )
                {
                    if ( playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( position ) )
                    {
                        audioService.retryCount = 0;
                        audioService.setAutoResume( false );

                        Intent audioServiceIntent = new Intent( audioService.getStopAction(), null, this, audioService.getClass() );
                        startService( audioServiceIntent );

                        return true;
                    }
                }

                return true;

            case CM_GROUP_SKIP_TO:
                if ( audioService != null && playlist != null )
                {
                    boolean changed = false;

                    // Skipping to a track restarts it from 0. If the service is on this playlist
                    // and the track is the current one, the service seeks to the start. In both branches
                    // the cached progress for that URL is reset. The list is redrawn only when
                    // something changed.
                    if ( playlist.isSamePlaylist( audioService.getPlaylist() ) && playlist.isCurrentIndex( position ) )
                    {
                        audioService.retryCount = 0;
                        audioService.setAutoResume( false );
                        audioService.seekTo( 0 );

                        if ( cacheService != null )
                        {
                            // Resets the progress the cache service keeps for this row's URI to 0.
                            cacheService.setProgress2( playlist.getUri( position ), 0 );
                        }

                        changed = true;
                    }
                    else if ( cacheService != null )
                    {
                        cacheService.setProgress2( playlist.getUri( position ), 0 );
                        changed = true;
                    }

                    if ( changed )
                    {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();

                        if ( adapter != null )
                        {
                            adapter.notifyDataSetChanged();
                            return true;
                        }
                    }
                }

                return true;

            default:
                break;
        }

        return super.onContextItemSelected( item );
    }

    // ===========================================================================
    // playTrack
    // ===========================================================================

    private void playTrack( int position )
    {
        // Moves the activity's list to the row, then reads the item from the adapter, so nothing
        // is sent when the adapter is absent or returns no item. The service receives the playlist
        // and a PLAY intent for the row.
        if ( playlist != null )
        {
            playlist.setCurrentIndex( position );
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

        AudioItem trackItem = ( adapter != null ? adapter.getItem( position ) : null );

        if ( trackItem != null && audioService != null )
        {
            // Pass playlist to the service
            audioService.setPlaylist( playlist );

            audioService.retryCount = 0;
            audioService.setAutoResume( false );

            Intent audioServiceIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
            audioServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", position );

            startService( audioServiceIntent );

            // Nulled so the next setTrackTitle looks the view up again.
            trackTitleView = null;

            // The service object exists but the connection is down, so it is bound again with the
            // same intent and onServiceConnected refreshes the UI later.
            if ( !serviceBound )
            {
                serviceStartRequested = true;

                bindService( audioServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE );

                return;
            }

            // Already bound, so the controls are refreshed now.
            updateProgressUi();
        }
    }

    // ===========================================================================
    // onItemClick
    // ===========================================================================

    @Override
    public final void onItemClick( int position )
    {
        // Validate the position
        if ( position < 0 )
        {
            // Negative rows such as RecyclerView.NO_POSITION are ignored.
            return;
        }

        playTrack( position );

        getEventPrefix();
        getActivityTitleForAnalytics();
    }

    // ===========================================================================
    // onBackPressed
    // ===========================================================================

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    // ---------------------------------------------------------------------------
    // onClick
    // ---------------------------------------------------------------------------

    @Override
    public void onClick( View view )
    {
        if ( view != null )
        {
            int id = view.getId();

            // Play resumes the activity list's current row (row 0 without a list) with player type
            // 0. If audioService is null the click falls through to the other checks, none of
            // which match, so it does nothing.
            if ( id == R.id.play )
            {
                if ( audioService != null )
                {
                    audioService.setPlaylist( playlist );
                    audioService.retryCount = 0;

                    Intent audioServiceIntent = new Intent( audioService.getPlayAction(), null, this, audioService.getClass() );
                    audioServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0 );
                    audioServiceIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0 );
                    startService( audioServiceIntent );

                    getEventPrefix();
                    getActivityTitleForAnalytics();

                    return;
                }
            }

            if ( id == R.id.pause )
            {
                if ( audioService != null )
                {
                    startService( new Intent( audioService.getPauseAction(), null, this, audioService.getClass() ) );
                    return;
                }
            }

            if ( id == R.id.stop )
            {
                if ( audioService != null )
                {
                    startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
                    return;
                }
            }

            // Previous and Next go to the service when it plays this playlist; otherwise they only
            // move the activity list's cursor and redraw, without starting playback.
            if ( id == R.id.prev )
            {
                if ( isPlayingCurrentPlaylist() )
                {
                    startService( new Intent( audioService.getPreviousAction(), null, this, audioService.getClass() ) );
                    return;
                }

                if ( playlist != null )
                {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if ( adapter != null )
                    {
                        adapter.notifyDataSetChanged();
                    }

                    return;
                }

                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();

                return;
            }

            if ( id == R.id.next )
            {
                if ( isPlayingCurrentPlaylist() )
                {
                    startService( new Intent( audioService.getNextAction(), null, this, audioService.getClass() ) );
                    return;
                }

                if ( playlist != null )
                {
                    playlist.next(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if ( adapter != null )
                    {
                        adapter.notifyDataSetChanged();
                    }

                    return;
                }

                Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();

                return;
            }

            if ( id == R.id.indicator_shuffle )
            {
                // The shuffle button toggles between SEQUENTIAL and SHUFFLE and shows a toast
                // naming the new state.
                if ( getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL )
                {
                    setShuffleMode( Playlist.ShuffleMode.SHUFFLE, getString( R.string.audio_shuffle_is_on ) );
                }
                else
                {
                	setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, getString( R.string.audio_shuffle_is_off ) );
                }

            	return;
            }

            if ( id == R.id.indicator_repeat )
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();

                // The repeat button cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch ( repeatMode )
                {
                    case OFF:
                        setRepeatMode( Playlist.RepeatMode.ONE_TRACK, getString( R.string.repeating_current_song ) );
                        break;

                    case ONE_TRACK:
                        setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, getString( R.string.repeating_all_songs ) );
                        break;

                    case ALL_TRACKS:
                        setRepeatMode( Playlist.RepeatMode.OFF, getString( R.string.repeat_is_off ) );
                        break;

                    default:
                        break;
                }

                return;
            }
        }
    }

    // ---------------------------------------------------------------------------
    // onActivityResult
    // ---------------------------------------------------------------------------

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        switch( requestCode )
        {
            case RC_WRITE_SETTINGS_BASE:
                if ( canWriteSettings() )
                {
                    // Continues only when the user now allows writing settings and both pending
                    // values are still set; denial on the settings screen drops the request.
                    if ( pendingRequestCode != -1 && pendingTrackIndex != -1 )
                    {
                        requestPermissionAndSave( pendingRequestCode, pendingTrackIndex );
                    }
                }
                else
                {
                    pendingRequestCode = -1;
                    pendingTrackIndex = -1;
                }

                break;

            default:
                break;
        }

        // The superclass sees every result, including the write-settings one handled here.
        super.onActivityResult( requestCode, resultCode, data );
    }

    // ---------------------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------------------

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // Order matters: the controls stub is inflated before the buttons are looked up, the
        // recycler view is set up before any playlist reaches an adapter, and saved state is
        // restored before the playlist source is chosen, because that choice reads the track-info
        // flags.
        super.onCreate( savedInstanceState );

        // Get the broadcast manager
        broadcastManager = LocalBroadcastManager.getInstance( this );

        // Set up the parent toolbar
        setToolbarTitle( R.string.Audio464649_activity_title );

        ViewStub stub = (ViewStub) findViewById( R.id.music_controls );

        if ( stub != null )
        {
            stub.setLayoutResource( R.layout.music_controls );
            // With NO_ID the inflated root keeps the ID its own layout gives it rather than taking
            // a new one.
            stub.setInflatedId( View.NO_ID );

            View inflated = stub.inflate();

            if ( inflated == null )
            {
                stub.setVisibility( View.GONE );
            }
        }

        if ( playButton == null )
        {
            playButton = (ImageButton) findViewById( R.id.play );
        }

        if ( playButton != null )
        {
            playButton.setOnClickListener( this );
        }

        if ( pauseButton == null )
        {
            pauseButton = (ImageButton) findViewById( R.id.pause );
        }

        if ( pauseButton != null )
        {
            pauseButton.setOnClickListener( this );
        }

        ImageButton button = (ImageButton) findViewById( R.id.prev );

        if ( button != null )
        {
            button.setOnClickListener( this );
        }

        button = (ImageButton) findViewById( R.id.next );

        if ( button != null )
        {
            button.setOnClickListener( this );
        }

        button = (ImageButton) findViewById( R.id.indicator_shuffle );

        if ( button != null )
        {
            button.setOnClickListener( this );
        }

        button = (ImageButton) findViewById( R.id.indicator_repeat );

        if ( button != null )
        {
            button.setOnClickListener( this );
        }

        // Set up our recycler view to have a fixed size and a linear layout manager
        recyclerView = (RecyclerView) findViewById( R.id.recycler );
        // The recycler view is used without a null check, so the content layout must contain
        // R.id.recycler.
        recyclerView.setHasFixedSize( true );

        layoutManager = new LinearLayoutManager( this );
        recyclerView.setLayoutManager( layoutManager );

        // Initialize accent color if not already set
        if ( appLabelId == -1 )
        {
            // appLabelId supplies the app label used in the share text when there is no track
            // text.
            appLabelId = ColorNames.getAppLabelId( this );
        }

        // Set if track info was being shown or fetched
        boolean trackInfoPending;

        if ( savedInstanceState != null )
        {
            // trackInfoPending becomes true when the info dialog was showing or a fetch was in
            // progress; it later picks the load age limit.
            trackInfoPending = savedInstanceState.getBoolean( "ShowingTrackInfo" );
            showingTrackInfo = trackInfoPending;
            lastBadHtml = savedInstanceState.getString( "LastBad7Html" );
            pendingTrackItem = (AudioItem) savedInstanceState.getParcelable( "GettingTrackInfo" );

            if ( pendingTrackItem != null )
            {
                trackInfoPending = true;
            }

            trackInfoTitle = savedInstanceState.getString( "TrackInfoTitle" );
            trackInfoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
            trackInfoArtist = savedInstanceState.getString( "TrackInfoArtist" );
            trackInfoYear = savedInstanceState.getString( "TrackInfoYear" );
            trackInfoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
            trackInfoDescription = savedInstanceState.getString( "TrackInfoDescription" );
            trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
            statusText = savedInstanceState.getString( "StatusText" );

            // Re-applies the saved title text, which also sets statusText again.
            if ( statusText != null )
            {
                setTrackTitle( statusText );
            }

            progressWhenReady = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
            needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
            playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
        }
        else
        {
            trackInfoPending = false;
        }

        // Get play-on-start request from the intent if it exists
        Intent configIntent = getIntent();

        if ( configIntent != null )
        {
            // An "AutoPlayTrack" extra of 0 or more asks for that row to start once both playlist
            // and service are available.
            pendingAutoPlayTrack = configIntent.getIntExtra( "AutoPlayTrack", -1 );
            configIntent.getBooleanExtra( "fromNotification", false );
        }

        pendingAutoPlay = false;

        // When the manager is already loading, no second load starts; the flags are recomputed
        // only for a fresh start, since saved state already restored them.
        if ( !Audio464649_PlaylistManager.isLoading( this ) )
        {
            playlistExpandable = Playlist.isExpandable( this, R.array.Audio464649_track_types, R.array.Audio464649_track_files );

            if ( playlistExpandable )
            {
                // Expandable lists always get a Refresh item. The load uses a one-day age limit on
                // a normal start and 0 when track info was showing or being fetched.
                needRefreshAction = true;

                // Force a reload unless track info was being shown or fetched
                loadPlaylist( !showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0 );
            }
            else
            {
                // Build the playlist from the resources
                Playlist.PlaylistExpander expander = new Playlist.PlaylistExpander( this );

                expander.id = "Audio464649/playlist_891728_417767_464649";

                // Non-expandable lists are built straight from the four resource arrays and shown
                // at once, without the manager.
                Playlist.PlaylistExpander resourceExpander = expander.addTracks( this,
                                                   R.array.Audio464649_track_files,
                                                   R.array.Audio464649_track_titles,
                                                   R.array.Audio464649_track_descriptions,
                                                   R.array.Audio464649_track_types );

                resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
                resourceExpander.shuffleMode = getShuffleMode();
                resourceExpander.repeatMode = getRepeatMode();
                resourceExpander.ownerClassName = getClass().getName();

                playlist = resourceExpander.build();

                refreshPlaylistAdapter();
            }
        }
        else
        {
            // Update playlistExpandable only if we're really starting from scratch
            if ( savedInstanceState == null )
            {
                playlistExpandable = needRefreshAction = Playlist.isExpandable( this, R.array.Audio464649_track_types, R.array.Audio464649_track_files );
            }

            // Restarts the refresh indicator for an expansion still running from before the
            // recreation.
            if ( Audio464649_PlaylistManager.isExpanding( this ) )
            {
                startRefreshAnimation();
            }
        }

        // Ensure volume control is mapped to the music stream
        setVolumeControlStream( AudioManager.STREAM_MUSIC );

        // Load ad
        AdManager.loadContentAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );

        // Record current rotation
        WindowManager windowManager = (WindowManager) getSystemService( Context.WINDOW_SERVICE );
        Display display = windowManager.getDefaultDisplay();

        if ( display != null)
        {
        	lastRotation = display.getRotation();
        }

        // -1 tells applyThemeColors to take the text color from the toolbar theme.
        applyThemeColors( -1 );
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Load ad
        AdManager.loadContentAd( this, (LinearLayout) findViewById( R.id.contentAdLayout ) );
    }

    // ---------------------------------------------------------------------------
    // onCreateOptionsMenu
    // ---------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Set up the menu inflater
        MenuInflater inflater = getMenuInflater();

        // Inflate this activity's menu
        inflater.inflate( R.menu.audio_list_options_menu, menu );

        // Share is shown as an action with its icon when enabled; otherwise it is removed from the
        // menu.
        if ( shareActionEnabled )
        {
            MenuItem item = menu.findItem( R.id.share );

            if ( item != null )
            {
                item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

                if ( item != null )
                {
                    item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    item.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        }
        else
        {
            menu.removeItem( R.id.share );
        }

        // Refresh stays only for expandable lists; a refresh requested before the menu existed
        // starts its animation now.
        if ( needRefreshAction )
        {
            refreshMenuItem = menu.findItem( R.id.refresh );

            if ( progressWhenReady )
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;

            menu.removeItem( R.id.refresh );
        }

        return super.onCreateOptionsMenu( inflater, menu, false );
    }

    // ---------------------------------------------------------------------------
    // onDestroy
    // ---------------------------------------------------------------------------

    @Override
    protected void onDestroy()
    {
        // Make sure all tasks are stopped
        if ( pendingTask != null )
        {
            // Cancels any metadata fetch so its callback does not show dialogs for a destroyed
            // activity; unbinding is left to onStop.
            pendingTask.cancel( true );
            pendingTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    // ---------------------------------------------------------------------------
    // onOptionsItemSelected
    // ---------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected( MenuItem menuItem )
    {
        // Shuffle menu choices report unhandled so the superclass also sees them; repeat choices
        // report unhandled when there is no playlist, and a share builds text from the service
        // when it is prepared.
        boolean eventHandled = true;

        Intent intent;

        switch( menuItem.getItemId() )
        {
        	case R.id.refresh:
        		// Save the playlist info we need to restore
        		savePlaylistState();
        		// The list position is saved before the expansion replaces the list, so
        		// refreshPlaylistAdapter can scroll back to it.
        		expandPlaylist();

        		getEventPrefix();
        		getActivityTitleForAnalytics();

        		break;

        	case R.id.shuffle_mode_on:
        		setShuffleMode( Playlist.ShuffleMode.SHUFFLE, null );
        		eventHandled = false;

        		break;

        	case R.id.shuffle_mode_off:
        		setShuffleMode( Playlist.ShuffleMode.SEQUENTIAL, null );
        		eventHandled = false;

        		break;

        	case R.id.repeat_mode_single:
        		if ( playlist != null )
        		{
            		setRepeatMode( Playlist.RepeatMode.ONE_TRACK, null );
        		}
        		else
        		{
        			eventHandled = false;
        		}

        		break;

        	case R.id.repeat_mode_all:
        		if ( playlist != null )
        		{
            		setRepeatMode( Playlist.RepeatMode.ALL_TRACKS, null );
        		}
        		else
        		{
        			eventHandled = false;
        		}

        		break;

        	case R.id.repeat_mode_off:
        		if ( playlist != null )
        		{
            		setRepeatMode( Playlist.RepeatMode.OFF, null );
        		}
        		else
        		{
        			eventHandled = false;
        		}

        		break;

        	case R.id.goto_current_track:
        		Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG ).show();
        		break;

			case R.id.share:
            {
                String trackText = "";

                // With a prepared service, its now-playing text is used unless it is the no-track
                // string, and a remote current item adds its URI; otherwise the activity's current
                // row is formatted.
                if ( audioService != null && audioService.isPrepared() )
                {
                    String serviceTitle = audioService.getNowPlayingText();

                    if ( serviceTitle != null && serviceTitle.length() > 0 && !serviceTitle.equals( getString( R.string.no_track ) ) )
                    {
                        trackText += getString( R.string.listening_to, serviceTitle );
                    }

                    final AudioItem trackItem = audioService.getCurrentItem();

                    if ( trackItem != null && trackItem.isRemote() )
                    {
                        if ( trackText.length() > 0 )
                        {
                            trackText += " ";
                        }

                        trackText += trackItem.uri;
                    }
                }
                else if ( playlist != null && playlist.getCurrentIndex() != -1 )
                {
                    trackText = formatTrackText( playlist.getCurrentItem() );
                }

                // With nothing to describe, the share text falls back to the app label.
                if ( trackText.length() == 0 )
                {
                    trackText = getString( R.string.listening_to, ColorNames.getName( this, appLabelId ) );
                }

                intent = new Intent( Intent.ACTION_SEND );
                intent.setType( "text/plain" );
                intent.putExtra( Intent.EXTRA_TEXT, trackText );
                startActivity( intent );

                break;
            }

			case R.id.stop:
				if ( audioService != null )
				{
					startService( new Intent( audioService.getStopAction(), null, this, audioService.getClass() ) );
				}

				break;

			default:
				eventHandled = false;

				break;
        }

		if ( !eventHandled )
		{
			// eventHandled is false on this path, so the superclass's answer is what is returned.
			return super.onOptionsItemSelected( menuItem ) || eventHandled;
		}
        return eventHandled;
    }

    // ---------------------------------------------------------------------------
    // onPause
    // ---------------------------------------------------------------------------

    @Override
    protected void onPause()
    {
        // Saves the list position on each pause so refreshPlaylistAdapter can scroll back after
        // recreation.
        super.onPause();

        // Save current state information so we restore to the correct scroll position
        savePlaylistState();

        // Reset in case we set it true without onRetain being called
        retainingInstance = false;
    }

    // ---------------------------------------------------------------------------
    // onPrepareOptionsMenu
    // ---------------------------------------------------------------------------

    @Override
    public boolean onPrepareOptionsMenu( Menu menu )
    {

        // Each time the menu opens, the submenu entries matching the stored shuffle and repeat
        // modes are checked.
        MenuItem shuffleItem = menu.findItem( R.id.shuffle_mode );

        if ( shuffleItem != null )
        {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();

            if ( shuffleMenu != null )
            {
                MenuItem checkedItem = shuffleMenu.findItem(
                        getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on );

                if ( checkedItem != null )
                {
                    checkedItem.setChecked( true );
                }
            }
        }

        MenuItem repeatItem = menu.findItem( R.id.repeat_mode );

        if ( repeatItem != null )
        {
            SubMenu repeatMenu = repeatItem.getSubMenu();

            if ( repeatMenu != null )
            {
                int menuId;

                // Unknown repeat modes check the Off entry.
                Playlist.RepeatMode repeatMode = getRepeatMode();

                switch ( repeatMode )
                {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;

                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;

                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;

                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem checkedItem = repeatMenu.findItem( menuId );

                if ( checkedItem != null )
                {
                    checkedItem.setChecked( true );
                }
            }
        }

        return super.onPrepareOptionsMenu( menu );
    }

    // ---------------------------------------------------------------------------
    // onRequestPermissionsResult
    // ---------------------------------------------------------------------------

    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
        // A grant runs setAsSound with the stored row for the matching type; an empty result
        // array, from an interrupted request, counts as denial. Other codes go to the superclass.
        switch ( requestCode )
        {
            case RC_SET_RINGTONE_BASE + 1:
                // If we get permission, schedule the operation again now
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    setAsSound( pendingTrackIndex, RingtoneManager.TYPE_RINGTONE );
                }
                break;

            case RC_SET_RINGTONE_BASE + 2:
                // If we get permission, schedule the operation again now
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    setAsSound( pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION );
                }

                break;

            case RC_SET_RINGTONE_BASE + 3:
                // If we get permission, schedule the operation again now
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED )
                {
                    setAsSound( pendingTrackIndex, RingtoneManager.TYPE_ALARM );
                }

                break;

            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }

        // Cleared after every result, including denial and unrelated codes.
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    // ---------------------------------------------------------------------------
    // onRestart
    // ---------------------------------------------------------------------------

    @Override
    protected void onRestart()
    {
        // Only expandable lists are reloaded on return: an EXPANDED status expands again, SAVED
        // reloads the file if older than a day, and other statuses leave the list as it is.
        super.onRestart();

        // Only an expandable playlist needs to be reloaded or expanded
        if ( playlistExpandable )
        {
            AdManager.refresh();

            PlaylistStatus expansionStatus = Audio464649_PlaylistManager.getStatus( this );

        	if ( expansionStatus == PlaylistStatus.EXPANDED )
        	{
        		expandPlaylist();
        	}
        	else if ( expansionStatus == PlaylistStatus.SAVED )
        	{
                // Reload if the saved file is older than one day
                loadPlaylist( DateUtils.DAY_IN_MILLIS );
        	}
        }
    }

    // ---------------------------------------------------------------------------
    // onRestoreInstanceState
    // ---------------------------------------------------------------------------

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        super.onRestoreInstanceState( savedInstanceState );
    }

    // ---------------------------------------------------------------------------
    // onResume
    // ---------------------------------------------------------------------------

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    // ---------------------------------------------------------------------------
    // onRetainCustomNonConfigurationInstance
    // ---------------------------------------------------------------------------

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Set if we are retaining instance state
        retainingInstance = true;

        // Marks that this instance is being retained; onPause resets the flag.
        return super.onRetainCustomNonConfigurationInstance();
    }

    // ---------------------------------------------------------------------------
    // onSaveInstanceState
    // ---------------------------------------------------------------------------

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        // Keys must match those read in onCreate, including "LastBad7Html" spelled the same way in
        // both places.
        super.onSaveInstanceState( outState );

        if ( pendingTrackItem != null )
        {
            outState.putParcelable( "GettingTrackInfo", pendingTrackItem );
        }

        outState.putString( "LastBad7Html", lastBadHtml );

        outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );

        // The dialog's scroll is saved only while it is showing; otherwise onCreate reads the
        // default of 0.
        if ( showingTrackInfo && trackInfoView != null )
        {
            View view = trackInfoView.findViewById( R.id.scrollview );

            if ( view != null )
            {
                trackInfoScrollY = view.getScrollY();
                outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
            }
        }

        outState.putString( "TrackInfoTitle", trackInfoTitle );
        outState.putString( "TrackInfoAlbum", trackInfoAlbum );
        outState.putString( "TrackInfoArtist", trackInfoArtist );
        outState.putString( "TrackInfoYear", trackInfoYear );
        outState.putString( "TrackInfoShoutcast", trackInfoShoutcast );
        outState.putString( "TrackInfoDescription", trackInfoDescription );

        outState.putBoolean( "StartProgressWhenActionReady", progressWhenReady );
        outState.putBoolean( "NeedRefreshAction", needRefreshAction );
        outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );

        outState.putString( "StatusText", statusText );
    }

    // ===========================================================================
    // setTrackTitle
    // ===========================================================================

    private void setTrackTitle( String title )
    {
        // statusText is updated even when the view is absent, so the text can still be saved and
        // re-applied.
        statusText = title;

        if ( trackTitleView == null )
        {
            trackTitleView = (TextView) findViewById( R.id.track_title );
        }

        if ( trackTitleView != null )
        {
            trackTitleView.setText( title );
        }

    }

    // ===========================================================================
    // setTotalTime
    // ===========================================================================

    private void setTotalTime( String timeText )
    {
        if ( totalTimeView == null )
        {
            totalTimeView = (TextView) findViewById( R.id.time_total );
        }

        if ( totalTimeView != null )
        {
            totalTimeView.setText( timeText );
        }
    }

    // ---------------------------------------------------------------------------
    // onStart
    // ---------------------------------------------------------------------------

    @Override
    protected void onStart()
    {
        super.onStart();

        // The player type preference is re-read on each start.
        playerType = PodcastPreferences.getPlayerType( this );

        // Bind to the audio service and request it to start
        if ( !serviceBound && !serviceStartRequested )
        {
            // Bound with a START action; BIND_AUTO_CREATE creates the service if it is not
            // running, and serviceStartRequested stops a second bind before it connects.
            serviceStartRequested = true;

            Intent playIntent = new Intent( "com.example.lagunatalterbaru2018dan2019.audio.action.START", null, this, AudioService.class );
            playIntent.putExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0 );

            bindService( playIntent, serviceConnection, Context.BIND_AUTO_CREATE );
        }

        // Set up intent filter to receive audio service notifications
        if ( audioServiceReceiver == null )
        {
            // Registered through LocalBroadcastManager, so only broadcasts sent inside this
            // process reach these receivers.
            IntentFilter playbackFilter = new IntentFilter( "com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED" );
            playbackFilter.addAction( "com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED" );
            playbackFilter.addAction( "com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED" );
            playbackFilter.addAction( "com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED" );
            playbackFilter.addAction( "com.example.lagunatalterbaru2018dan2019.broadcast.ERROR" );
            playbackFilter.addCategory( Intent.CATEGORY_DEFAULT );

            audioServiceReceiver = new AudioServiceReceiver();

            if ( audioServiceReceiver != null )
            {
                broadcastManager.registerReceiver( audioServiceReceiver, playbackFilter );
            }
        }

        if ( ringtoneReceiver == null )
        {
            IntentFilter ringtoneFilter = new IntentFilter( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET" );
            ringtoneFilter.addAction( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR" );
            ringtoneFilter.addCategory( Intent.CATEGORY_DEFAULT );

            ringtoneReceiver = new SetRingtoneReceiver();

            if ( ringtoneReceiver != null )
            {
                broadcastManager.registerReceiver( ringtoneReceiver, ringtoneFilter );
            }
        }

        // Start listening for playlist service messages
        if ( playlistReceiver == null )
        {
            IntentFilter playlistFilter = new IntentFilter( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_LOADED" );
            playlistFilter.addAction( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
            playlistFilter.addAction( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_SAVED" );
            playlistFilter.addAction( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
            playlistFilter.addAction( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.ERROR" );
            playlistFilter.addCategory( Intent.CATEGORY_DEFAULT );

            playlistReceiver = new PlaylistManagerReceiver();

            if ( playlistReceiver != null )
            {
                broadcastManager.registerReceiver( playlistReceiver, playlistFilter );
            }
        }

        // Until the service connects this shows the no-track state, since audioService is still
        // null.
        updateProgressUi();
    }

    // ---------------------------------------------------------------------------
    // onStop
    // ---------------------------------------------------------------------------

    @Override
    protected void onStop()
    {
        // Saves expandable lists unless a save is already running, cancels the cache task,
        // unbinds, unregisters every receiver and drops cached views, undoing what onStart set up.
        super.onStop();

        // Only save the playlist if we may have to expand it later
        if ( playlistExpandable )
        {
            // Save the playlist now (unless we were just in the process of saving it)
            if ( !Audio464649_PlaylistManager.isSaving( this ) )
            {
                savePlaylist();
            }
        }

        // Shut down the cache synchronize task
        if ( cacheTask != null )
        {
            cacheTask.cancel( true );
            cacheTask = null;
        }

        // Unbind from the service if it is running
        if ( serviceBound || serviceStartRequested )
        {
            // A bind that was requested but never connected is released too, since
            // serviceStartRequested alone also triggers the unbind.
            unbindService( serviceConnection );
            serviceBound = false;
            serviceStartRequested = false;
        }

        // Unregister our broadcast receivers
        if ( audioServiceReceiver != null )
        {
            broadcastManager.unregisterReceiver( audioServiceReceiver );
            audioServiceReceiver = null;
        }

        if ( ringtoneReceiver != null )
        {
            broadcastManager.unregisterReceiver( ringtoneReceiver );
            ringtoneReceiver = null;
        }

        if ( playlistReceiver != null )
        {
            broadcastManager.unregisterReceiver( playlistReceiver );
            playlistReceiver = null;
        }

        // Set to null so we will reread some items if we are rebound and restarted
        trackTitleView = null;
        // Nulling seekBar makes any queued progressUpdater run do nothing, and the title view is
        // found again on the next start.
        seekBar = null;

        stopRefreshAnimation();
    }

    // ---------------------------------------------------------------------------
    // onToolbarSwatchReady
    // ---------------------------------------------------------------------------

    @Override
    protected void onToolbarSwatchReady( int swatchPrimaryColor, int swatchSecondaryTextColor )
    {
        // -1 means the swatch gave no primary color, so the controls background is left unchanged.
        if ( swatchPrimaryColor != -1 )
        {
            toolbarColor = swatchPrimaryColor;

            LinearLayout controls = (LinearLayout) findViewById( R.id.music_controls );

            if ( controls != null )
            {
                controls.setBackgroundColor( toolbarColor );
            }
        }

        applyThemeColors( swatchSecondaryTextColor );
    }

    // ===========================================================================
    // applyThemeColors
    // ===========================================================================

    private void applyThemeColors( int textColor )
    {
        // A textColor of -1 takes the text color from the toolbar theme; when that theme attribute
        // is absent, primaryColor keeps its previous value. The secondary color is the theme's
        // inactive variant of the primary, or the primary itself without a theme.
        if ( textColor == -1 )
        {
            // Take the primary color from the toolbar theme
            int resId = ThemeUtils.resolveResourceId( this, R.attr.toolbar_theme );

            if ( resId != 0 )
            {
                textColor = ThemeUtils.getTextColor( ThemeUtils.getThemedContext( this, resId ) );
                primaryColor = textColor;
            }
        }
        else
        {
            primaryColor = textColor;
        }

        secondaryColor = primaryColor;

        // Derive the secondary color from the toolbar theme
        int resId = ThemeUtils.resolveResourceId( this, R.attr.toolbar_theme );

        if ( resId != 0 )
        {
            secondaryColor = ThemeUtils.getInactiveColor( ThemeUtils.getThemedContext( this, resId ), primaryColor );
        }

        ImageView image = (ImageView) findViewById( R.id.play );

        if ( image != null )
        {
            image.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }

        image = (ImageView) findViewById( R.id.pause );

        if ( image != null )
        {
            image.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }

        TextView text = (TextView) findViewById( R.id.track_title );

        if ( text != null )
        {
            text.setTextColor( primaryColor );
        }

        text = (TextView) findViewById( R.id.time_current );

        if ( text != null )
        {
            text.setTextColor( primaryColor );
        }

        image = (ImageView) findViewById( R.id.prev );

        if ( image != null )
        {
            image.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }

        image = (ImageView) findViewById( R.id.next );

        if ( image != null )
        {
            image.setColorFilter( primaryColor, PorterDuff.Mode.SRC_IN );
        }

        // Both indicators take the secondary tint here; updateShuffleIndicator and
        // updateRepeatIndicator apply their mode colors when they next run.
        image = (ImageView) findViewById( R.id.indicator_shuffle );

        if ( image != null )
        {
            image.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
        }

        image = (ImageView) findViewById( R.id.indicator_repeat );

        if ( image != null )
        {
            image.setColorFilter( secondaryColor, PorterDuff.Mode.SRC_IN );
        }

        text = (TextView) findViewById( R.id.time_total );

        if ( text != null )
        {
            text.setTextColor( primaryColor );
        }
    }

    // ===========================================================================
    // onUserLeaveHint
    // ===========================================================================

    @Override
    protected void onUserLeaveHint()
    {
    }

    // ---------------------------------------------------------------------------
    // setContentView
    // ---------------------------------------------------------------------------

    @Override
    protected void setContentView()
    {
        // The activity's content is the audio_main layout, which must contain the views looked up
        // by ID in this class.
        setContentView( R.layout.audio_main );
    }

    // ===========================================================================
    // updateProgressUi
    // ===========================================================================

    private void updateProgressUi()
    {
        // The seek bar is looked up again on each call. With no service, or the service on another
        // playlist, the controls are reset to an idle no-track state and the list is redrawn.
        seekBar = (SeekBar) findViewById( R.id.seekbar );

        if ( seekBar != null )
        {
            if ( audioService == null || !isPlayingCurrentPlaylist() )
            {
                seekBar.setEnabled( false );
                seekBar.setProgress( 0 );

                updatePlayPauseButtons( false );

                setCurrentTime( "0:00" );
                setTotalTime( "0:00" );

                setTrackTitle( getString( R.string.no_track ) );

                stopBlinking();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if ( adapter != null )
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                seekBar.setEnabled( true );

                if ( audioService.isPrepared() )
                {
                    // Max and progress both use the service's duration and position values, so
                    // progress maps directly onto the bar.
                    seekBar.setMax( audioService.getDuration() );

                    // Only replace existing track title if nothing is set yet, or no track
                    if ( trackTitleView == null || statusText == null || statusText.equals( getString( R.string.no_track ) ) )
                    {
                        // The title is replaced only when none is set yet or it shows no-track, so
                        // an error or stream text already on screen is kept.
                        setTrackTitle( audioService.getNowPlayingText() );
                    }

                    int time = audioService.getPosition();

                    String timeText;

                    if ( time != -1 )
                    {
                        seekBar.setProgress( time );
                        timeText = TimeFormatter.format( time );
                    }
                    else
                    {
                        seekBar.setProgress( 0 );
                        timeText = "0:00";
                    }

                    setCurrentTime( timeText );

                    time = audioService.getDuration();

                    if ( time != -1 )
                    {
                        timeText = TimeFormatter.format( time );
                    }
                    else
                    {
                        timeText = "0:00";
                    }

                    setTotalTime( timeText );

                    // Each call while playing posts another progressUpdater.
                    if ( audioService.isPlaying() )
                    {
                        seekBar.postDelayed( progressUpdater, 1000 );
                    }
                }
                else
                {
                    seekBar.setProgress( 0 );
                }

                // Set up listener to change seek when user triggers it
                seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener()
                {
                    // -----------------------------------------------------------------------
                    // OnSeekBarChangeListener
                    // -----------------------------------------------------------------------

                    @Override
                    public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
                    {
                        // Only user drags seek, and only when the service plays this playlist; the
                        // time label follows the drag either way. The listener replaces any
                        // earlier one on each call.
                        if ( fromUser && audioService != null )
                        {
                            if ( isPlayingCurrentPlaylist() )
                            {
                                audioService.seekTo( progress );
                            }

                            setCurrentTime( TimeFormatter.format( progress ) );
                        }
                    }

                    @Override
                    public void onStartTrackingTouch( SeekBar seekBar )
                    {

                    }

                    @Override
                    public void onStopTrackingTouch( SeekBar seekBar )
                    {

                    }

                } );

                updatePlayPauseButtons( audioService.isPlaying() );
            }
        }
    }

    // ===========================================================================
    // getPrefs
    // ===========================================================================

    private SharedPreferences getPrefs()
    {
        // A named private preferences file holding the shuffle and repeat modes, separate from the
        // per-activity file that stores the list position.
        return getSharedPreferences( "com.example.lagunatalterbaru2018dan2019.AudioActivity", MODE_PRIVATE );
    }

    // ===========================================================================
    // getRepeatMode
    // ===========================================================================

    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;

        SharedPreferences prefs = getPrefs();

        if ( prefs != null )
        {
            // The stored name is parsed with valueOf, defaulting to OFF; the fallbacks below run
            // only when no preferences object is available.
            repeatMode = Playlist.RepeatMode.valueOf( prefs.getString( "REPEAT_MODE", Playlist.RepeatMode.OFF.name() ) );
        }

        if ( repeatMode == null )
        {
            if ( playlist != null )
            {
                repeatMode = playlist.repeatMode;
            }
            else if ( audioService != null )
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    // ===========================================================================
    // getShuffleMode
    // ===========================================================================

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode shuffleMode = null;

        SharedPreferences prefs = getPrefs();

        if ( prefs != null )
        {
            // Same scheme as getRepeatMode, with SEQUENTIAL as the default name.
            shuffleMode = Playlist.ShuffleMode.valueOf( prefs.getString( "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name() ) );
        }

        if ( shuffleMode == null )
        {
            if ( playlist != null )
            {
                shuffleMode = playlist.shuffleMode;
            }
            else if ( audioService != null )
            {
                shuffleMode = audioService.getShuffleMode();
            }
            else
            {
                shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return shuffleMode;
    }

    // ===========================================================================
    // refreshPlaylistAdapter
    // ===========================================================================

    private void refreshPlaylistAdapter()
    {
        if ( recyclerView == null )
        {
            return;
        }

        // Now that the playlist has been loaded, move the adapter to use it
        if ( recyclerView.getAdapter() == null )
        {
            // The first load creates the adapter, passing this activity as context and as its
            // click and context-menu listener; later loads only swap in the new list.
            recyclerView.setAdapter( new PlaylistAdapter( this, this, this, playlist, R.layout.audio_list_row_audio464649 ) );
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if ( adapter != null )
            {
                // Reset the adapter with the most up-to-date version
                adapter.setPlaylist( playlist );
            }
        }

        // Scroll to the saved list position
        SharedPreferences prefs = getPreferences( android.content.Context.MODE_PRIVATE );

        if ( prefs != null )
        {
            // Scrolls to the row savePlaylistState stored, or row 0 when none was stored.
            int listIndex = prefs.getInt( "listIndex", 0 );

            if ( layoutManager != null )
            {
                layoutManager.scrollToPosition( listIndex );
            }
        }

        // Handle a pending auto-play request
        if ( playlist != null && audioService != null )
        {
            if ( pendingAutoPlayTrack >= 0 )
            {
                boolean serviceSet = playlist.isSamePlaylist( audioService.getPlaylist() );

                // A pending auto-play starts only if the service reports isStopped(), or if it is
                // paused on a different playlist. In every other case the request is dropped. The
                // pending flags are cleared in both cases.
                if ( audioService.isStopped() || ( audioService.isPaused() && !serviceSet ) )
                {
                    playTrack( pendingAutoPlayTrack );
                }

                pendingAutoPlayTrack = -1;
                pendingAutoPlay = false;
            }

            else if ( pendingAutoPlay )
            {
                boolean serviceSet = playlist.isSamePlaylist( audioService.getPlaylist() );

                if ( audioService.isStopped() || ( audioService.isPaused() && !serviceSet ) )
                {
                    playTrack( 0 );
                }

                pendingAutoPlay = false;
            }
        }
    }

    // ===========================================================================
    // isNewHtml
    // ===========================================================================

    private boolean isNewHtml( String url )
    {
        // False for null or for the URL remembered in lastBadHtml. Example: after a failed fetch
        // of a stream URL, the same URL returns false until another URL fails.
        return !( url == null || url.equals( lastBadHtml ) );

    }

    // ===========================================================================
    // isCacheFileExisting
    // ===========================================================================

    private boolean isCacheFileExisting( final String cacheItemPath )
    {
        // True only if the cache service is available and the cached file exists
        return cacheService != null && cacheItemPath != null && cacheItemPath.length() > 0 &&
               new File( cacheService.getCachedFilePath( cacheItemPath ) ).exists();
    }

    // ===========================================================================
    // startRefreshAnimation
    // ===========================================================================

    private void startRefreshAnimation()
    {
        // Expands the Refresh action view when the item exists; otherwise sets progressWhenReady
        // for onCreateOptionsMenu to act on.
        if ( refreshMenuItem != null )
        {
            android.support.v4.view.MenuItemCompat.expandActionView( refreshMenuItem );
            progressWhenReady = false;

            return;
        }

        progressWhenReady = true;
    }

    // ===========================================================================
    // stopRefreshAnimation
    // ===========================================================================

    private void stopRefreshAnimation()
    {
        if ( refreshMenuItem != null )
        {
            android.support.v4.view.MenuItemCompat.collapseActionView( refreshMenuItem );
        }

        // Cleared in every case, so a pending start request is dropped too.
        progressWhenReady = false;
    }

    // ===========================================================================
    // setCurrentTime
    // ===========================================================================

    private void setCurrentTime( String timeText )
    {
        // Looked up lazily, and cached until a later lookup is needed.
        if ( currentTimeView == null )
        {
            currentTimeView = (TextView) findViewById( R.id.time_current );
        }

        if ( currentTimeView != null )
        {
            currentTimeView.setText( timeText );
        }
    }

    // ===========================================================================
    // stopBlinking
    // ===========================================================================

    private void stopBlinking()
    {
        // The label is forced visible so stopping does not leave it hidden mid-blink.
        if ( blinkScheduler != null && currentTimeView != null )
        {
            blinkScheduler.stop();

            currentTimeView.setVisibility( View.VISIBLE );
        }
    }

    // ===========================================================================
    // CacheSyncTask
    // ===========================================================================

    final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean>
    {
        // ---------------------------------------------------------------------------
        // doInBackground
        // ---------------------------------------------------------------------------

        @Override
        protected final Boolean doInBackground( Object... arguments )
        {
            // Runs on a background thread and reads the activity's playlist and both services
            // directly. Each tracked row is reconciled: cached rows lose auto-delete when caching
            // is off or their file is gone; DOWNLOADED rows get auto-delete when the file is kept,
            // else return to NONE. It returns whether anything changed.
            boolean listChanged = false;

            if ( playlist != null && cacheService != null )
            {
                boolean keepCacheFiles = CacheSettings.isEnabled();
                boolean autoDownload = CacheSettings.isAutoDownloadEnabled();

                if ( audioService != null )
                {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist( audioService.getPlaylist() );
                    // When the service plays another list, each row is compared against
                    // AudioItem.empty() instead of a real current item.
                    AudioItem currentItem = ( isCurrentPlaylist ? audioService.getCurrentItem() : AudioItem.empty() );

                    int listSize = playlist.size();

                    AudioItem item;

                    // isCancelled is checked per row, so cancelling from onStop ends the walk
                    // early.
                    for ( int i = 0; i < listSize && !isCancelled(); i++ )
                    {
                        item = playlist.getItem( i );

                        if ( item != null )
                        {
                            final String url = item.uri;

                            boolean isSameItem = item.isSameAs( currentItem );

                            if ( cacheService.isTracked( url ) )
                            {
                                CacheItem cacheItem = cacheService.getCacheItem( url );

                                if ( cacheItem.cached )
                                {
                                    if ( !keepCacheFiles || !isCacheFileExisting( cacheItem.fileName ) )
                                    {
                                        cacheService.setAutoDelete( url, false );
                                        listChanged = true;
                                    }
                                }

                                else if ( cacheItem.state == CacheItem.CacheItemState.DOWNLOADED )
                                {
                                    if ( keepCacheFiles && isCacheFileExisting( cacheItem.fileName ) )
                                    {
                                        cacheService.setAutoDelete( url, true );
                                    }
                                    else
                                    {
                                        cacheService.setStatus( url, CacheItem.CacheItemState.NONE );
                                    }

                                    listChanged = true;
                                }

                                CacheItem.CacheItemState state = cacheItem.state;

                                // Check for cache items already queued
                                if ( autoDownload && state == CacheItem.CacheItemState.QUEUED )
                                {
                                    // With auto-download on, rows already QUEUED are queued again,
                                    // skipping live streams and uncacheable items.
                                    if ( item.isCacheable() && !item.type.isLiveStream() )
                                    {
                                        cacheService.queueDownload( item.uri );
                                    }
                                }
                                else if ( state == CacheItem.CacheItemState.PLAYING || state == CacheItem.CacheItemState.STREAMING )
                                {
                                    // Stop playing/streaming state that is not the current item
                                    if ( !isCurrentPlaylist || !isSameItem )
                                    {
                                        // Rows left in a playing or streaming state that are not
                                        // the current item are marked STOPPED.
                                        cacheService.setStatus( url, CacheItem.CacheItemState.STOPPED );
                                        listChanged = true;
                                    }
                                }
                            }

                            // The current row takes STREAMING, PLAYING or PAUSED from the service,
                            // even if the cache service was not tracking it.
                            if ( isCurrentPlaylist && isSameItem )
                            {
                                if ( audioService.isPlaying() )
                                {
                                    if ( audioService.isStreaming() )
                                    {
                                        cacheService.setStatus( url, CacheItem.CacheItemState.STREAMING );
                                    }
                                    else
                                    {
                                        cacheService.setStatus( url, CacheItem.CacheItemState.PLAYING );
                                    }

                                    listChanged = true;
                                }
                                else if ( audioService.isPaused() )
                                {
                                    cacheService.setStatus( url, CacheItem.CacheItemState.PAUSED );
                                    listChanged = true;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Without the audio service only the cached and downloaded reconciliation
                    // runs.
                    int listSize = playlist.size();
                    String url;

                    for ( int i = 0; i < listSize && !isCancelled(); i++ )
                    {
                        AudioItem item = playlist.getItem( i );

                        if ( item != null )
                        {
                            url = item.uri;

                            if ( cacheService.isTracked( url ) )
                            {
                                CacheItem cacheItem = cacheService.getCacheItem( url );

                                if ( cacheItem.cached )
                                {
                                    if ( !keepCacheFiles || !isCacheFileExisting( cacheItem.fileName ) )
                                    {
                                        cacheService.setAutoDelete( url, false );
                                        listChanged = true;
                                    }
                                }

                                else if ( cacheItem.state == CacheItem.CacheItemState.DOWNLOADED )
                                {
                                    if ( keepCacheFiles && isCacheFileExisting( cacheItem.fileName ) )
                                    {
                                        cacheService.setAutoDelete( url, true );
                                    }
                                    else
                                    {
                                        cacheService.setStatus( url, CacheItem.CacheItemState.NONE );
                                    }

                                    listChanged = true;
                                }
                            }
                        }
                    }
                }
            }
            else if ( playlist != null )
            {
                AudioCacheService service = cacheService;
            }

            return new Boolean( listChanged );
        }

        // ---------------------------------------------------------------------------
        // onPostExecute
        // ---------------------------------------------------------------------------

        @Override
        protected final void onPostExecute( Boolean result )
        {
            // The list is redrawn only when the task was not cancelled and reported a change.
            if ( !isCancelled() && result && recyclerView != null )
            {
                // Only notify the adapter if we aren't canceled and there was a change
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if ( adapter != null )
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled()
        {

        }
    }

    // ---------------------------------------------------------------------------
    // AudioServiceReceiver
    // ---------------------------------------------------------------------------

    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            // Every broadcast is ignored while the service plays another playlist or is absent.
            if ( !isPlayingCurrentPlaylist() )
            {
                return;
            }

            // Handle player state changed message
            if ( "com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals( action ) )
            {
                String playerState = intent.getStringExtra( "com.example.lagunatalterbaru2018dan2019.extra.STATE" );
                intent.getIntExtra( "com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0 );

                // The state extra must name a PlaybackState constant for valueOf to succeed.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf( playerState );

                switch( state )
                {
                    case Preparing:

                        // Set the current track title
                        if ( audioService != null )
                        {
                            // Preparing shows Pause ahead of playback and resets the bar and time
                            // to zero.
                            setTrackTitle( audioService.getNowPlayingText() );
                        }

                        // Make sure the pause button is displayed and stop the blinker
                        updatePlayPauseButtons( true );

                        stopBlinking();

                        // Clear the seek bar position and the time label
                        if ( seekBar != null )
                        {
                            seekBar.setProgress( 0 );
                        }

                        setCurrentTime( "0:00" );

                        break;

                    case Stopped:

                        // Clear the seek bar position
                        if ( seekBar == null )
                        {
                            // The seek bar may have been nulled in onStop or never looked up, so
                            // it is found again here.
                            seekBar = (SeekBar) findViewById( R.id.seekbar );
                        }

                        if ( seekBar != null )
                        {
                            seekBar.setProgress( 0 );
                        }

                        // Clear the time label
                        setCurrentTime( "0:00" );

                        // Make sure the play button is displayed and stop the blinker
                        updatePlayPauseButtons( false );

                        stopBlinking();

                        // Clear the current track info
                        if ( statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                        {
                            // On Stopped the title is blanked unless it already shows no-track.
                            setTrackTitle( "" );
                        }

                        break;

                    case Paused:

                        updatePlayPauseButtons( false );

                        // Make sure the blinker is running
                        if ( blinkScheduler != null )
                        {
                            // Paused shows Play and starts the blinking time label.
                            blinkScheduler.start();
                        }

                        break;

                    case Playing:
                        // Set the seek bar, make sure the pause button is displayed and stop the blinker
                        updateProgressUi();

                        // Playing refreshes the whole progress UI, which also restarts the
                        // once-a-second poll.
                        updatePlayPauseButtons( true );

                        stopBlinking();

                        break;

                    default:
                        break;
                }

                // Update the adapter (for changed text and image)
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                // The list is redrawn after each state change so the rows reflect the new state.
                if ( adapter != null )
                {
                    adapter.notifyDataSetChanged();
                }
            }

            // Handle track position changed message
            else if ( "com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals( action ) )
            {
                // Update the seek bar progress
                if ( seekBar != null )
                {
                    // The seek bar and time label follow the position the service broadcasts.
                    int currentPosition = intent.getIntExtra( "com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0 );

                    seekBar.setProgress( currentPosition );

                    setCurrentTime( TimeFormatter.format( currentPosition ) );
                }
            }

            // Handle "now playing" changed message
            else if ( "com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) )
            {
                // Empty text becomes the no-track string. While the service is stopped and the
                // title shows real text, new text is blanked.
                String trackText = intent.getStringExtra( "com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT" );

                if ( trackText == null || trackText.length() == 0 )
                {
                    trackText = getString( R.string.no_track );
                }
                else
                {
                    if ( audioService != null && audioService.getState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals( getString( R.string.no_track ) ) )
                    {
                        trackText = "";
                    }
                }

                setTrackTitle( trackText );
            }

            else if ( "com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals( action ) )
            {
            }

            else if ( "com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals( action ) )
            {
                // Error messages are shown in the title slot.
                String errorText = intent.getStringExtra( "com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE" );

                if ( errorText != null )
                {
                    setTrackTitle( errorText );
                }
            }
        }

    }

    // ---------------------------------------------------------------------------
    // SetRingtoneReceiver
    // ---------------------------------------------------------------------------

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            String action = intent.getAction();

            if ( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals( action ) )
            {
            }
            else if ( "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals( action ) )
            {
            }
        }
    }

    // ---------------------------------------------------------------------------
    // PlaylistManagerReceiver
    // ---------------------------------------------------------------------------

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            // Handles manager results: LOADED and EXPANDED adopt the shared list, NOT_LOADED falls
            // back to expansion, and errors stop the refresh animation when expansion failed.
            String action = intent.getAction();

            // If the playlist has loaded (or reloaded), update the adapter
            if ( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) )
            {
            	// Computed before the playlist is replaced, because it compares the service's list
            	// with the previous one; it is true when the service holds no list or the same
            	// playlist.
            	boolean samePlaylists = ( audioService != null && ( audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist( playlist ) ) );

            	Playlist.RepeatMode repeatMode = getRepeatMode();
            	Playlist.ShuffleMode shuffleMode = getShuffleMode();

            	// The manager leaves its result in the shared static slot; a null slot leaves the
            	// activity's list unchanged.
            	Playlist sharedList = Audio464649_PlaylistManager.getSharedPlaylist();

                if ( sharedList != null )
                {
                	playlist = sharedList;

                	// Stored modes overwrite whatever the loaded file carried.
                	playlist.repeatMode = repeatMode;
                	playlist.shuffleMode = shuffleMode;

                	// Sync the loaded list with the service playback
                	syncPlaylist( playlist );

                	// Refresh the adapter and the UI with the (potentially) new data set
                    refreshPlaylistAdapter();

                    updateShuffleIndicator( getShuffleMode() );
                    updateRepeatIndicator( getRepeatMode() );

            		// Save the updated playlist after we sync it
            		savePlaylist();

            		// The service gets the new object only when it held no list or the same
            		// playlist.
            		if ( samePlaylists )
            		{
                    	audioService.setPlaylist( playlist );
                        audioService.retryCount = 0;
                	}

                    // Refreshes the controls and resumes blinking when reconnected to a paused
                    // session on this list.
                    updateProgressUi();

                    if ( audioService != null && isPlayingCurrentPlaylist() && audioService.getState() == AudioService.PlaybackState.Paused )
                    {
                        if ( blinkScheduler != null )
                        {
                            blinkScheduler.start();
                        }
                    }
                }

                return;
            }

            if ( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) )
            {
                // A missing or outdated file leads to a full expansion from the resource arrays.
                expandPlaylist();

                return;
            }

            // Handled like LOADED but without saving, since the expansion request already asked
            // for a save; the refresh animation stops even when no list arrived.
            if ( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) )
            {
            	boolean samePlaylists = ( audioService != null && ( audioService.getPlaylist() == null || audioService.getPlaylist().isSamePlaylist( playlist ) ) );

            	Playlist.RepeatMode repeatMode = getRepeatMode();
            	Playlist.ShuffleMode shuffleMode = getShuffleMode();

            	Playlist sharedList = Audio464649_PlaylistManager.getSharedPlaylist();

                if ( sharedList != null )
                {
                	playlist = sharedList;

            		playlist.repeatMode = repeatMode;
            		playlist.shuffleMode = shuffleMode;

            		// Sync the expanded list with the service playback
            		syncPlaylist( playlist );

            		// Refresh the adapter and the UI with the (potentially) new data set
                    refreshPlaylistAdapter();

                    updateShuffleIndicator( getShuffleMode() );
                    updateRepeatIndicator( getRepeatMode() );

            		if ( samePlaylists )
            		{
                    	audioService.setPlaylist( playlist );
                        audioService.retryCount = 0;
                	}
                }

            	stopRefreshAnimation();

            	return;
            }

            if ( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) )
            {
            	return;
            }

            if ( "com.example.lagunatalterbaru2018dan2019.Audio464649.PlaylistManager.broadcast.ERROR".equals( action ) )
            {
            	// The status extra must name a PlaylistStatus constant; this local statusText
            	// shadows the field of the same name.
            	String statusText = intent.getStringExtra( "com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS" );

                if ( statusText != null )
                {
                	PlaylistStatus status = PlaylistStatus.valueOf( statusText );

                	switch ( status )
                	{
	                    // Only an expansion error stops the refresh animation; saving and loading
	                    // errors are ignored here.
	                    case ERROR_EXPANDING:
		                    stopRefreshAnimation();
		                    return;

		                case ERROR_SAVING:
		                case ERROR_LOADING:
		                	return;

		                default:
		                	break;
                	}
                }
            }

        }

    }
}
