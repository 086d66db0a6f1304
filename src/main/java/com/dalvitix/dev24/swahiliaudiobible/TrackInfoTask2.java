package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;

/**
 * Base of the tasks behind the track info dialog: reads the info of one source in the background
 * and hands the result to its listener from {@link #onPostExecute(Object)}. A failed read gives a
 * null result, which still reaches the listener, since only the listener closes the progress
 * dialog. A cancelled task does not call its listener.
 * 
 * @param <Source> what is read: a URL, a path or an asset file descriptor
 * @param <Info> what the listener gets
 * @see UrlInfoTask
 * @see FileInfoTask
 * @see AssetInfoTask
 */
abstract class TrackInfoTask2<Source, Info> extends AsyncTask<Source, Void, Info> {

	@Override
	@SafeVarargs
	protected final Info doInBackground(Source... sources) {
		try {
			return read(sources[0]);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected final void onPostExecute(Info info) {
		deliver(info);
	}

	/**
	 * Reads the info of the source; runs in the background.
	 */
	abstract Info read(Source source) throws Exception;

	/**
	 * Hands the result, null on failure, to the listener; runs on the UI thread.
	 */
	abstract void deliver(Info info);

}
