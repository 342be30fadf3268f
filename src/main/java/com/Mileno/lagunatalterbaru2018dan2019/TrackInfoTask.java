package com.Mileno.lagunatalterbaru2018dan2019;

import android.os.AsyncTask;

/**
 * A lookup behind the track-info dialog: MetadataFetchTask2 (a live stream's status page),
 * AssetMetadataTask (an asset's tags) or MetadataFetchTask (a remote file's tags). A screen keeps
 * the running one in a single field so that cancelling the progress dialog can cancel it; a
 * cancelled task calls its listener no more.
 */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result>
{
}
