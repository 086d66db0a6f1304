package com.dalvitix.dev24.swahiliaudiobible;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads the stats of a live stream from its SHOUTcast server's status page, {@code 7.html} on the
 * stream's host and port. The page's body is one line of 7 comma-separated fields: current
 * listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and song
 * title (which may hold commas itself). Executed with the stream's URL.
 * 
 * @see StreamMetadataListener
 */
final class UrlInfoTask extends TrackInfoTask2<String, StreamMetadata> {

	private static final int TIMEOUT = 15000;

	private final StreamMetadataListener listener;

	UrlInfoTask(StreamMetadataListener listener) {
		this.listener = listener;
	}

	@Override
	StreamMetadata read(String uri) throws Exception {
		URL stream = new URL(uri);
		URL statusPage = new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html");
		HttpURLConnection connection = (HttpURLConnection) statusPage.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			// A SHOUTcast server sends the stream itself, not the page, unless asked by a browser.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			StringBuilder page = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					page.append(line);
				}
			} finally {
				reader.close();
			}
			return parse(page.toString());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the 7 fields out of the status page; a page with fewer gives {@link StreamMetadata#empty()}.
	 */
	static StreamMetadata parse(String page) {
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 7) {
			return StreamMetadata.empty();
		}
		return new StreamMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
				Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
				Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
	}

	@Override
	void deliver(StreamMetadata metadata) {
		listener.onStreamInfo(metadata);
	}

}
