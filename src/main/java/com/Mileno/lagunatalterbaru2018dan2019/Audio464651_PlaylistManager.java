/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome through local broadcasts. Each phase is written as a status name to
 * private shared preferences, so other components can query it through readStatus and the is...
 * helpers. A loaded or expanded playlist is stored in a static field and passed to AudioService.
 * CANCEL intents are caught in onStartCommand on the main thread, which sets a flag, cancels the
 * active loader or expander and stops the service, while the worker checks for cancellation after
 * its step ends.
 */
package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio464651_PlaylistManager extends IntentService
{
	/**
	 * Static, so every instance in the process shares it; LOAD and EXPAND replace it, and EXPAND
	 * and SAVE read it.
	 */
	private static Playlist currentPlaylist;

	/**
	 * Mirrors the last value given to setStatus; volatile because onDestroy reads it on the main
	 * thread while the worker writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by onStartCommand on the main thread and never reset, so once a CANCEL arrives
	 * every later job in this instance sees it.
	 */
	private volatile boolean cancelled;

	/**
	 * Replaced by both loadPlaylist and savePlaylist, so it holds whichever loader ran last;
	 * onStartCommand and onDestroy mark it cancelled from another thread.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistExpander expander;

	/**
	 * Assigned in onCreate; every broadcast in this class goes through it.
	 */
	private android.support.v4.content.LocalBroadcastManager broadcastManager;

	public Audio464651_PlaylistManager()
	{
		super("Audio464651_PlaylistManager");
	}

	public static String getActionPrefix()
	{
		return "com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager.";
	}

	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	/**
	 * A max age of 0 makes loadPlaylist skip the age check; the one-day default in onHandleIntent
	 * applies only when the extra is missing.
	 */
	static Intent createLoadIntent(Context context, String filename)
	{
		Intent i = new Intent(Audio464651_PlaylistManager.getActionPrefix() + "action.LOAD", null, context, Audio464651_PlaylistManager.class);
		i.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
		i.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", 0l);
		return i;
	}

	/**
	 * Returns a playlist only if the load neither failed nor was cancelled and the age check
	 * passes; otherwise it returns null with status STALE, NOT_FOUND or ERROR_LOADING, or still
	 * LOADING when the loader reports cancellation or failure without throwing.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis)
	{
		Playlist newPl = null;

		// Storing the loader in the field lets a CANCEL on the main thread reach this load while
		// it runs.
		if ((loader = new Playlist.PlaylistLoader()) != null)
		{
			try
			{
				// Age is measured from the moment loading started, not when it ended.
				long loadBegin = System.currentTimeMillis();
				loader.load(this, filename);

				// If the loader was cancelled or interrupted we bail out.
				if (loader.isCancelled() == false && loader.hasFailed() == false)
				{
					long playlistAge = loadBegin - loader.timestamp;

					// Since && binds tighter than ||, a max age of 0 or less accepts any
					// timestamp; for example with a max age of 86,400,000 ms, a file stamped
					// 90,000,000 ms before loadBegin is STALE, and a future timestamp (negative
					// age) is STALE too.
					if (maxAgeMillis <= 0 || playlistAge >= 0 && playlistAge <= maxAgeMillis)
					{
						newPl = loader.createPlaylist(this);
						setStatus(PlaylistStatus.FRESH);

						// AudioService gets the playlist before onHandleIntent makes it current
						// and broadcasts it.
						AudioService.onPlaylistLoaded(newPl);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
			}
			catch (FileNotFoundException ex)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return newPl;
	}

	/**
	 * Returns UNKNOWN when no status has been stored yet; Enum.valueOf throws if the stored string
	 * is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper cw)
	{
		PlaylistStatus ps = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = cw.getSharedPreferences("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager", Context.MODE_PRIVATE);

		if (sp != null && sp.contains("STATUS"))
		{
			String status = sp.getString("STATUS", PlaylistStatus.UNKNOWN.name());
			ps = PlaylistStatus.valueOf(status);
		}

		return ps;
	}

	static void setCurrentPlaylist(Playlist pl)
	{
		currentPlaylist = pl;
	}

	/**
	 * These helpers read the stored preference, not the field, so any component holding a
	 * ContextWrapper can call them without this service instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = Audio464651_PlaylistManager.readStatus(cw);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = Audio464651_PlaylistManager.readStatus(cw);
		return status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper cw)
	{
		PlaylistStatus status = Audio464651_PlaylistManager.readStatus(cw);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * On success it broadcasts PLAYLIST_SAVED and returns early; a null playlist, a null or empty
	 * filename, or an IOException all fall through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist pl, String filename)
	{
		if (pl != null && filename != null && "".equals(filename) == false)
		{
			setStatus(PlaylistStatus.SAVING);

			// Replacing the loader field lets a CANCEL mark this save's loader, while onDestroy
			// leaves it alone because status is SAVING.
			if ((loader = new Playlist.PlaylistLoader(pl)) != null)
			{
				try
				{
					loader.save(Audio464651_PlaylistManager.this, filename);

					setStatus(PlaylistStatus.SAVED);

					Intent resultIntent = new Intent();
					resultIntent.setAction(Audio464651_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_SAVED");
					resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
					resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
					broadcastManager.sendBroadcast(resultIntent);

					return;
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}

		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Sets the application preference to reflect the playlist status
	 */
	private void setStatus(PlaylistStatus status)
	{
		// commit writes synchronously, so the stored status is updated before any broadcast that
		// follows, and a receiver calling readStatus sees it.
		this.status = status;

		SharedPreferences sp = getSharedPreferences("com.example.lagunatalterbaru2018dan2019.Audio464651.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor spe = sp.edit();

			if (spe != null)
			{
				spe.putString("STATUS", status.name());
				spe.commit();
			}
		}
	}

	/**
	 * Sends the current status so receivers can tell which failure happened; filename and
	 * playlistId are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent resultIntent = new Intent();
		resultIntent.setAction(Audio464651_PlaylistManager.getActionPrefix() + "broadcast.ERROR");
		resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
		resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS", status.name());

		if (filename != null)
			resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);

		if (playlistId != null)
			resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", playlistId);

		broadcastManager.sendBroadcast(resultIntent);
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		broadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(Audio464651_PlaylistManager.this);
	}

	@Override
	public void onDestroy()
	{
		// During a save the loader is not cancelled on destroy; otherwise a pending or running
		// loader or expander is stopped.
		if (status != PlaylistStatus.SAVING && (loader != null && (loader.isPending() == true || loader.isRunning() == true)))
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

		if (expander != null && (expander.isPending() == true || expander.isRunning() == true))
			expander.cancel();

		super.onDestroy();
	}

	/**
	 * On a null intent it returns without changing the status; a CANCEL that reaches here does
	 * nothing, because onStartCommand already handled it.
	 */
	@Override
	protected void onHandleIntent(Intent i)
	{
		Resources res = null;
		Playlist newExpandedPl = null;
		{
			if (i == null) return;
		}
		String action = i.getAction();

		{
			if ((Audio464651_PlaylistManager.getActionPrefix() + "action.LOAD").equals(action))
			{
				final String filename = i.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
				final long maxAgeMillis = i.getLongExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				boolean success = true;
				// LOADING is stored before the filename is checked, so a missing filename moves
				// the status from LOADING to ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);

				if (filename == null || "".equals(filename))
				{
					success = false;
				}
				else
				{
					Playlist newPl = loadPlaylist(filename, maxAgeMillis);

					// Cancellation is checked after the load ends and wins over a result, so even
					// a loaded playlist is dropped as CANCELLED_LOADING; an expander cancelled by
					// an earlier job counts too.
					if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (newPl != null)
					{
						if (newPl != null)
						{
							Intent resultIntent = new Intent();
							resultIntent.setAction(Audio464651_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_LOADED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// Made current before the broadcast, so receivers that call
							// getCurrentPlaylist see the new playlist.
							Audio464651_PlaylistManager.setCurrentPlaylist(newPl);

							resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
							resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", newPl.id);
							broadcastManager.sendBroadcast(resultIntent);
						}
					}
					else
					{
						// Reached when no playlist came back without a cancel; the broadcast
						// carries whatever status loadPlaylist left, such as STALE or NOT_FOUND.
						Intent resultIntent = new Intent();
						resultIntent.setAction(Audio464651_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED");
						resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
						resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.STATUS", status.name());
						resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME", filename);
						broadcastManager.sendBroadcast(resultIntent);
					}
				}
				// Only a null or empty filename gets here; failures inside loadPlaylist are
				// reported above.
				if (success == false)
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}
			else if ((Audio464651_PlaylistManager.getActionPrefix() + "action.EXPAND").equals(action))
			{
				// Rebuilds the current playlist's id, name and metadata with tracks taken from
				// four string-array resources named in the intent.
				setStatus(PlaylistStatus.EXPANDING);
				boolean success = true;
				final Playlist pl = currentPlaylist;

				if (pl == null)
				{
					success = false;
				}
				else
				{
					final String playlistId = pl.id;
					final int filesResId = i.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = i.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = i.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = i.getIntExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					final String filename = i.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME");
					// A null filename still passes this test ("".equals(null) is false), and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = !"".equals(filename) && i.getBooleanExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					String[] files;
					String[] titles;
					String[] descriptions;
					String[] trackTypes;

					// The early return skips the success check below, so only one error is
					// broadcast.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, pl.id);
						return;
					}
					else if (pl != null && (res = getResources()) != null && (expander = new Playlist.PlaylistExpander(pl.id, pl.name)) != null)
					{
						files = res.getStringArray(filesResId);
						titles = res.getStringArray(titlesResId);
						descriptions = res.getStringArray(descriptionsResId);
						trackTypes = res.getStringArray(trackTypesResId);
						expander.description = pl.description;
						expander.imageUrl = pl.imageUrl;
						expander.author = pl.author;
						expander.category = pl.category;
						newExpandedPl = expander.addTracks(files, titles, descriptions, trackTypes).build();
					}

					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (newExpandedPl != null)
					{
						setStatus(PlaylistStatus.EXPANDED);

						// AudioService gets the playlist as it was before expanding, while the
						// expanded one becomes current just below.
						AudioService.onPlaylistExpanded(pl);

						if (newExpandedPl != null)
						{
							Intent resultIntent = new Intent();
							resultIntent.setAction(Audio464651_PlaylistManager.getActionPrefix() + "broadcast.PLAYLIST_EXPANDED");
							resultIntent.addCategory(Intent.CATEGORY_DEFAULT);

							Audio464651_PlaylistManager.setCurrentPlaylist(newExpandedPl);

							resultIntent.putExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.PLAYLIST_ID", newExpandedPl.id);
							broadcastManager.sendBroadcast(resultIntent);
						}

						// Saving moves the stored status on to SAVED or ERROR_SAVING, so after a
						// save EXPANDED no longer shows.
						if (saveAfterExpanding)
							savePlaylist(newExpandedPl, filename);
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}

				// Only reached when no playlist was current; no id is known, so the error carries
				// neither filename nor id.
				if (success == false)
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ((Audio464651_PlaylistManager.getActionPrefix() + "action.SAVE").equals(action))
			{
				// Stored before checking the inputs, so a missing filename or playlist goes from
				// SAVING to ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, i.getStringExtra("com.example.lagunatalterbaru2018dan2019.PlaylistManager.extra.FILENAME"));
			}
			else if ((Audio464651_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(action))
			{
				// Handled in the onStartCommand method
			}
		}
	}

	/**
	 * Runs on the main thread as each intent arrives, before it is queued, which is the only way a
	 * CANCEL can reach a job already running on the worker; the CANCEL is still passed to super
	 * and queued.
	 */
	@Override
	public int onStartCommand(Intent i, int flags, int startId)
	{
		if (i != null && (Audio464651_PlaylistManager.getActionPrefix() + "action.CANCEL").equals(i.getAction()))
		{
			cancelled = true;

			if (loader != null)
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;

			if (expander != null)
				expander.cancel();

			stopSelf();
		}

		return super.onStartCommand(i, flags, startId);
	}
}
