/*
 * Shows one playlist of audio tracks with a player control bar, and drives playback through a
 * bound AudioService. The list is built from resource arrays in two ways. A plain list is built
 * directly in onCreate. An expandable list goes through the Audio464644_PlaylistManager service,
 * whose load, expand, save and error results come back as local broadcasts to
 * PlaylistManagerReceiver. While the activity is started it binds the audio service and registers
 * its receivers, and onStop undoes both. The service's state, position and title broadcasts update
 * the seek bar, time labels and buttons, but only while the service is playing this list. A
 * context menu per row shows track info through two managed dialogs, and can set a track as
 * ringtone, notification or alarm sound after a write-settings and storage permission chain.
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
import android.content.res.AssetManager;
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

import java.io.File;
import java.io.IOException;

/**
 * Serves as the click listener for every control-bar button and as the playlist adapter's
 * item-click and context-menu listener; refreshList passes this activity as both listeners when it
 * creates the adapter.
 */
public class Audio464644 extends AndromoActivity implements
		View.OnClickListener,
		PlaylistAdapter.ItemClickListener,
		PlaylistAdapter.ContextMenuListener
{
	/**
	 * Each of these three codes stands for one sound type. The same value is also the request code
	 * given to ActivityCompat.requestPermissions, which is how onRequestPermissionsResult maps a
	 * grant back to a RingtoneManager type. The codes must stay distinct from
	 * REQUEST_WRITE_SETTINGS.
	 */
	private static final int TYPE_AUDIO_RINGTONE = 1;
	private static final int TYPE_AUDIO_NOTIFICATION_SOUND = 2;
	private static final int TYPE_AUDIO_ALARM_SOUND = 3;
	/**
	 * Managed-dialog ids shared by showDialog, onCreateDialog, onPrepareDialog and removeDialog;
	 * the "getting info" progress dialog is always removed rather than dismissed, so the next show
	 * creates and prepares it again.
	 */
	static final int DLG_TRACK_INFO = 2;
	static final int DLG_GETTING_TRACK_INFO = 3;
	/**
	 * Request code for the system write-settings screen; onActivityResult matches on it to resume
	 * a pending sound request.
	 */
	private static final int REQUEST_WRITE_SETTINGS = 50;

	/**
	 * Holds a stream URI that isNewHtml treats as already failed; a live item whose URI equals it
	 * is shown without a metadata fetch. It is volatile so a write from another thread is visible
	 * to the UI thread, and it survives recreation under the "LastBad7Html" key.
	 */
	volatile String lastBadHtml;

	// status/prefs
	private LocalBroadcastManager localBroadcastManager;
	private boolean configChanging;
	/**
	 * True when the track arrays need the playlist manager to expand them; then the list arrives
	 * by broadcast, onRestart refreshes it and onStop saves it through the manager. Saved and
	 * restored with the instance state.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, refreshList and onServiceConnected start track 0 and then clear the flag.
	 */
	private boolean autoPlayFirst;
	/**
	 * Records a refresh-animation start that was asked for while refreshMenuItem did not exist
	 * yet, so onCreateOptionsMenu can start it once the item is found.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Decides whether the refresh menu item is kept (true) or removed from the options menu.
	 */
	private boolean needRefreshAction;
	private int lastRotation = -1;
	/**
	 * True while the track-info dialog is on screen. Its OK button and cancel clear it.
	 * onSaveInstanceState stores it so the dialog's text can be refilled after recreation, and
	 * onCreate uses it to load the playlist with a zero age limit.
	 */
	boolean showingTrackInfo;
	private String statusText;
	private int toolbarColor;
	/**
	 * Label resource id looked up once through ColorNames; its name is the last fallback for share
	 * text.
	 */
	int appLabelId = -1;
	/**
	 * Colors for the control bar, recomputed by applyToolbarTheme; the repeat and shuffle
	 * indicators use inactiveColor for their off state and activeColor when on.
	 */
	private int activeColor = -536870913;
	private int inactiveColor = -536870913;
	/**
	 * Visibility phase for the blinking current-time label; each run of the blink runnable flips
	 * it.
	 */
	private boolean blinkVisible = false;

	/**
	 * Pending sound request carried across the permission dialogs: a TYPE_AUDIO_* code and a list
	 * position. -1 in either means nothing is pending. Denial, cancel and completion reset both.
	 */
	private int permissionRequestCode = -1;
	private int permissionTrackIndex = -1;
	/**
	 * Content of the track-info dialog. showTrackInfo fills these fields, onPrepareDialog reads
	 * them, and onSaveInstanceState and onCreate carry them across recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is non-null only between a request and its result,
	 * cancel or error, and it is saved so a fetch in progress is remembered after recreation.
	 */
	AudioItem trackInfoItem;
	/**
	 * Metadata task in flight; kept so onDestroy and the progress dialog's cancel can stop it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Content view of DLG_TRACK_INFO, inflated in onCreateDialog; null until that dialog is first
	 * created.
	 */
	private View trackInfoView;
	/**
	 * Track index from the "AutoPlayTrack" start extra; -1 means none. refreshList or
	 * onServiceConnected consumes it, whichever finds both the list and the service first.
	 */
	private int pendingAutoPlayTrack = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * Created on the constructing thread, the main thread for an activity, so runnables posted
	 * here run on the UI thread.
	 */
	private final Handler handler = new Handler();

	// playlist
	protected RecyclerView recyclerView;
	protected LinearLayoutManager layoutManager;
	private MenuItem refreshMenuItem;
	/**
	 * The activity's current list. It may be replaced by the manager's list on a broadcast, or by
	 * the service's own list object in onServiceConnected, so the two share one index and state.
	 */
	private Playlist playlist;

	// player service
	private SeekBar seekBar;
	/**
	 * These views are looked up lazily and cached. onStop drops trackTitleView and seekBar so they
	 * are found again on the next start.
	 */
	private TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private	ImageButton playButton;
	private	ImageButton pauseButton;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * Set in onServiceConnected. serviceBindRequested covers the gap between bindService and the
	 * connection callback, so onStart does not bind twice and onStop still unbinds.
	 */
	private AudioService audioService;
	private boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Receivers are registered in onStart and unregistered and nulled in onStop; the null checks
	 * keep each from being registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;

	// cache service
	private AudioCacheService audioCacheService;
	private boolean cacheBound;
	private CacheSyncTask cacheTask;
	private ActivePlaylistHolder pendingCacheService;

	private static final String ANALYTICS_NAME_PREFIX = "Audio";
	private static AndromoActivity.ParentActivityChecker themeChecker = new AndromoActivity.ParentActivityChecker();

	/**
	 * Lower-cases the prefix and appends a suffix, giving "audio_event".
	 */
	private static String analyticsEventName()
	{
		return ANALYTICS_NAME_PREFIX.toLowerCase() + "_event";
	}

	private static boolean enabled = true;

	/**
	 * Called on activity creation.
	 *
	 * @param savedInstanceState Bundle with persistent settings
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Views are looked up right after the superclass call, so the layout must be in place by
		// then.
		super.onCreate(savedInstanceState);

		localBroadcastManager = LocalBroadcastManager.getInstance(this);
		setToolbarTitle(R.string.Audio464644_activity_title);
		// The control bar is a ViewStub filled with music_controls. NO_ID lets the inflated root
		// keep the id from its own layout. Once inflated, the stub leaves the hierarchy, so a
		// later lookup returns null and the block is skipped.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View inflated = stub.inflate();

			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
		}

		// The play and pause fields may already be set; updatePlayPauseButtons uses the same lazy
		// lookup.
		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}

		// Every control button is optional; each one that is present sends its clicks to onClick,
		// which dispatches on the view id.
		ImageButton btnPrev = (ImageButton)findViewById(R.id.prev);

		if (btnPrev != null)
		{
			btnPrev.setOnClickListener(this);
		}

		ImageButton btnNext = (ImageButton)findViewById(R.id.next);

		if (btnNext != null)
		{
			btnNext.setOnClickListener(this);
		}

		ImageButton btnShuffle = (ImageButton)findViewById(R.id.indicator_shuffle);

		if (btnShuffle != null)
		{
			btnShuffle.setOnClickListener(this);
		}

		ImageButton btnRepeat = (ImageButton)findViewById(R.id.indicator_repeat);

		if (btnRepeat != null)
		{
			btnRepeat.setOnClickListener(this);
		}

		// initialize the playlist recycler
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		// The layout must contain R.id.recycler; this reference is used without a null check here
		// and in several handlers.
		recyclerView.setHasFixedSize(true);

		// tell list view how to render the list
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);

		if (appLabelId == -1)
		{
			appLabelId = ColorNames.getAppLabelId(this);
		}

		// was track info showing or being fetched when the activity was destroyed?
		boolean wasShowingTrackInfo = false;

		// Restores the state written by onSaveInstanceState; the keys must match those written
		// there.
		if (savedInstanceState != null)
		{
			wasShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showingTrackInfo = wasShowingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved trackInfoItem means a fetch was in progress, which counts like a showing
			// dialog for the age limit chosen below.
			wasShowingTrackInfo |= trackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Puts back the last title shown in the control bar.
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}

			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		Intent startIntent = getIntent();

		if (startIntent != null)
		{
			// Position to play once the list and the service are both ready; -1 when the extra is
			// absent.
			pendingAutoPlayTrack = startIntent.getIntExtra("AutoPlayTrack", -1);
			startIntent.getBooleanExtra("fromNotification", false);
		}

		autoPlayFirst = false;

		// If the manager is already loading or expanding, its broadcast will deliver the list.
		// Otherwise the list source is chosen now.
		if (!Audio464644_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this,
				R.array.Audio464644_track_types,
				R.array.Audio464644_track_files);

			if (playlistExpandable)
			{
				// list will be loaded by broadcaster when state changes after loading/expanding
				needRefreshAction = true;

				// 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, sent as the manager's maximum age
				// for the saved list; it drops to 0 when track info was showing or being fetched.
				long maxAgeMillis = 24 * 60 * 60 * 1000;

				if (showingTrackInfo || wasShowingTrackInfo)
				{
					maxAgeMillis = 0;
				}

				// The result comes back as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; the
				// latter makes the receiver expand the list instead.
				loadPlaylistService(maxAgeMillis);
			}
			else
			{
				// load playlist from resource array
				Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
				// Built synchronously from four parallel resource arrays under the same id string
				// that expandPlaylist uses, with the persisted shuffle and repeat modes.
				playlistExpander.id = "Audio464644/playlist_891728_417767_464644";
				Playlist.PlaylistExpander resourceExpander = playlistExpander.addTracks(this,
					R.array.Audio464644_track_files,
					R.array.Audio464644_track_titles,
					R.array.Audio464644_track_descriptions,
					R.array.Audio464644_track_types);
				resourceExpander.source = Playlist.PlaylistSource.AUTOMATIC;
				resourceExpander.shuffleMode = getShuffleMode();
				resourceExpander.repeatMode = getRepeatMode();
				resourceExpander.ownerClassName = getClass().getName();
				playlist = resourceExpander.build();
				// Creates the adapter for the new list and handles any pending auto-play.
				refreshList();
			}
		}
		else
		{
			// Only a fresh start recomputes these flags; after recreation the restored values
			// stand.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio464644_track_types,
					R.array.Audio464644_track_files);
				needRefreshAction = playlistExpandable;
			}

			// While the manager expands, the refresh spinner is wanted; if the menu does not exist
			// yet, startRefreshAnimation only records the request.
			if (Audio464644_PlaylistManager.isExpanding(this))
			{
				startRefreshAnimation();
			}
		}

		// volume rocker defaults to audio stream (instead of ringtone)
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
		// The current rotation is kept in lastRotation; it stays -1 if no display is returned.
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

		if (display != null)
		{
			lastRotation = display.getRotation();
		}

		// -1 asks applyToolbarTheme to take the text color from the toolbar theme.
		applyToolbarTheme(-1);
	}

	/**
	 * Prepare an existing dialog.
	 *
	 * @param id Dialog ID
	 * @param dialog Dialog instance
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		// The track-info dialog is refilled on every show from the trackInfo* fields, so its text
		// can change between shows.
		if (id == DLG_TRACK_INFO)
		{
			if (showingTrackInfo && (trackInfoView != null))
			{
				// set title
				TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (tv != null)
				{
					// An empty or missing title shows the track_has_no_title string instead.
					tv.setText(((trackInfoTitle != null) && (trackInfoTitle.length() > 0))?trackInfoTitle:getString(R.string.track_has_no_title));
				}

				// set artist
				View textView = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView)trackInfoView.findViewById(R.id.artist_text);

				// Each of the artist, album, year, stream and description sections has a heading,
				// a divider line and a text view. All three show when the value is non-empty and
				// are GONE otherwise, so empty sections leave no gap.
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (textView != null)
					{
						textView.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// set album
				textView = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView)trackInfoView.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (textView != null)
					{
						textView.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// set year
				textView = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView)trackInfoView.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (textView != null)
					{
						textView.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// set shoutcast data
				textView = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (textView != null)
					{
						textView.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}

				// set description
				textView = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView)trackInfoView.findViewById(R.id.description_text);

				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (textView != null)
					{
						textView.setVisibility(View.VISIBLE);
					}

					if (line != null)
					{
						line.setVisibility(View.VISIBLE);
					}

					if (tv != null)
					{
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						// The scroll is posted so it runs after the new text is laid out.
						// trackInfoScrollY is either the restored offset or 0, the value
						// showTrackInfo sets.
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null)
						{
							scrollView.post(new Runnable()
							{
								@Override
								public void run()
								{
									scrollView.scrollTo(0, trackInfoScrollY);
								}
							});
						}
					}
				}
				else
				{
					if (textView != null)
					{
						textView.setVisibility(View.GONE);
					}

					if (line != null)
					{
						line.setVisibility(View.GONE);
					}

					if (tv != null)
					{
						tv.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DLG_GETTING_TRACK_INFO)
		{
			// Preparing the progress dialog is what starts the fetch, so trackInfoItem must be set
			// before showDialog is called.
			AudioItem item = trackInfoItem;

			if (item != null)
			{
				// Live streams go to MetadataFetchTask2 with the stream URI. A URI equal to
				// lastBadHtml skips the fetch and shows the dialog at once with empty metadata.
				if (item.type.isLiveStream())
				{
					// only fetch stream metadata again if the url differs from the last bad response
					if (isNewHtml(item.uri))
					{
						trackInfoItem = item;

						Audio464644$16 listener = new Audio464644$16(this, item);
						MetadataFetchTask2 task = new MetadataFetchTask2(listener);

						// Keeping the task in infoTask lets onDestroy and the progress dialog's
						// cancel stop it.
						infoTask = task;
						task.execute(new String[]{item.uri});
					}
					else
					{
						// show the info without metadata, removing the "Getting Info" dialog
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					trackInfoItem = item;

					// fetch metadata for non-live items
					Audio464644$17 listener = new Audio464644$17(this, item);

					// Asset items are opened from the APK. A non-empty playlist folder is prefixed
					// to the name: folder "music" and uri "a.mp3" open "music/a.mp3".
					if (item.isAsset())
					{
						AssetMetadataTask assetTask = new AssetMetadataTask(listener);
						infoTask = assetTask;

						try
						{
							String filename = item.uri;
							String folder = playlist != null ? playlist.folder : null;

							if ((folder != null) && !"".equals(folder))
							{
								filename = folder + "/" + filename;
							}

							AssetManager assets = getAssets();
							assetTask.execute(new AssetFileDescriptor[]{assets.openFd(filename)});
						}
						catch (IOException ioex)
						{
							// If the asset cannot be opened, the pending state is cleared first so
							// nothing treats a fetch as running. Then Audio464644$18 is posted to
							// the handler.
							ioex.printStackTrace();
							infoTask = null;
							trackInfoItem = null;

							if (handler != null)
							{
								handler.post(new Audio464644$18(this, item));
							}
						}
					}
					else
					{
						// Items that are neither live streams nor assets are fetched by URI with
						// MetadataFetchTask.
						MetadataFetchTask task = new MetadataFetchTask(listener);
						infoTask = task;
						task.execute(new String[]{item.uri});
					}
				}
			}
			else
			{
				// With no item to fetch, Audio464644$19 is posted to the handler instead.
				if (handler != null)
				{
					handler.post(new Audio464644$19(this));
				}
			}
		}
	}

	/**
	 * Called before showing the options menu.
	 *
	 * @param menu Menu that is about to be shown
	 *
	 * @return boolean indicating whether to show the menu
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the persisted modes. Any shuffle mode other than
		// SEQUENTIAL checks the "on" entry, and any repeat mode other than ONE_TRACK or ALL_TRACKS
		// checks "off".
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);

		if (shuffleMenuItem != null)
		{
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();

			if (shuffleMenu != null)
			{
				Playlist.ShuffleMode mode = getShuffleMode();
				int id = (mode == Playlist.ShuffleMode.SEQUENTIAL)?R.id.shuffle_mode_off:R.id.shuffle_mode_on;
				shuffleMenuItem = shuffleMenu.findItem(id);

				if (shuffleMenuItem != null)
				{
					shuffleMenuItem.setChecked(true);
				}
			}
		}

		MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);

		if (repeatMenuItem != null)
		{
			SubMenu repeatMenu = repeatMenuItem.getSubMenu();

			if (repeatMenu != null)
			{
				Playlist.RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;

				switch (mode)
				{
					case ONE_TRACK:
					{
						id = R.id.repeat_mode_single;
						break;
					}

					case ALL_TRACKS:
					{
						id = R.id.repeat_mode_all;
						break;
					}

					default:
					{
						break;
					}
				}

				repeatMenuItem = repeatMenu.findItem(id);

				if (repeatMenuItem != null)
				{
					repeatMenuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Create the options menu.
	 *
	 * @param menu Menu to create
	 *
	 * @return boolean indicating whether to display the menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// When sharing is on, the share item is always shown in the toolbar with its share icon;
		// when it is off, the item is removed.
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null)
			{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				if (shareItem != null)
				{
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}

		if (needRefreshAction)
		{
			// The item is kept for startRefreshAnimation and stopRefreshAnimation. A start requested
			// before the menu existed is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);

			// Replays a start request recorded while the item did not exist.
			if (startProgressWhenReady)
			{
				startRefreshAnimation();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(inflater, menu, false);
	}

	/**
	 * Load advertisement after a delay.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdManager.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}

	/**
	 * Respond to a menu item being selected.
	 *
	 * @param item Menu item that was selected
	 *
	 * @return boolean indicating whether the selection was handled
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		boolean result = false;
		String message;

		switch (id)
		{
			// Always answers with the no_current_track toast.
			case R.id.goto_current_track:
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				result = true;
				break;
			}

			// The shuffle cases leave result false, so the item is also passed to the superclass
			// afterwards.
			case R.id.shuffle_mode_on:
			{
				message = null;
				setShuffleMode(Playlist.ShuffleMode.SHUFFLE, message);
				break;
			}

			case R.id.shuffle_mode_off:
			{
				message = null;
				setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, message);
				break;
			}

			// Repeat changes count as handled only when a playlist is loaded; otherwise the item
			// goes on to the superclass.
			case R.id.repeat_mode_off:
			{
				if (playlist != null)
				{
					message = null;
					setRepeatMode(Playlist.RepeatMode.OFF, message);
					result = true;
				}

				break;
			}

			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					message = null;
					setRepeatMode(Playlist.RepeatMode.ONE_TRACK, message);
					result = true;
				}

				break;
			}

			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					message = null;
					setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, message);
					result = true;
				}

				break;
			}

			case R.id.refresh:
			{
				// The list position is saved before the manager re-expands the list;
				// expandPlaylist also starts the refresh spinner.
				savePlaylistState();
				expandPlaylist();
				String eventName = analyticsEventName();
				String name = getActivityTitleForAnalytics();
				result = true;

				break;
			}

			case R.id.share:
			{
				// Share text prefers the service's current title and URL, then the list's current
				// item, then the app label.
				message = "";

				// Share text from a prepared service: listening_to filled with the now-playing
				// title, unless that title is empty or the no_track placeholder, then a space and
				// the URI when the current item is remote.
				if ((audioService != null) && audioService.isPrepared())
				{
					String title = audioService.getNowPlayingText();

					if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
					{
						message = getString(R.string.listening_to, title);
					}

					AudioItem currentItem = audioService.getCurrentItem();

					if ((currentItem != null) && currentItem.isRemote())
					{
						if (message.length() > 0)
						{
							message += " ";
						}

						message += currentItem.uri;
					}
				}
				else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
				{
					// buildNowPlayingText already wraps its result in listening_to, or returns ""
					// for nothing to say.
					message = buildNowPlayingText(playlist.getCurrentItem());
				}

				// Last fallback: listening_to filled with the app label's name.
				if (message.length() == 0)
				{
					message = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
				}

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_TEXT, message);

				startActivity(shareIntent);
				result = true;

				break;
			}

			case R.id.stop:
			{
				Intent intent;

				// The stop request goes to the service as an intent with its stop action; without
				// a bound service the item is still reported as handled.
				if (audioService != null)
				{
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}

				result = true;
				break;
			}

			default:
			{
				break;
			}
		}

		if (!result)
		{
			if (super.onOptionsItemSelected(item))
			{
				result = true;
			}
		}

		return result;
	}

	/**
	 * Clean up on exit.
	 */
	@Override
	protected void onDestroy()
	{
		// A running fetch is cancelled so its result is not shown for a destroyed activity.
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}

		trackInfoItem = null;
		audioService = null;
		super.onDestroy();
	}

	/**
	 * Respond to activity getting hidden.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		// Saves scroll position and playback state every time the activity leaves the foreground.
		savePlaylistState();
		configChanging = false;
	}

	/**
	 * Creates the track info and "getting track info" dialogs.
	 *
	 * @param id ID of the dialog being created
	 *
	 * @return Dialog that was created
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog result;

		switch (id)
		{
			case DLG_TRACK_INFO:
			{
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in trackInfoView for onPrepareDialog, which fills it, and for
				// onSaveInstanceState, which reads its scroll offset.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);

				result = new android.support.v7.app.AlertDialog.Builder(this)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// OK and cancel both clear showingTrackInfo, so a later recreation
							// does not bring the dialog back.
							showingTrackInfo = false;
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							showingTrackInfo = false;
						}
					})
					.create();

				break;
			}

			case DLG_GETTING_TRACK_INFO:
			{
				// Indeterminate progress shown while metadata loads; showTrackInfo removes it when
				// the result arrives.
				ProgressDialog progressDialog = new ProgressDialog(this);
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);

				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling stops the task and removes the dialog, so the next request
						// creates and prepares a fresh one. Nothing happens if no task was
						// recorded.
						if (infoTask != null)
						{
							infoTask.cancel(true);
							infoTask = null;
							trackInfoItem = null;
							removeDialog(DLG_GETTING_TRACK_INFO);
						}
					}
				});

				result = progressDialog;
				break;
			}

			default:
			{
				result = super.onCreateDialog(id);
				break;
			}
		}

		return result;
	}

	/**
	 * Called after activity stops hidden state, but before onStart().
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// depending on playlist state, call expandPlaylist() or loadPlaylistService()
		if (playlistExpandable)
		{
			// On return from the stopped state, an expandable list is refreshed according to the
			// manager's status: EXPANDED expands again, SAVED loads with a one-day age limit, and
			// any other status leaves the list as it is.
			AdManager.refresh();
			PlaylistStatus status = Audio464644_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylistService(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * Respond to activity becoming visible.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	protected void onStart()
	{
		super.onStart();

		// Player type is read again on each start so a change made elsewhere is picked up.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds only once per start; serviceBindRequested blocks a second bind before
		// onServiceConnected runs.
		if (!serviceBound && !serviceBindRequested)
		{
			serviceBindRequested = true;
			Intent playIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.START", null, this, AudioService.class);
			playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if needed. The connection callback arrives
			// later, so until then audioService may still be null.
			bindService(playIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			// Service broadcasts for state, title, position, track change and error;
			// AudioServiceReceiver ignores them unless the service is playing this list.
			IntentFilter intentFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver();

			if (audioServiceReceiver != null)
			{
				localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null)
		{
			IntentFilter intentFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver();

			if (setRingtoneReceiver != null)
			{
				localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null)
		{
			// PLAYLIST_SAVED is registered but matches no branch in PlaylistManagerReceiver, so it
			// is ignored.
			IntentFilter intentFilter = new IntentFilter("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver();

			if (playlistManagerReceiver != null)
			{
				localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Runs before the service connects, so at first it usually shows the idle state;
		// onServiceConnected refreshes again.
		refreshPlaybackUi();
	}

	/**
	 * Called when user exits activity using back button.
	 */
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	/**
	 * Save any transient data.
	 *
	 * @param savedInstanceState Bundle used to save permanent settings
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		// Present only while a fetch is pending; onCreate reads it back as "GettingTrackInfo".
		if (trackInfoItem != null)
		{
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is taken from the live dialog only while it is showing; otherwise the
		// last stored offset is saved.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null)
			{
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

	@SuppressWarnings("deprecation")
	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// Sets configChanging and then defers to the superclass for the retained object.
		configChanging = true;
		return super.onRetainCustomNonConfigurationInstance();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable list is handed to the manager for saving, unless the manager is already
		// saving or expanding.
		if (playlistExpandable)
		{
			if (!Audio464644_PlaylistManager.isSavingOrExpanding(this))
			{
				savePlaylistService();
			}
		}

		if (cacheTask != null)
		{
			cacheTask.cancel(true);
			cacheTask = null;
		}

		// Unbinding only when a bind was made or requested keeps unbindService from being called
		// for a connection never bound, which throws.
		if (serviceBound || serviceBindRequested)
		{
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null)
		{
			localBroadcastManager.unregisterReceiver(playlistManagerReceiver);

			playlistManagerReceiver = null;
		}

		// Drops the cached views so the next start looks them up again, and stops any refresh
		// spinner.
		trackTitleView = null;
		seekBar = null;
		stopRefreshAnimation();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, int position)
	{
		// The menu group id names the action: 6 track info, 1 ringtone, 2 notification, 3 alarm, 4
		// share. The item id carries the row position so onContextItemSelected can recover it.
		// Ringtone appears only on devices with telephony.
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);

			if (item != null)
			{
				menu.setHeaderTitle(item.title);
				menu.add(6, position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled)
			{
				menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled)
			{
				menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled)
			{
				menu.add(4, position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Handle an item being selected from a context menu.
	 *
	 * @param item Selected context menu item
	 *
	 * @return boolean indicating whether the selection was handled
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		boolean result = true;
		// Item id is the row position set in onCreateContextMenu; the group id picks the action.
		int position = item.getItemId();

		if (position != -1)
		{
			String message;

			switch (item.getGroupId())
			{
				// Sound actions first need permission to write system settings. If it is missing,
				// the request is recorded and the system screen is offered; onActivityResult
				// resumes from there.
				case 1:
				{
					if (ringtoneEnabled)
					{
						if (canWriteSettings())
						{
							ensureStorageThenSetSound(TYPE_AUDIO_RINGTONE, position);
						}
						else
						{
							requestWriteSettingsPermission(TYPE_AUDIO_RINGTONE, position);
						}
					}

					break;
				}

				case 2:
				{
					if (notificationSoundEnabled)
					{
						if (canWriteSettings())
						{
							ensureStorageThenSetSound(TYPE_AUDIO_NOTIFICATION_SOUND, position);
						}
						else
						{
							requestWriteSettingsPermission(TYPE_AUDIO_NOTIFICATION_SOUND, position);
						}
					}

					break;
				}

				case 3:
				{
					if (alarmSoundEnabled)
					{
						if (canWriteSettings())
						{
							ensureStorageThenSetSound(TYPE_AUDIO_ALARM_SOUND, position);
						}
						else
						{
							requestWriteSettingsPermission(TYPE_AUDIO_ALARM_SOUND, position);
						}
					}

					break;
				}

				// Shares the selected row using the same text rules as the toolbar share, or shows
				// a toast naming why nothing could be shared.
				case 4:
				{
					if (shareEnabled)
					{
						int messageId = 0;
						Intent shareIntent = null;

						if (playlist != null)
						{
							AudioItem selectedItem = playlist.getItem(position);

							if (selectedItem != null)
							{
								message = buildNowPlayingText(selectedItem);

								if (message.length() == 0)
								{
									message = getString(R.string.listening_to, ColorNames.getName(this, appLabelId));
								}

								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, message);
							}
							else
							{
								messageId = R.string.error_could_not_get_selected_item;
							}
						}
						else
						{
							messageId = R.string.error_no_playlist;
						}

						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
						else if (messageId != 0)
						{
							Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
						}
					}

					break;
				}

				case 6:
				{
					if (this.playlist != null)
					{
						AudioItem selectedItem = this.playlist.getItem(position);

						if (selectedItem != null)
						{
							selectedItem.type.isLiveStream();

							// show "getting info" dialog on-screen
							trackInfoItem = selectedItem;
							// trackInfoItem is set first because preparing DLG_GETTING_TRACK_INFO
							// reads it to start the fetch.
							showDialog(DLG_GETTING_TRACK_INFO);
						}
					}

					break;
				}

				// Download-then-play for cacheable, non-live items. A PLAY intent for the service
				// is wrapped in a PendingIntent that the cache service fires after the download.
				case 11:
				{
					if (playlist != null)
					{
						// download the specified item, then play it
						AudioItem selectedItem = playlist.getItem(position);

						if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.type.isLiveStream())
						{
							// Each PendingIntent gets its own request code from IdGenerator, so
							// the platform does not merge it with an earlier one built from an
							// equal intent.
							int requestCode = IdGenerator.next();
							Playlist mediaList = playlist;
							String title = selectedItem.title;

							// generate intent to start playing downloaded file
							Intent playIntent = new Intent("com.example.lagunatalterbaru2018dan2019.audio.action.PLAY",
								null, this, AudioService.class);
							playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", position);
							playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);

							if (mediaList != null)
							{
								playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_ID", mediaList.id);
							}

							playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_MANAGER_PREFIX", Audio464644_PlaylistManager.getPrefsName());

							if ((title != null) && !title.isEmpty())
							{
								playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TITLE", title);
							}

							// The play intent also carries a PendingIntent that makes the manager
							// load the saved playlist file, together with the manager's prefs name
							// and the list id.
							Intent intent = Audio464644_PlaylistManager
								.createLoadIntent(this, "Audio464644_playlist.json");
							PendingIntent pendingIntent = PendingIntent.getService(this,
								IdGenerator.next(), intent, 0);

							playIntent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYLIST_LOAD_INTENT", pendingIntent);

							PendingIntent playPendingIntent = PendingIntent.getService(this,
								requestCode, playIntent, 0);

							if (playPendingIntent != null)
							{
								// Without a bound cache service, the download is requested by a
								// DOWNLOAD intent with the autoplay extras; otherwise the service
								// method is called directly.
								if (audioCacheService == null)
								{
									intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", selectedItem.uri);
									intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", true);
									intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY_INTENT", playPendingIntent);
									startService(intent);
								}
								else
								{
									audioCacheService.downloadFile(selectedItem.uri, false, true, playPendingIntent);
								}

								String eventName = analyticsEventName();
								String name = getActivityTitleForAnalytics();
							}
							else
							{
								Toast.makeText(this, R.string.error_unable_to_start_audio_service,
									Toast.LENGTH_LONG).show();
							}
						}
					}

					break;
				}

				// Queues a download without autoplay, by intent or by direct call, following the
				// same binding rule.
				case 12:
				{
					if (playlist != null)
					{
						// start downloading the specified item...
						AudioItem selectedItem = playlist.getItem(position);

						if ((selectedItem != null) && selectedItem.isCacheable() && !selectedItem.type.isLiveStream())
						{
							if (audioCacheService == null)
							{
								Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", selectedItem.uri);
								intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.AUTOPLAY", false);
								startService(intent);
							}
							else
							{
								audioCacheService.queueDownload(selectedItem.uri);
							}
						}
					}

					break;
				}

				case 13:
				{
					// Cancelling a download needs the bound cache service; the action does nothing
					// otherwise.
					if ((playlist != null) && (audioCacheService != null))
					{
						AudioItem selectedItem = playlist.getItem(position);

						if (selectedItem != null)
						{
							// cancel the download
							audioCacheService.cancelDownload(selectedItem.uri);
						}
					}

					break;
				}

				case 14:
				case 15:
				{
					// play the specified item without waiting
					playTrack(position);

					String eventName = analyticsEventName();
					String name = getActivityTitleForAnalytics();
					break;
				}

				// Pause and stop act only when the row is the service's current track in this same
				// list; the retry count and auto-resume are reset before the action is sent.
				case 16:
				{
					boolean sameList = (audioService != null) && (playlist != null) && playlist
						.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentItem = sameList && playlist.isCurrentIndex(position);

					// is handled item currently playing?
					if (isCurrentItem)
					{
						Intent intent;
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getPauseAction(), null, this, audioService
							.getClass());
						startService(intent);
					}

					break;
				}

				case 17:
				{
					boolean sameList = (audioService != null) && (playlist != null) && playlist
						.isSamePlaylist(audioService.getPlaylist());
					boolean isCurrentItem = sameList && playlist.isCurrentIndex(position);

					// is handled item currently playing?
					if (isCurrentItem)
					{
						Intent intent;
						audioService.retryCount = 0;
						audioService.setAutoResume(false);
						intent = new Intent(audioService.getStopAction(), null, this, audioService
							.getClass());
						startService(intent);
					}

					break;
				}

				case 18:
				{
					// Resets a row's listening progress. For the service's current track it also
					// seeks to 0. The stored progress is cleared only when the cache service is
					// bound, and the rows are redrawn whenever something changed.
					boolean needRefresh = false;

					if ((audioService != null) && (playlist != null))
					{
						boolean sameList = playlist
							.isSamePlaylist(audioService.getPlaylist());

						// is handled item currently loaded?
						if (sameList && playlist.isCurrentIndex(position))
						{
							// reset this item's progress
							audioService.retryCount = 0;
							audioService.setAutoResume(false);
							audioService.seekTo(0);

							if (audioCacheService != null)
							{
								// clear progress
								String uri = playlist.getUri(position);
								audioCacheService.setProgress2(uri, 0);
							}

							needRefresh = true;
						}
						else if (audioCacheService != null)
						{
							// clear progress
							String uri = playlist.getUri(position);
							audioCacheService.setProgress2(uri, 0);
							needRefresh = true;
						}
					}

					if (needRefresh)
					{
						// update view
						RecyclerView.Adapter adapter = recyclerView.getAdapter();

						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}

					break;
				}

				// Deletes the row's cached file, by intent or by direct call depending on the
				// cache binding.
				case 19:
				{
					if (playlist != null)
					{
						// delete the specified item
						AudioItem selectedItem = playlist.getItem(position);

						if (selectedItem != null)
						{
							if (audioCacheService == null)
							{
								Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.AudioCache.action.DELETE",
									null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.FROM_URI", selectedItem.uri);
								startService(intent);
							}
							else
							{
								audioCacheService.deleteCache(selectedItem.uri);
							}
						}
					}

					break;
				}

				// Other groups, and a position of -1, go to the superclass.
				default:
				{
					result = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else
		{
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	/**
	 * Handle click event for a control button.
	 *
	 * @param view Control button that was clicked
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public void onClick(View view)
	{
		Intent intent;

		if (view != null)
		{
			int id = view.getId();

			if (id == R.id.play)
			{
				// Play hands this activity's list to the service and starts at the list's current
				// index, or at 0 when no list exists.
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					int startIndex = 0;

					if (playlist != null)
					{
						startIndex = playlist.getCurrentIndex();
					}

					intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", startIndex);
					intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
					startService(intent);
					String eventName = analyticsEventName();
					String name = getActivityTitleForAnalytics();
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					intent = new Intent(audioService
						.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is playing this list, prev and next go to the service.
				// Otherwise only the list's current index moves and the rows are redrawn; nothing
				// starts playing.
				if (isPlayingCurrentPlaylist())
				{
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService
						.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingCurrentPlaylist())
				{
					intent = new Intent(audioService.getNextAction(), null, this, audioService
						.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(Playlist.AdvanceReason.MANUAL);
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle)
			{
				// Toggles between SEQUENTIAL and SHUFFLE, with a toast naming the new mode.
				if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
				{
					setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat)
			{
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
				Playlist.RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode)
				{
					case OFF:
					{
						setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
						break;
					}

					case ONE_TRACK:
					{
						setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
						break;
					}

					case ALL_TRACKS:
					{
						setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					}

					default:
					{
						break;
					}
				}
			}
		}
	}

	@Override
	public void onItemClick(int position)
	{
		// Negative positions, such as RecyclerView.NO_POSITION, are ignored.
		if (position >= 0)
		{
			playTrack(position);

			String eventName = analyticsEventName();
			String name = getActivityTitleForAnalytics();
		}
	}

	/**
	 * Gets activity title used for analytics.
	 *
	 * @return activity title
	 */
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Audio464644_activity_title);
	}

	/**
	 * Gets type of activity that is shared for analytics.
	 *
	 * @return activity type
	 */
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return ANALYTICS_NAME_PREFIX;
	}

	/**
	 * Whether to handle the custom window color.
	 *
	 * @return boolean indicating whether to handle the custom window color
	 */
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Gets class names of parent activities (if any) for Up button.
	 *
	 * @return array of class names of parent activities
	 */
	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Whether current activity is a detail activity.
	 *
	 * @return boolean indicating whether current activity is a detail activity
	 */
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Determines if any parent activities are reachable by Up button.
	 *
	 * @return boolean indicating whether parent activities are reachable
	 */
	@Override
	protected boolean isParentReachable()
	{
		// Checked against the "material" theme name by the shared static checker.
		return themeChecker.isReachable(this, "material");
	}

	/**
	 * Determines if the toolbar should be enabled for activity.
	 *
	 * @return boolean indicating whether the toolbar is enabled
	 */
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Respond to a completed activity action.
	 * @param requestCode value passed in call to startActivityForResult()
	 * @param resultCode value Activity.RESULT_OK if successful
	 * @param data intent used to launch the action
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_WRITE_SETTINGS:
			{
				// The system screen returns no useful result code, so the permission is checked
				// again. If it is granted, the recorded request continues to the storage check; if
				// not, it is dropped.
				if (canWriteSettings())
				{
					if ((permissionRequestCode != -1) && (permissionTrackIndex != -1))
					{
						ensureStorageThenSetSound(permissionRequestCode, permissionTrackIndex);
					}
				}
				else
				{
					permissionRequestCode = -1;
					permissionTrackIndex = -1;
				}

				break;
			}
		}

		// The superclass sees every result, this one included.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.audio_main);
	}

	/**
	 * Called when a button toolbar gets new colors.
	 *
	 * @param toolbarColor     primary color for toolbar
	 * @param toolbarTextColor primary text color for toolbar
	 */
	@Override
	protected void onToolbarSwatchReady(int toolbarColor, int toolbarTextColor)
	{
		// -1 means no toolbar color was found; the control-bar background is recolored only for a
		// real color, while the text color is always passed on.
		if (toolbarColor != -1)
		{
			this.toolbarColor = toolbarColor;

			LinearLayout layoutToolbar = (LinearLayout)findViewById(
				R.id.music_controls);

			if (layoutToolbar != null)
			{
				layoutToolbar.setBackgroundColor(this.toolbarColor);
			}
		}

		applyToolbarTheme(toolbarTextColor);
	}

	private boolean canWriteSettings()
	{
		boolean result;

		// From API 23 writing system settings needs a runtime grant checked with
		// Settings.System.canWrite; below that it is treated as allowed.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
		{
			result = Settings.System.canWrite(this);
		}
		else
		{
			result = true;
		}

		return result;
	}

	/**
	 * Whether the device can use a ringtone (has a phone, or its type is unknown).
	 */
	private boolean hasTelephony()
	{
		boolean result = true;
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		if (telephonyManager != null)
		{
			// With no telephony service at all the result stays true; only PHONE_TYPE_NONE reports
			// false.
			result = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}

		return result;
	}

	/**
	 * Formats "title (album, artist, year) url", leaving out empty parts: title "Song", artist
	 * "Band" and url "u" give "Song (Band) u". Without a title only the URL is used. A non-empty
	 * result is wrapped in listening_to.
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlaying = "";

		if (item != null)
		{
			if (item.title != null && item.title.length() > 0)
			{
				nowPlaying = item.title;
				boolean haveAlbum = (item.album != null) && (item.album.length() > 0);
				boolean haveArtist = (item.artist != null) && (item.artist.length() > 0);
				boolean haveYear = (item.year != null) && (item.year.length() > 0);

				// Album, artist and year join with ", " inside parentheses: album "A" and year
				// "1999" with no artist give "Song (A, 1999)".
				if (haveAlbum || haveArtist || haveYear)
				{
					nowPlaying += " (";

					if (haveAlbum)
					{
						nowPlaying += item.album;

						if (haveArtist)
						{
							nowPlaying += ", " + item.artist;
						}

						if (haveYear)
						{
							nowPlaying += ", " + item.year;
						}
					}
					else
					{
						if (haveArtist)
						{
							nowPlaying += item.artist;

							if (haveYear)
							{
								nowPlaying += ", " + item.year;
							}
						}
						else if (haveYear)
						{
							nowPlaying += item.year;
						}
					}

					nowPlaying += ")";
				}

				// Remote items append their URI after a space; local ones do not.
				if (item.isRemote())
				{
					if (nowPlaying.length() > 0)
					{
						nowPlaying += " ";
					}

					nowPlaying += item.uri;
				}
			}
			else
			{
				// show URL from item
				if ((item.uri != null) && (item.uri.length() > 0))
				{
					nowPlaying = item.uri;
				}
			}
		}

		// An empty result is returned as "" so callers can test its length and pick a fallback.
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : nowPlaying;
	}

	/**
	 * Stops the time blinking and makes the current time visible.
	 */
	private void resetBlink()
	{
		// Both the blinker and the label must exist; the label is forced visible so a stop in its
		// hidden phase does not leave it blank.
		if ((blinkHandler != null) && (currentTimeView != null))
		{
			blinkHandler.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts blinking the current time (while paused).
	 */
	private void startBlink()
	{
		if (blinkHandler != null)
		{
			blinkHandler.start();
		}
	}

	/**
	 * Shows a toast with a specified message.
	 *
	 * Note: Re-using the last toast prevents previous toasts from "stacking up."
	 *
	 * @param text Text to show in toast
	 */
	private void showToast(String text)
	{
		if ((text != null) && (text.length() > 0))
		{
			// re-use any previous toast to avoid stacking toasts
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}

	private void requestWriteSettingsPermission(int requestCode, int index)
	{
		// The request is recorded before the dialog so onActivityResult can finish it after the
		// user returns from settings.
		permissionRequestCode = requestCode;
		permissionTrackIndex = index;

		showConfirmDialog(getString(R.string.write_settings_permission_request),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					switch (which)
					{
						case DialogInterface.BUTTON_POSITIVE:
						{
							// Opens the system write-settings page for this package; its result
							// arrives under REQUEST_WRITE_SETTINGS.
							Intent settings = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
							settings.setData(Uri.parse("package:" + getPackageName()));
							startActivityForResult(settings, REQUEST_WRITE_SETTINGS);
							break;
						}

						// Any other answer, or cancelling the dialog, forgets the pending request.
						case DialogInterface.BUTTON_NEGATIVE:
						{
							permissionRequestCode = -1;
							permissionTrackIndex = -1;
							break;
						}

						default:
						{
							permissionRequestCode = -1;
							permissionTrackIndex = -1;
							break;
						}
					}
				}
			}, new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				permissionRequestCode = -1;
				permissionTrackIndex = -1;
			}
		});
	}

	private void ensureStorageThenSetSound(int requestCode, int index)
	{
		// Recorded again here because this method is also entered from onActivityResult.
		permissionRequestCode = requestCode;
		permissionTrackIndex = index;

		// Already granted: the sound is set at once and the pending request is cleared.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			switch (requestCode)
			{
				case TYPE_AUDIO_RINGTONE:
				{
					setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
					break;
				}

				case TYPE_AUDIO_NOTIFICATION_SOUND:
				{
					setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
					break;
				}

				case TYPE_AUDIO_ALARM_SOUND:
				{
					setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
					break;
				}
			}

			permissionRequestCode = -1;
			permissionTrackIndex = -1;
		}
		else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			// The platform asks for an explanation first; OK then requests the permission using
			// the TYPE_AUDIO_* code as request code.
			showConfirmDialog(getString(R.string.file_save_permission_request),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
							{
								ActivityCompat.requestPermissions(Audio464644.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
							}

							case DialogInterface.BUTTON_NEGATIVE:
							{
								permissionRequestCode = -1;
								permissionTrackIndex = -1;
								break;
							}

							default:
							{
								permissionRequestCode = -1;
								permissionTrackIndex = -1;
								break;
							}
						}
					}
				}, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					permissionRequestCode = -1;
					permissionTrackIndex = -1;
				}
			});
		}
		else
		{
			// No explanation needed: asks directly, with the TYPE_AUDIO_* code so
			// onRequestPermissionsResult can map the answer back.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
		}
	}

	private void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, final DialogInterface.OnCancelListener onCancelListener)
	{
		// Both buttons share one listener, which tells them apart by the which argument.
		new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, onClickListener)
				.setNegativeButton(android.R.string.cancel, onClickListener)
				.setOnCancelListener(onCancelListener)
				.create()
				.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch (requestCode)
		{
			case TYPE_AUDIO_RINGTONE:
			{
				// Only a first grant result of PERMISSION_GRANTED sets the sound; an empty array,
				// which comes from an interrupted request, does nothing. The index comes from the
				// recorded permissionTrackIndex.
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_RINGTONE);
				}

				break;
			}

			case TYPE_AUDIO_NOTIFICATION_SOUND:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}

				break;
			}

			case TYPE_AUDIO_ALARM_SOUND:
			{
				if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				{
					setTrackAsSound(permissionTrackIndex, RingtoneManager.TYPE_ALARM);
				}

				break;
			}

			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}

		// The pending request is cleared after every result, whatever its code.
		permissionRequestCode = -1;
		permissionTrackIndex = -1;
	}

	private TextView getSharedCurrentTimeView()
	{
		TextView tv = currentTimeView;

		if (tv == null)
		{
			tv = (TextView)findViewById(R.id.time_current);
			currentTimeView = tv;
		}

		return tv;
	}

	private void setCurrentTimeText(String text)
	{
		TextView tv = getSharedCurrentTimeView();

		if (tv != null)
		{
			tv.setText(text);
		}
	}

	private void applyToolbarTheme(int color)
	{
		// With -1 the active color is the text color of the toolbar_theme attribute. If that
		// attribute is missing, activeColor keeps its previous value.
		if (color == -1)
		{
			int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

			if (themeId != 0)
			{
				color = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeId));
				activeColor = color;
			}
		}
		else
		{
			activeColor = color;
		}

		// The inactive color starts equal to the active one and is replaced by the theme's
		// inactive shade when the theme attribute resolves.
		inactiveColor = activeColor;
		int themeId = ThemeUtils.resolveResourceId(this, R.attr.toolbar_theme);

		if (themeId != 0)
		{
			inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeId), activeColor);
		}

		ImageView buttonPlay = (ImageView)findViewById(R.id.play);

		if (buttonPlay != null)
		{
			buttonPlay.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView buttonPause = (ImageView)findViewById(R.id.pause);

		if (buttonPause != null)
		{
			buttonPause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		TextView textView = (TextView)findViewById(R.id.track_title);

		if (textView != null)
		{
			textView.setTextColor(activeColor);
		}

		textView = (TextView)findViewById(R.id.time_current);

		if (textView != null)
		{
			textView.setTextColor(activeColor);
		}

		ImageView buttonPrev = (ImageView)findViewById(R.id.prev);

		if (buttonPrev != null)
		{
			buttonPrev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView buttonNext = (ImageView)findViewById(R.id.next);

		if (buttonNext != null)
		{
			buttonNext.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView buttonShuffle = (ImageView)findViewById(R.id.indicator_shuffle);

		if (buttonShuffle != null)
		{
			// Shuffle and repeat start in the inactive color; updateIndicators later tints them
			// active according to their modes.
			buttonShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		ImageView buttonRepeat = (ImageView)findViewById(R.id.indicator_repeat);

		if (buttonRepeat != null)
		{
			buttonRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
		}

		textView = (TextView)findViewById(R.id.time_total);

		if (textView != null)
		{
			textView.setTextColor(activeColor);
		}
	}

	private void startRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			// Expanding the refresh item's action view shows the progress indicator and clears any
			// deferred start.
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			startProgressWhenReady = false;
		}
		else
		{
			// No menu item yet, so the start is deferred until onCreateOptionsMenu finds one.
			startProgressWhenReady = true;
		}
	}

	private void stopRefreshAnimation()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// Clearing the deferred flag also cancels a start that was requested before the menu
		// existed.
		startProgressWhenReady = false;
	}

	private String getSoundTypeName(int type)
	{
		String result;

		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
			{
				result = getString(R.string.ringtone);
				break;
			}

			case RingtoneManager.TYPE_NOTIFICATION:
			{
				result = getString(R.string.notification_sound);
				break;
			}

			case RingtoneManager.TYPE_ALARM:
			{
				result = getString(R.string.alarm_sound);
				break;
			}

			default:
			{
				// Only the three RingtoneManager types have names; any other value throws
				// IllegalArgumentException.
				throw new IllegalArgumentException("Invalid type: " + type);
			}
		}

		return result;
	}

	private boolean isPlayingCurrentPlaylist()
	{
		boolean result = false;

		// False when the service is unbound or no list is loaded; otherwise
		// Playlist.isSamePlaylist decides.
		if ((audioService != null) && (playlist != null))
		{
			result = playlist.isSamePlaylist(audioService.getPlaylist());
		}

		return result;
	}

	/**
	 * Shows the pause button while this playlist is playing, otherwise the play button.
	 *
	 * @param playing whether the service is playing
	 */
	private void updatePlayPauseButtons(boolean playing)
	{
		// Exactly one of the two buttons is visible; pause shows only while the service is playing
		// this list.
		boolean showPause = playing && isPlayingCurrentPlaylist();

		if (playButton == null)
		{
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null)
		{
			playButton.setVisibility(showPause?View.GONE:View.VISIBLE);
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null)
		{
			pauseButton.setVisibility(showPause?View.VISIBLE:View.GONE);
		}
	}

	private void refreshPlaybackUi()
	{
		// Looked up again on every call because onStop drops the reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			// The seek bar is live only when the service is bound and playing this list; otherwise
			// the whole bar is reset to the idle state further down.
			if ((audioService != null) && isPlayingCurrentPlaylist())
			{
				seekBar.setEnabled(true);

				if (audioService.isPrepared())
				{
					// The bar's maximum is the track duration, in the same units as getPosition,
					// so progress and position can be used directly.
					seekBar.setMax(audioService.getDuration());

					// The title comes from the service only when none is shown or it is the
					// no_track placeholder; a title set by a broadcast is kept.
					if ((trackTitleView == null) || (statusText == null)
						|| statusText.equals(getString(R.string.no_track)))
					{
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();

					// -1 means the position is unknown, so the bar and the label show 0:00.
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					int totalTime = audioService.getDuration();

					if (totalTime != -1)
					{
						setTotalTimeText(TimeFormatter.format(totalTime));
					}
					else
					{
						setTotalTimeText("0:00");
					}

					// While playing, progressUpdater runs after one second and then posts itself
					// again for as long as playback continues.
					if (audioService.isPlaying())
					{
						// start progress indication
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
				{
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
					{
						// Only user drags seek, and only for this list; the time label follows the
						// thumb either way.
						if (fromUser)
						{
							if (audioService != null)
							{
								if (isPlayingCurrentPlaylist())
								{
									audioService.seekTo(progress);
								}

								// might not be currently playing, but update the progress/time anyway
								setCurrentTimeText(TimeFormatter.format(progress));
							}
						}
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar)
					{
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar)
					{
					}
				});
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				// Idle state: disabled bar, play button shown, zero times, no_track title,
				// blinking stopped and rows redrawn.
				seekBar.setEnabled(false);
				seekBar.setProgress(0);
				updatePlayPauseButtons(false);
				setCurrentTimeText("0:00");
				setTotalTimeText("0:00");
				setTrackTitle(getString(R.string.no_track));
				resetBlink();
				RecyclerView.Adapter adapter = recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void refreshList()
	{
		if (recyclerView != null)
		{
			// The adapter is created once with this activity as both listeners; later calls only
			// swap in the current list.
			if (recyclerView.getAdapter() == null)
			{
				recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audio464644));
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// set to prior item index
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				// Scrolls back to the first fully visible row saved by savePlaylistState in the
				// activity's own preferences; 0 if none was saved.
				int listIndex = prefs.getInt("listIndex", 0);

				if (layoutManager != null)
				{
					layoutManager.scrollToPosition(listIndex);
				}
			}

			// Auto-play needs both the list and the bound service. The requested track plays only
			// when the service is stopped, or is paused on another list, so current playback is
			// not interrupted.
			if ((playlist != null) && (audioService != null))
			{
				// respond to earlier request to auto-play specific track?
				if (pendingAutoPlayTrack >= 0)
				{
					boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());

					// A requested track plays only when the service is stopped, or is paused on
					// another list.
					if (audioService.isStopped() || (
						audioService.isPaused() && !sameList))
					{
						playTrack(pendingAutoPlayTrack);
					}

					// The request is used up even when it was not played.
					pendingAutoPlayTrack = -1;
				}
				else if (autoPlayFirst)
				{
					boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());

					if (audioService.isStopped() || (
						audioService.isPaused() && !sameList))
					{
						playTrack(0);
					}
				}
				else
				{
					return;
				}

				autoPlayFirst = false;
			}
		}
	}

	private void setTotalTimeText(String text)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView)findViewById(R.id.time_total);
		}

		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}

	/**
	 * Save the list position and playback state of the playlist.
	 */
	private void savePlaylistState()
	{
		if (layoutManager != null)
		{
			// NO_POSITION, for example with an empty list, is stored as 0.
			int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

			if (listIndex == RecyclerView.NO_POSITION)
			{
				listIndex = 0;
			}

			SharedPreferences prefs = getPreferences(MODE_PRIVATE);

			if (prefs != null)
			{
				SharedPreferences.Editor editor = prefs.edit();

				if (editor != null)
				{
					editor.putInt("listIndex", listIndex);

					if (playlist != null)
					{
						// The player state name and current index are saved with the row position.
						editor.putString("playerState", playlist.playerState.name());
						editor.putInt("currentTrack", playlist.getCurrentIndex());
					}

					// commit writes synchronously, so the values are on disk before the activity
					// goes further into the background.
					editor.commit();
				}
			}
		}
	}

	private void savePlaylistService()
	{
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.SAVE", null, this, Audio464644_PlaylistManager.class);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464644_playlist.json");
		// The list travels to the manager through its static holder, which must be set before the
		// SAVE intent starts the service.
		Audio464644_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	private void loadPlaylistService(long milliseconds)
	{
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.LOAD", null, this, Audio464644_PlaylistManager.class);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464644_playlist.json");
		// The manager uses this age limit to decide whether the saved file is still usable.
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", milliseconds);
		startService(intent);
	}

	private void expandPlaylist()
	{
		Intent intent = new Intent("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio464644_PlaylistManager.class);
		// The manager is seeded with an empty list carrying the id, source, modes and owner, plus
		// the four resource array ids to expand from. It saves after expanding and answers with
		// PLAYLIST_EXPANDED or an ERROR broadcast, either of which stops the spinner.
		Playlist.PlaylistExpander playlistExpander = new Playlist.PlaylistExpander(this);
		playlistExpander.id = "Audio464644/playlist_891728_417767_464644";
		playlistExpander.source = Playlist.PlaylistSource.AUTOMATIC;
		playlistExpander.shuffleMode = getShuffleMode();
		playlistExpander.repeatMode = getRepeatMode();
		playlistExpander.ownerClassName = getClass().getName();
		Audio464644_PlaylistManager.setCurrentPlaylist(playlistExpander.build());
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", R.array.Audio464644_track_files);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio464644_track_titles);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio464644_track_descriptions);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio464644_track_types);
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", "Audio464644_playlist.json");
		intent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
		startService(intent);
		startRefreshAnimation();
	}

	private void setTrackTitle(String value)
	{
		// statusText remembers the title so it survives recreation and can be compared with the
		// no_track placeholder elsewhere.
		statusText = value;
		TextView tv = getTrackTitleView();

		if (tv != null)
		{
			tv.setText(value);
		}
	}

	private TextView getTrackTitleView()
	{
		TextView tv = trackTitleView;

		if (tv == null)
		{
			tv = (TextView)findViewById(R.id.track_title);
			trackTitleView = tv;
		}

		return tv;
	}

	private void playTrack(int position)
	{
		if (playlist != null)
		{
			// The list's current index moves even when nothing ends up playing.
			playlist.setCurrentIndex(position);
		}

		PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
		// Playback starts only when the adapter has an item at that position and the service is
		// bound.
		AudioItem selectedItem = (adapter != null)?adapter.getItem(position):null;

		if ((selectedItem != null) && (audioService != null))
		{
			audioService.setPlaylist(playlist);
			audioService.retryCount = 0;
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.example.lagunatalterbaru2018dan2019.extra.TRACK_INDEX", position);
			startService(intent);
			// Drops the cached title view so the next update looks it up again.
			trackTitleView = null;

			// If the binding was lost, binding again with the play intent brings the connection
			// back, and onServiceConnected refreshes the UI; otherwise the UI is refreshed now.
			if (!serviceBound)
			{
				serviceBindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				refreshPlaybackUi();
			}
		}
	}

	@SuppressWarnings("SameParameterValue")
	private void setTrackAsSound(int position, int type)
	{
		int messageId = 0;
		// Setting a sound needs mounted external storage; otherwise a toast names the sound type
		// that could not be set.
		String state = Environment.getExternalStorageState();
		boolean externalStorageMounted = Environment.MEDIA_MOUNTED.equals(state);

		if (externalStorageMounted)
		{
			if (playlist != null)
			{
				AudioItem selectedItem = playlist.isValidIndex(position)?playlist.getItem(position):null;

				if (selectedItem != null)
				{
					// Live streams cannot become sounds, and a ringtone needs telephony. Any other
					// item goes to SetRingtoneService with the item, the playlist folder and the
					// RingtoneManager type.
					if (selectedItem.type.isLiveStream())
					{
						String soundType = getSoundTypeName(type);
						messageId = R.string.unable_to_set_live_stream;
						Toast.makeText(this, getString(messageId, soundType),
							Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE))
					{
						messageId = R.string.unable_to_set_ringtone_on_wifi;
						Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
						intent.putExtra("com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				}
				else
				{
					messageId = R.string.error_could_not_get_selected_item;
					Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				messageId = R.string.error_no_playlist;
				Toast.makeText(this, messageId, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			String soundType = getSoundTypeName(type);
			messageId = R.string.unable_to_set_no_external_storage;
			Toast.makeText(this, getString(messageId, soundType),
				Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Gets shuffle mode.
	 *
	 * @return shuffle mode
	 */
	private Playlist.ShuffleMode getShuffleMode()
	{
		Playlist.ShuffleMode shuffleMode = null;
		SharedPreferences prefs = getPrefs();

		if (prefs != null)
		{
			// get and apply persistent preferences
			String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
			// Reads "PLAYLIST_MODE", defaulting to SEQUENTIAL; valueOf throws
			// IllegalArgumentException on a stored name the enum does not have.
			shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
		}

		// Fallback order when no mode was read: the list's mode, then the service's, then
		// SEQUENTIAL.
		if (shuffleMode == null)
		{
			// ensure that the shuffle mode is set
			if (playlist != null)
			{
				shuffleMode = playlist.shuffleMode;
			}
			else if (audioService != null)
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

	/**
	 * Gets repeat mode.
	 *
	 * @return repeat mode
	 */
	private Playlist.RepeatMode getRepeatMode()
	{
		Playlist.RepeatMode repeatMode = null;
		SharedPreferences prefs = getPrefs();

		if (prefs != null)
		{
			// get and apply persistent preferences
			String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
			// Reads "REPEAT_MODE", defaulting to OFF, with the same fallback order as
			// getShuffleMode ending at OFF.
			repeatMode = Playlist.RepeatMode.valueOf(modeName);
		}

		if (repeatMode == null)
		{
			// ensure that the repeat mode is set
			if (playlist != null)
			{
				repeatMode = playlist.repeatMode;
			}
			else if (audioService != null)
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

	/**
	 * Gets shared preferences to use with this activity.
	 *
	 * @return shared preferences instance
	 */
	private SharedPreferences getPrefs()
	{
		// A named preferences file for the modes, separate from the activity-private preferences
		// that hold list position and player state.
		return getSharedPreferences("com.example.lagunatalterbaru2018dan2019.AudioActivity",
			Context.MODE_PRIVATE);
	}

	/**
	 * Sets repeat mode.
	 *
	 * @param mode repeat mode
	 * @param message toast message, or null to omit it
	 */
	private void setRepeatMode(Playlist.RepeatMode mode, String message)
	{
		// Applies the mode to the service, the activity's list and the indicator, then persists
		// it; the toast appears only for a non-empty message.
		if (audioService != null)
		{
			audioService.setRepeatMode(mode);
		}

		if (playlist != null)
		{
			playlist.repeatMode = mode;
		}

		updateRepeatIndicator(mode);

		SharedPreferences prefs = getPrefs();

		if (prefs != null)
		{
			// save persistent preferences
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Updates repeat indicator in UI.
	 *
	 * @param mode repeat mode
	 */
	private void updateRepeatIndicator(Playlist.RepeatMode mode)
	{
		ImageView repeatImageView = (ImageView)findViewById(R.id.indicator_repeat);

		if (repeatImageView != null)
		{
			int color;

			// OFF shows the plain icon in inactiveColor, ONE_TRACK the repeat-one icon, and
			// ALL_TRACKS the plain icon; the last two end with the activeColor filter applied
			// after the switch.
			switch (mode)
			{
				case OFF:
				{
					repeatImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					color = inactiveColor;
					break;
				}

				case ONE_TRACK:
				{
					repeatImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_one_black_24dp));
					color = activeColor;
					break;
				}

				case ALL_TRACKS:
				{
					repeatImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatImageView.setColorFilter(ThemeUtils
						.resolveColor(this, R.attr.colorPrimary));
					color = activeColor;
					break;
				}

				default:
				{
					repeatImageView.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_repeat_black_24dp));
					repeatImageView.setColorFilter(inactiveColor,
						PorterDuff.Mode.SRC_IN);
					return;
				}
			}

			repeatImageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Sets shuffle mode.
	 *  @param mode shuffle mode
	 * @param message toast message, or null to omit it
	 */
	@SuppressWarnings("SameParameterValue")
	private void setShuffleMode(Playlist.ShuffleMode mode, String message)
	{
		// update in-memory instances of playlist
		if (playlist != null)
		{
			// The activity's list is reshuffled every time SHUFFLE is chosen.
			playlist.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist svcPlaylist = null;

		if (audioService != null)
		{
			svcPlaylist = audioService.getPlaylist();
		}

		if (svcPlaylist != null)
		{
			svcPlaylist.shuffleMode = mode;

			if (mode == Playlist.ShuffleMode.SHUFFLE)
			{
				// shuffle the service's list unless it already has the same order as this one
				boolean needShuffle = ((playlist == null) || !svcPlaylist.hasSameOrder(playlist));

				// The service's list is shuffled only when no activity list exists or its order
				// differs from the activity's.
				if (needShuffle)
				{
					svcPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);

		SharedPreferences prefs = getPrefs();

		if (prefs != null)
		{
			// save persistent preferences
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null)
			{
				// Persisted under the key getShuffleMode reads.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Updates shuffle indicator in UI.
	 *
	 * @param mode shuffle mode
	 */
	private void updateShuffleIndicator(Playlist.ShuffleMode mode)
	{
		ImageButton shuffleImageButton = (ImageButton)findViewById(R.id.indicator_shuffle);

		if (shuffleImageButton != null)
		{
			int color;

			switch (mode)
			{
				case SEQUENTIAL:
				{
					shuffleImageButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_shuffle_black_24dp));
					color = inactiveColor;
					break;
				}

				// SHUFFLE keeps the current drawable and only turns the tint to activeColor.
				case SHUFFLE:
				{
					color = activeColor;
					break;
				}

				default:
				{
					shuffleImageButton.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_shuffle_black_24dp));
					shuffleImageButton.setColorFilter(inactiveColor,
						PorterDuff.Mode.SRC_IN);
					return;
				}
			}

			shuffleImageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
		}
	}

	/**
	 * Updates the shuffle and repeat indicators from the saved modes.
	 */
	private void updateIndicators()
	{
		// Indicators follow the persisted modes, not the service's.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Hands a received playlist to the audio service, keeping the service's current track.
	 *
	 * @param list received playlist
	 */
	private void syncServicePlaylist(Playlist list)
	{
		if ((audioService != null) && (list != null))
		{
			Playlist serviceList = audioService.getPlaylist();

			if (serviceList != null)
			{
				Playlist.checkConsistency();

				// When the service's list matches the activity's, only the player state is copied.
				// When it is a different playlist, the service keeps it and the received list is
				// not handed over.
				if (!serviceList.matches(playlist))
				{
					if (!serviceList.isSamePlaylist(list))
					{
						return;
					}

					// use current item from service
					int index = serviceList.getCurrentIndex();

					// The service's index is kept only if it still points at the service's current
					// item. Otherwise that item is searched in the received list, first as an item
					// and then by URI in case its path changed.
					if ((index == -1) || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null)
						{
							index = list.indexOf(currentItem);

							// was the path changed?
							if (index == -1)
							{
								index = list.indexOf(currentItem.uri);
							}
						}
						else
						{
							index = -1;
						}
					}

					// An index of -1, or one outside the list, leaves the received list's current
					// index as it was.
					if (list.isValidIndex(index))
					{
						list.setCurrentIndex(index);
					}
				}

				list.playerState = audioService.getState();
			}

			// Every path that reaches here gives the received list to the service with a fresh
			// retry count.
			audioService.setPlaylist(list);
			audioService.retryCount = 0;
		}
	}

	/**
	 * Whether a cached file exists for the specified file name.
	 *
	 * @param filename cache file name
	 *
	 * @return boolean indicating whether the cached file exists
	 */
	private boolean cachedFileExists(String filename)
	{
		// False when the cache service is unbound or the name is null or empty; otherwise true
		// only if the cache path exists on disk.
		return (audioCacheService != null) && (filename != null) && (filename.length() > 0)
			&& new File(audioCacheService.getCachedFilePath(filename)).exists();
	}

	/**
	 * Sets track info for currently loading or displayed item.
	 *
	 * @param item AudioItem for track
	 * @param metadata StreamMetadata for track
	 */
	@SuppressWarnings("deprecation")
	void showTrackInfo(final AudioItem item, final StreamMetadata metadata)
	{
		// Pending state is cleared at once, so a save taken before the posted work runs no longer
		// records a fetch.
		infoTask = null;
		trackInfoItem = null;

		if (handler != null)
		{
			// Posted to the main-thread handler, so this can be called from a task callback;
			// dialogs and fields are touched only on the UI thread.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// dismiss existing "getting info" dialog
					removeDialog(DLG_GETTING_TRACK_INFO);
					final String divider = System.getProperty("line.separator");
					final String formatted;
					final String none = "";

					// The shared empty instance is recognised by identity and counts the same as
					// no metadata.
					if ((metadata != null) && (metadata != StreamMetadata.empty()))
					{
						if (metadata.getSongTitle().length() > 0)
						{
							// With a song title the heading is the item title, a blank line, then
							// the song: "Radio" and "Song" give "Radio", line break, line break,
							// "Song".
							trackInfoTitle = item.title + divider
								+ divider + metadata.getSongTitle();
						}
						else
						{
							trackInfoTitle = item.title;
						}

						// A nonzero status reads as online. The text has five lines: status,
						// current and unique listeners, peak, maximum and bitrate.
						formatted = getString((metadata.status != 0)?
							R.string.metadata_status_online:R.string.metadata_status_offline)
								+ divider + getString(R.string.metadata_current_listeners,
								metadata.currentListeners, metadata.uniqueListeners)
								+ divider + getString(R.string.metadata_peak_listeners,
								metadata.peakListeners) + divider + getString(
								R.string.metadata_max_listeners, metadata.maxListeners)
								+ divider + getString(R.string.metadata_bitrate, metadata.bitrate);
					}
					else
					{
						trackInfoTitle = item.title;
						formatted = none;
					}

					// Artist, album and year are cleared for every item, so those dialog sections
					// are always hidden here; the description comes from the item.
					trackInfoShoutcast = formatted;
					trackInfoArtist = none;
					trackInfoAlbum = none;
					trackInfoYear = none;
					trackInfoDescription = item.description;
					trackInfoScrollY = 0;
					showingTrackInfo = true;
					showDialog(DLG_TRACK_INFO);
					isNewHtml(item.uri);
				}
			});
		}
	}

	/**
	 * Forgets the finished track-info fetch: its task and its item.
	 */
	static void resetTrackInfoState(Audio464644 activity)
	{
		activity.infoTask = null;
		activity.trackInfoItem = null;
	}

	/**
	 * A newly shown track info opens scrolled to the top.
	 */
	static void updateTrackInfoViews(Audio464644 activity)
	{
		activity.trackInfoScrollY = 0;
	}

	/**
	 * Indicates whether a value differs from the last bad response.
	 *
	 * @param uri value to compare
	 *
	 * @return boolean indicating whether the value should be processed
	 */
	private boolean isNewHtml(String uri)
	{
		// A null URI always counts as not new; any other value is new unless it equals
		// lastBadHtml.
		return (uri != null) && !uri.equals(lastBadHtml);
	}

	/**
	 * Receives the playlist manager's results and installs the list it holds.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver
	{
		public PlaylistManagerReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if ("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Computed against the old list before it is replaced: the service is resynced
				// when it has no list or already holds this one.
				boolean syncService
					= (audioService != null)
						&& ((audioService.getPlaylist() == null)
							|| audioService.getPlaylist()
								.isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist list = Audio464644_PlaylistManager.getCurrentPlaylist();

				if (list != null)
				{
					// The manager's list replaces the activity's, but keeps the persisted repeat
					// and shuffle modes rather than the saved ones.
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateIndicators();
					// A loaded list is handed back to the manager for saving, so the saved copy
					// carries the current modes.
					savePlaylistService();

					if (syncService)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}

					refreshPlaybackUi();

					// If the service is paused on this list, the time label starts blinking again.
					if ((audioService != null) && isPlayingCurrentPlaylist()
						&& (audioService.getState() == AudioService.PlaybackState.Paused))
					{
						startBlink();
					}
				}
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// No usable saved list, so it is rebuilt by expanding from the resource arrays.
				expandPlaylist();
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Same installation as a load, without saving again, because the expand request
				// already asked the manager to save; the spinner stops even if no list arrived.
				boolean syncService
					= (audioService != null)
						&& ((audioService.getPlaylist() == null)
							|| audioService.getPlaylist()
								.isSamePlaylist(playlist));
				Playlist.RepeatMode repeatMode = getRepeatMode();
				Playlist.ShuffleMode shuffleMode = getShuffleMode();
				Playlist list = Audio464644_PlaylistManager.getCurrentPlaylist();

				if (list != null)
				{
					playlist = list;
					playlist.repeatMode = repeatMode;
					playlist.shuffleMode = shuffleMode;
					syncServicePlaylist(playlist);
					refreshList();
					updateIndicators();

					if (syncService)
					{
						audioService.setPlaylist(playlist);
						audioService.retryCount = 0;
					}
				}

				stopRefreshAnimation();
			}
			else if ("com.example.lagunatalterbaru2018dan2019.Audio464644.PlaylistManager.broadcast.ERROR".equals(action))
			{
				// STATUS holds a PlaylistStatus name; valueOf throws IllegalArgumentException on a
				// name the enum does not have. Only ERROR_EXPANDING changes the UI, by stopping
				// the spinner.
				String statusName = intent.getStringExtra(
					"com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS");

				if (statusName != null)
				{
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);

					switch (status)
					{
						case ERROR_EXPANDING:
						{
							stopRefreshAnimation();
							break;
						}

						case ERROR_LOADING:
						case ERROR_SAVING:
						default:
						{
							break;
						}
					}
				}
			}
		}
	}

	public class AudioServiceReceiver extends BroadcastReceiver
	{
		public AudioServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			// Every broadcast is ignored unless the service is playing this activity's list.
			if (isPlayingCurrentPlaylist())
			{
				if ("com.example.lagunatalterbaru2018dan2019.broadcast.STATE_CHANGED".equals(action))
				{
					String stateName = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.STATE");
					intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.PLAYER_TYPE", 0);
					AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateName);

					switch (state)
					{
						// Preparing shows the new title, the pause button and zero progress.
						// Stopped resets progress and buttons and blanks the title unless it is
						// the placeholder. Playing refreshes the whole bar. Paused shows play and
						// blinks the time.
						case Preparing:
						{
							if (audioService != null)
							{
								setTrackTitle(audioService.getNowPlayingText());
							}

							updatePlayPauseButtons(true);
							resetBlink();
							if (seekBar != null)
							{
								seekBar.setProgress(0);
							}
							setCurrentTimeText("0:00");
							break;
						}

						case Stopped:
						{
							if (seekBar == null)
							{
								seekBar = (SeekBar)findViewById(R.id.seekbar);
							}

							if (seekBar != null) seekBar.setProgress(0);
							setCurrentTimeText("0:00");
							updatePlayPauseButtons(false);
							resetBlink();

							if ((statusText != null)
								&& !statusText.equals(getString(R.string.no_track)))
							{
								setTrackTitle("");
							}

							break;
						}

						case Playing:
						{
							refreshPlaybackUi();
							updatePlayPauseButtons(true);
							resetBlink();
							break;
						}

						case Paused:
						{
							updatePlayPauseButtons(false);
							startBlink();
							break;
						}

						default:
						{
							break;
						}
					}

					// Every state change redraws the rows so each one can show the new state.
					RecyclerView.Adapter adapter = recyclerView.getAdapter();

					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.example.lagunatalterbaru2018dan2019.broadcast.POSITION_CHANGED".equals(action))
				{
					// Position updates are dropped while no seek bar is attached.
					if (seekBar != null)
					{
						int position = intent.getIntExtra("com.example.lagunatalterbaru2018dan2019.extra.SEEK_POSITION", 0);
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					}
				}
				else if ("com.example.lagunatalterbaru2018dan2019.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
				{
					String text = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.NOW_PLAYING_TEXT");

					// An empty text shows the no_track placeholder. A text arriving after playback
					// stopped blanks the title instead, unless the placeholder is already shown.
					if ((text == null) || (text.length() == 0))
					{
						text = getString(R.string.no_track);
					}
					else if ((audioService != null)
						&& (audioService.getState()
							== AudioService.PlaybackState.Stopped)
						&& (statusText != null)
						&& !statusText.equals(getString(R.string.no_track)))
					{
						// don't show the text once playback has stopped
						text = "";
					}

					setTrackTitle(text);
				}
				else if (!"com.example.lagunatalterbaru2018dan2019.broadcast.TRACK_CHANGED".equals(action)
					&& "com.example.lagunatalterbaru2018dan2019.broadcast.ERROR".equals(action))
				{
					// TRACK_CHANGED matches no branch and is ignored; ERROR shows its message as
					// the title when one is present.
					String message = intent.getStringExtra("com.example.lagunatalterbaru2018dan2019.extra.ERROR_MESSAGE");

					if (message != null)
					{
						setTrackTitle(message);
					}
				}
			}
		}
	}

	public class AudioCacheServiceReceiver extends BroadcastReceiver
	{
		public AudioCacheServiceReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
		}
	}

	public class SetRingtoneReceiver extends BroadcastReceiver
	{
		public SetRingtoneReceiver()
		{
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (!"com.example.lagunatalterbaru2018dan2019.SetRingtoneService.RINGTONE_SET".equals(action))
			{
				"com.example.lagunatalterbaru2018dan2019.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// extract service from binder
			LocalBinder extendedBinder = (LocalBinder)binder;
			// The binder exposes the service through its serviceRef reference.
			audioService = (AudioService)extendedBinder.serviceRef.get();
			serviceBound = true;
			// UI is refreshed first so the controls match the service before the lists are
			// reconciled.
			refreshPlaybackUi();

			if ((audioService != null) && isPlayingCurrentPlaylist()
				&& (audioService.getState() == AudioService.PlaybackState.Paused))
			{
				startBlink();
			}

			if ((playlist != null) && (audioService != null))
			{
				// sync the activity/service lists
				Playlist serviceList = audioService.getPlaylist();

				// The service gets this list if it has none or an empty one. If it holds the same
				// playlist, the activity adopts the service's object and points the adapter at it,
				// so both share one index and state. A different non-empty list stays in the
				// service untouched.
				if ((serviceList == null) || (serviceList.size() == 0))
				{
					// set list in service with already-loaded items and shuffle setting
					audioService.setPlaylist(playlist);
					audioService.retryCount = 0;
					audioService.setAutoResume(false);
				}
				else if (playlist.isSamePlaylist(serviceList))
				{
					// associate view list with service's list
					playlist = serviceList;
					audioService.retryCount = 0;
					audioService.setAutoResume(false);

					// adapter might be null if the list hasn't been refreshed yet
					PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();

					if (adapter != null)
					{
						// force list to re-read the service playlist
						adapter.setPlaylist(serviceList);
					}
				}

				// A pending start request is served here if refreshList could not serve it earlier
				// because the service was not yet bound.
				if (pendingAutoPlayTrack >= 0)
				{
					playTrack(pendingAutoPlayTrack);
					pendingAutoPlayTrack = -1;
					autoPlayFirst = false;
				}
				else if (autoPlayFirst)
				{
					playTrack(0);
					autoPlayFirst = false;
				}
			}

			// update indicators
			updateIndicators();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Clearing serviceBound makes the next playTrack bind again.
			serviceBound = false;
		}
	};

	private ServiceConnection cacheServiceConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder binder)
		{
			// The cache service selects the shared cache file and then merges this activity's own
			// cache file into it.
			audioCacheService = (AudioCacheService)((LocalBinder)binder).serviceRef.get();
			cacheBound = true;
			audioCacheService.selectCache("audio_cache.dat");
			audioCacheService.mergeCache("Audio464644_cache.dat");
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			cacheBound = false;
			pendingCacheService = null;
		}
	};

	/**
	 * Each run flips the current-time label between visible and invisible; startBlink and
	 * resetBlink start and stop the repeating calls.
	 */
	private Blinker blinkHandler = new Blinker(new Runnable()
	{
		@Override
		public void run()
		{
			if (currentTimeView != null)
			{
				currentTimeView.setVisibility(blinkVisible?(View.VISIBLE):(View.INVISIBLE));
				blinkVisible = !blinkVisible;
			}
		}
	});

	private Runnable progressUpdater = new Runnable()
	{
		@Override
		public void run()
		{
			// Stops by itself when the seek bar is dropped or playback ends, because it posts
			// itself again only while playing.
			if ((audioService != null) && (seekBar != null))
			{
				int position = audioService.getPosition();

				if (position != -1)
				{
					seekBar.setProgress(position);
					setCurrentTimeText(TimeFormatter.format(position));
				}
				else
				{
					seekBar.setProgress(position);
					setCurrentTimeText("0:00");
				}

				if (audioService.isPlaying())
				{
					seekBar.postDelayed(progressUpdater, 1000);
				}
			}
		}
	};

	/**
	 * Background pass that brings each row's cache record into line with the cache settings and
	 * the player. It returns whether rows changed, and onPostExecute redraws them unless the task
	 * was cancelled. The owner field must be set before execute.
	 */
	final class CacheSyncTask extends AsyncTask
	{
		Audio464644 owner;

		@Override
		protected final Object doInBackground(Object[] params)
		{
			boolean needRefresh = false;

			if ((owner.playlist != null) && (owner.audioCacheService != null))
			{
				boolean keepCache = CacheSettings.isEnabled();
				boolean downloading = CacheSettings.isAutoDownloadEnabled();

				// With a bound service the pass also marks play state per row; without one it only
				// tidies the auto-delete flags and stale DOWNLOADED states.
				if (owner.audioService != null)
				{
					boolean samePlaylist = owner.playlist
						.isSamePlaylist(owner.audioService.getPlaylist());
					// When the service plays another list, AudioItem.empty() is compared instead
					// of its current item.
					AudioItem currentAsset = samePlaylist
						?owner.audioService.getCurrentItem():AudioItem.empty();
					int itemCount = owner.playlist.size();

					// The loop checks isCancelled on each row, so onStop's cancel stops it between
					// rows.
					for (int i = 0; (i < itemCount) && !isCancelled(); i++)
					{
						AudioItem asset = owner.playlist.getItem(i);

						if (asset != null)
						{
							String uri = asset.uri;
							boolean sameUrl = asset.isSameAs(currentAsset);

							if (owner.audioCacheService.isTracked(uri))
							{
								CacheItem item = owner.audioCacheService.getCacheItem(uri);

								// A cached file keeps its auto-delete flag only while caching is
								// enabled and the file exists. A DOWNLOADED record gains the flag
								// under the same test, or falls back to NONE when the file is gone
								// or caching is off.
								if (item.cached)
								{
									// clear autoDelete flag unless caching is enabled and the file exists
									if (!(keepCache && owner.cachedFileExists(item.fileName)))
									{
										owner.audioCacheService
											.setAutoDelete(uri, false);
										needRefresh = true;
									}
								}
								else if (item.state == CacheItem.CacheItemState.DOWNLOADED)
								{
									if (keepCache && owner.cachedFileExists(item.fileName))
									{
										owner.audioCacheService.setAutoDelete(uri, true);
									}
									else
									{
										// physical file is missing or caching is disabled
										owner.audioCacheService
											.setStatus(uri, CacheItem.CacheItemState.NONE);
									}

									needRefresh = true;
								}

								CacheItem.CacheItemState state = item.state;

								// Queued rows are sent to download again when auto-download is on
								// and the item is cacheable and not live. Rows marked PLAYING or
								// STREAMING that are not the service's current item become
								// STOPPED.
								if (downloading && (state
									== CacheItem.CacheItemState.QUEUED))
								{
									if (asset.isCacheable() && !asset.type.isLiveStream())
									{
										// download queued item
										owner.audioCacheService.queueDownload(asset.uri);
									}
								}
								else if (((state == CacheItem.CacheItemState.PLAYING)
									|| (state == CacheItem.CacheItemState.STREAMING))
									&& (!samePlaylist || !sameUrl))
								{
									// stop an item that is no longer being played
									owner.audioCacheService.setStatus(uri,
										CacheItem.CacheItemState.STOPPED);
									needRefresh = true;
								}
							}

							// The service's current item gets STREAMING or PLAYING while it plays
							// and PAUSED while paused; any other player state leaves the record
							// alone.
							if (samePlaylist && sameUrl)
							{
								CacheItem.CacheItemState newState;

								if (owner.audioService.isPlaying())
								{
									newState = owner.audioService.isStreaming()
											   ?CacheItem.CacheItemState.STREAMING
											   :CacheItem.CacheItemState.PLAYING;
								}
								else
								{
									if (!owner.audioService.isPaused())
									{
										continue;
									}

									newState = CacheItem.CacheItemState.PAUSED;
								}

								owner.audioCacheService.setStatus(uri, newState);
								needRefresh = true;
							}
						}
					}
				}
				else
				{
					int itemCount = owner.playlist.size();

					for (int i = 0; (i < itemCount) && !isCancelled(); i++)
					{
						AudioItem asset = owner.playlist.getItem(i);

						if (asset != null)
						{
							String uri = asset.uri;

							if (owner.audioCacheService.isTracked(uri))
							{
								CacheItem item = owner.audioCacheService.getCacheItem(uri);

								// Without a service, a cached file is left as it is when caching
								// is on and the file exists; every other tracked row here counts
								// as changed.
								if (item.cached)
								{
									if (keepCache && owner.cachedFileExists(item.fileName))
									{
										continue;
									}

									// clear autoDelete flag
									owner.audioCacheService.setAutoDelete(uri, false);
								}
								else
								{
									if (item.state != CacheItem.CacheItemState.DOWNLOADED)
									{
										continue;
									}

									if (keepCache && owner.cachedFileExists(item.fileName))
									{
										owner.audioCacheService.setAutoDelete(uri, true);
									}
									else
									{
										owner.audioCacheService
											.setStatus(uri, CacheItem.CacheItemState.NONE);
									}
								}

								needRefresh = true;
							}
						}
					}
				}
			}
			else if (owner.playlist != null)
			{
				AudioCacheService service = owner.audioCacheService;
			}

			return needRefresh;
		}

		@SuppressWarnings("EmptyMethod")
		@Override
		protected final void onCancelled()
		{
		}

		@Override
		protected final void onPostExecute(Object result)
		{
			// The result is the Boolean returned by doInBackground.
			Boolean needRefresh = (Boolean)result;

			if (!isCancelled() && needRefresh && (owner.recyclerView != null))
			{
				// refresh the list if it's onscreen
				RecyclerView.Adapter adapter = owner.recyclerView.getAdapter();

				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}
