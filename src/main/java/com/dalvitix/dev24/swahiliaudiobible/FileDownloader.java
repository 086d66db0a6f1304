/*
 * Downloads one URL per queued intent to a file on the IntentService worker thread, and reports
 * each stage by broadcast: DOWNLOADING, PROGRESS, DOWNLOADED, ERROR or CANCELLED. onHandleIntent
 * reads the URL, target path, accepted types, rejected MIME types and overwrite flag, calls
 * downloadFile, and then decides which result to broadcast. downloadFile holds a Wi-Fi lock while
 * it opens the connection and passes the stream to DownloadThread together with a
 * DownloadCallback. Cancel requests arrive on the main thread through onStartCommand and set
 * volatile flags that the worker thread and the current callback can see.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written by the worker thread and read on the main thread, where onStartCommand matches a
	 * cancel request against it.
	 */
	private volatile String currentUrl;
	private volatile boolean cancelled;
	/**
	 * The callback of the download in progress, kept so that a cancel or onDestroy can flag it.
	 */
	volatile DownloadCallback downloadTask;

	public FileDownloader() {
		super("FileDownloader");
	}

	/**
	 * Returns the saved file, or the existing file when overwrite is false. Returns null when url
	 * or filename is null, or after an IOException has been broadcast as an error.
	 * IllegalArgumentException is not caught here and reaches the caller.
	 */
	private File downloadFile(String url, String filename, String acceptTypes, Collection unacceptableTypes, boolean overwrite) {
		File saveTo = null;
		if (url != null && filename != null) {
			saveTo = new File(filename);
			if (saveTo.isDirectory()) {
				String filename2 = URLUtil.guessFileName(url, null, null);
				if (filename2 == null) {
					throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
				}
				saveTo = new File(saveTo, filename2);
			}
			// Returns early without any broadcast; the caller then reports this existing file as
			// downloaded.
			if (!overwrite && saveTo.exists()) {
				return saveTo;
			}
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiManager.WifiLock lock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
			try {
				if (lock != null) {
					// With reference counting off, the single release in finally frees the lock
					// whatever acquire did.
					lock.setReferenceCounted(false);
					try {
						// If the lock can't be acquired, the download goes ahead without it.
						lock.acquire();
					} catch (UnsupportedOperationException e) {
						e.printStackTrace();
					}
				}
				String saveToPath = saveTo.getAbsolutePath();
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.DOWNLOADING");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", url);
				broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TO_PATH", saveToPath);
				sendBroadcast(broadcastIntent);
				downloadTask = new DownloadCallback(this, url);
				// A local copy, so a later change to the field can't swap the callback that
				// saveToFile receives.
				DownloadCallback callback = downloadTask;
				if (url == null) {
					throw new IllegalArgumentException("spec cannot be null");
				}
				HttpURLConnection connection = DownloadThread.openConnection(url, acceptTypes, null, 30000, 60000);
				if (connection != null) {
					// The content type is checked before any bytes are written.
					// FileNotFoundException is an IOException, so it ends in the catch below and
					// an ERROR broadcast.
					if (unacceptableTypes != null && DownloadThread.hasUnacceptableContentType(connection, unacceptableTypes)) {
						throw new FileNotFoundException("Unacceptable content-type.");
					}
					DownloadThread.saveToFile(connection, saveTo, callback);
				}
			} catch (IOException e) {
				e.printStackTrace();
				broadcastError(url, e.getMessage());
				saveTo = null;
			} finally {
				// Runs on success, on IOException and on uncaught runtime exceptions, so the lock
				// is released on every path.
				if (lock != null && lock.isHeld()) {
					lock.release();
				}
			}
		}
		return saveTo;
	}

	private void broadcastCancelled(String url) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.CANCELLED");
		broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", url);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(broadcastIntent);
	}

	private void broadcastError(String url, String errorMessage) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", url);
		broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ERROR_MESSAGE", errorMessage);
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Package-visible so progress can be reported from outside this class; it carries the bytes
	 * received so far and the total.
	 */
	final void broadcastProgress(String url, long currentBytes, long totalBytes) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.PROGRESS");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", url);
		broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.PROGRESS_BYTES", currentBytes);
		broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TOTAL_BYTES", totalBytes);
		sendBroadcast(broadcastIntent);
	}

	public void onDestroy() {
		// The flags are set before super so that a running download and the check after
		// downloadFile both see the cancellation.
		cancelled = true;
		if (downloadTask != null) {
			downloadTask.cancelled = true;
		}
		super.onDestroy();
	}

	protected void onHandleIntent(Intent workIntent) {
		// A CANCEL intent is fully handled in onStartCommand.
		if ("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.action.CANCEL".equals(workIntent.getAction())) {
			return;
		}
		this.currentUrl = workIntent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI");
		String toPath = workIntent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TO_PATH");
		String acceptTypes = workIntent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableTypes = workIntent.getStringArrayListExtra("com.dalvitix.dev24.swahiliaudiobible.extra.UNACCEPTABLE_MIME_TYPES");
		// Overwrite defaults to true when the extra is missing.
		boolean overwrite = workIntent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.extra.OVERWRITE", true);
		if (this.currentUrl != null && toPath != null) {
			File saveTo = downloadFile(this.currentUrl, toPath, acceptTypes, unacceptableTypes, overwrite);
			// Cancellation takes precedence: even a file that finished downloading is reported as
			// CANCELLED.
			if (cancelled) {
				broadcastCancelled(this.currentUrl);
			} else {
				// A null result means ERROR was already broadcast inside downloadFile.
				if (saveTo != null) {
					boolean autoPlay = workIntent.getBooleanExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", false);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.broadcast.DOWNLOADED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI", currentUrl);
					broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.TO_PATH", saveTo.getAbsolutePath());
					broadcastIntent.putExtra("com.dalvitix.dev24.swahiliaudiobible.extra.AUTOPLAY", autoPlay);
					sendBroadcast(broadcastIntent);
				}
			}
		} else {
			// currentUrl may itself be null here, in which case the error carries a null URI.
			broadcastError(currentUrl, getString(R.string.error_invalid_parameters));
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (action != null && action.equals("com.dalvitix.dev24.swahiliaudiobible.FileDownloader.action.CANCEL")) {
				String url = intent.getStringExtra("com.dalvitix.dev24.swahiliaudiobible.extra.FROM_URI");
				// A null URL cancels whatever download is current; a non-empty URL has to equal
				// currentUrl; an empty string matches nothing and is ignored.
				if (url == null || (url.length() > 0 && url.equals(currentUrl))) {
					cancelled = true;
					if (downloadTask != null) {
						downloadTask.cancelled = true;
					}
					broadcastCancelled(currentUrl);
					// Stopping the service leads to onDestroy, which sets the same flags again.
					stopSelf();
				}
			}
		}
		// super still queues this intent; onHandleIntent ignores a CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
