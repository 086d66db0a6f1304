package com.dalvitix.dev24.swahiliaudiobible;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Locale;

/**
 * <p>The HTTP steps of a {@link FileDownloader} transfer.</p>
 */
final class DownloadThread {

	private DownloadThread() {
	}

	/**
	 * Connects and checks the response code; redirects are followed.
	 *
	 * @param accept the Accept header, or null
	 * @param userAgent the User-Agent header, or null for the default
	 * @throws IOException when the connection fails or the server answers other than 2xx
	 */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout, int readTimeout) throws IOException {
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		connection.setInstanceFollowRedirects(true);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		int code = connection.getResponseCode();
		if ((code < 200) || (code >= 300)) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
		}
		return connection;
	}

	/**
	 * True when the response's MIME type (without parameters) is one of the given types.
	 */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection unacceptableTypes) {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int semicolon = type.indexOf(';');
		if (semicolon >= 0) {
			type = type.substring(0, semicolon);
		}
		return unacceptableTypes.contains(type.trim().toLowerCase(Locale.US));
	}

	/**
	 * Writes the response body to a ".part" file beside the target and renames it once complete,
	 * so the target never holds a partial file. A cancelled transfer stops and deletes the part.
	 */
	static void saveToFile(HttpURLConnection connection, File file, DownloadCallback callback) throws IOException {
		File part = new File(file.getPath() + ".part");
		long total = connection.getContentLength();
		long current = 0;
		InputStream in = null;
		OutputStream out = null;
		boolean complete = false;
		try {
			in = connection.getInputStream();
			out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int count;
			while (!callback.cancelled && ((count = in.read(buffer)) != -1)) {
				out.write(buffer, 0, count);
				current += count;
				callback.onProgress(current, total);
			}
			complete = !callback.cancelled;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (out != null) {
				out.close();
			}
			connection.disconnect();
			if (complete) {
				if (!part.renameTo(file)) {
					part.delete();
					throw new IOException("Unable to rename " + part.getPath());
				}
			} else {
				part.delete();
			}
		}
	}
}
