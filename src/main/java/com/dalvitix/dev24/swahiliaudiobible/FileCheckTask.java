package com.dalvitix.dev24.swahiliaudiobible;

import android.os.AsyncTask;

import java.io.File;

/**
 * <p>Deletes a cached file off the main thread and tells its {@link DeleteFileCallback} whether
 * the file is gone.</p>
 */
final class FileCheckTask extends AsyncTask<String, Void, Boolean> {

	final DeleteFileCallback callback;

	FileCheckTask(DeleteFileCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(String... paths) {
		File file = new File(paths[0]);
		return Boolean.valueOf(file.delete() || !file.exists());
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		callback.onFileDeleted(deleted.booleanValue());
	}
}
