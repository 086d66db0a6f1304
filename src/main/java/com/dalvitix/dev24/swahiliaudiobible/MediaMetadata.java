package com.dalvitix.dev24.swahiliaudiobible;

/**
 * The tags of an audio file or asset: title, artist, album and year. A tag that the file does not
 * carry is an empty string.
 * 
 * @see FileInfoTask
 * @see AssetInfoTask
 * @see MediaMetadataListener
 */
final class MediaMetadata {

	private final String title;
	private final String artist;
	private final String album;
	private final String year;

	MediaMetadata(String title, String artist, String album, String year) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
	}

	String getTitle() {
		return title;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

}
