package com.Mileno.lagunatalterbaru2018dan2019;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files at the given paths off the main thread, then tells its callback on the main
 * thread whether all of them were deleted.
 */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean>
{
	/**
	 * Told on the main thread once the files are deleted or could not be.
	 */
	public interface Callback
	{
		void onDeleted(boolean deleted);
	}

	private final Callback callback;

	public DeleteFileTask(Callback callback)
	{
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths)
	{
		boolean deleted = true;

		for (String path : paths)
		{
			deleted &= new File(path).delete();
		}

		return deleted;
	}

	@Override
	protected void onPostExecute(Boolean deleted)
	{
		callback.onDeleted(deleted);
	}
}
