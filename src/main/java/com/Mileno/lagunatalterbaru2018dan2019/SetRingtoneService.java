package com.Mileno.lagunatalterbaru2018dan2019;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the phone's default ringtone, notification sound or alarm sound. A screen
 * starts it (no action) with the track (AUDIO_ITEM), its playlist's asset folder (AUDIO_FOLDER,
 * may be null or empty) and the RingtoneManager type (RINGTONE_TYPE). On its worker thread it
 * copies the track (an asset from the folder, a remote file downloaded over HTTP) into the
 * shared Ringtones, Notifications or Alarms folder (from Android 10 on, through MediaStore),
 * adds the copy to MediaStore as a sound of that type and sets it as the type's default; then
 * it replies with the local broadcast RINGTONE_SET, or ERROR when a step failed.
 */
public class SetRingtoneService extends IntentService
{
	private static final String PREFIX = "com.example.lagunatalterbaru2018dan2019.SetRingtoneService.";
	static final String EXTRA_AUDIO_ITEM = PREFIX + "AUDIO_ITEM";
	static final String EXTRA_AUDIO_FOLDER = PREFIX + "AUDIO_FOLDER";
	static final String EXTRA_RINGTONE_TYPE = PREFIX + "RINGTONE_TYPE";
	static final String BROADCAST_RINGTONE_SET = PREFIX + "RINGTONE_SET";
	static final String BROADCAST_ERROR = PREFIX + "ERROR";

	public SetRingtoneService()
	{
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, -1);
		boolean set = false;
		try
		{
			set = item != null && setSound(item, folder, type);
		}
		catch (IOException | RuntimeException e)
		{
			e.printStackTrace();
		}
		Intent reply = new Intent(set ? BROADCAST_RINGTONE_SET : BROADCAST_ERROR);
		reply.addCategory(Intent.CATEGORY_DEFAULT);
		LocalBroadcastManager.getInstance(this).sendBroadcast(reply);
	}

	/**
	 * @return whether the track is now the default sound of the type; false for a live stream
	 * or an unknown type
	 */
	private boolean setSound(AudioItem item, String folder, int type) throws IOException
	{
		String directory;
		String column;
		if (type == RingtoneManager.TYPE_RINGTONE)
		{
			directory = Environment.DIRECTORY_RINGTONES;
			column = MediaStore.Audio.AudioColumns.IS_RINGTONE;
		}
		else if (type == RingtoneManager.TYPE_NOTIFICATION)
		{
			directory = Environment.DIRECTORY_NOTIFICATIONS;
			column = MediaStore.Audio.AudioColumns.IS_NOTIFICATION;
		}
		else if (type == RingtoneManager.TYPE_ALARM)
		{
			directory = Environment.DIRECTORY_ALARMS;
			column = MediaStore.Audio.AudioColumns.IS_ALARM;
		}
		else
		{
			return false;
		}
		if (item.type.isLiveStream())
		{
			return false;
		}
		String path = item.isAsset() ? AudioService.assetPath(folder, item.uri) : new URL(item.uri).getPath();
		// "Audio464640/track1.ogg" and "/Audio464640/remote.ogg" keep their folder in the name,
		// so the tracks of the screens do not overwrite each other.
		String name = path.replaceAll("^/+", "").replace('/', '_');
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.title);
		values.put(MediaStore.MediaColumns.MIME_TYPE,
				MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
		values.put(column, true);
		InputStream in = item.isAsset() ? getAssets().open(path) : new URL(item.uri).openStream();
		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			// Shared storage is written through MediaStore: the entry first, then its file.
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null)
			{
				in.close();
				return false;
			}
			copy(in, getContentResolver().openOutputStream(uri));
		}
		else
		{
			File dir = Environment.getExternalStoragePublicDirectory(directory);
			dir.mkdirs();
			File file = new File(dir, name);
			FileOutputStream out;
			try
			{
				out = new FileOutputStream(file);
			}
			catch (IOException | RuntimeException e)
			{
				in.close();
				throw e;
			}
			copy(in, out);
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		}
		if (uri == null)
		{
			return false;
		}
		RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
		return true;
	}

	/**
	 * Copies in to out and closes both.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException
	{
		try
		{
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, count);
			}
		}
		finally
		{
			in.close();
			out.close();
		}
	}
}
