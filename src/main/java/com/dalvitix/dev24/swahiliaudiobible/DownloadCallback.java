package com.dalvitix.dev24.swahiliaudiobible;

import android.os.SystemClock;

/**
 * <p>Links one transfer of {@link FileDownloader} to {@link DownloadThread#saveToFile}: the
 * downloader sets {@link #cancelled} to stop the transfer, and the transfer reports its progress
 * here, which is broadcast at most twice a second.</p>
 */
final class DownloadCallback {

	final FileDownloader downloader;
	final String url;
	/**
	 * Set on the main thread, read by the transfer on the worker thread.
	 */
	volatile boolean cancelled;
	private long lastProgressTime;

	DownloadCallback(FileDownloader downloader, String url) {
		this.downloader = downloader;
		this.url = url;
	}

	/**
	 * @param totalBytes -1 when the server did not give the length
	 */
	void onProgress(long currentBytes, long totalBytes) {
		long now = SystemClock.uptimeMillis();
		if ((now - lastProgressTime >= 500) || (currentBytes == totalBytes)) {
			lastProgressTime = now;
			downloader.broadcastProgress(url, currentBytes, totalBytes);
		}
	}
}
