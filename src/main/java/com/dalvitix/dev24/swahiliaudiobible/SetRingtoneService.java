package com.dalvitix.dev24.swahiliaudiobible;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Sets a track as the default ringtone, notification sound or alarm. The track (an asset under
 * the playlist's folder, a file or an http URL) is copied to the matching public folder on
 * external storage, added to the MediaStore and made the default of its type. Then
 * "RINGTONE_SET" or "ERROR" is broadcast and a toast tells the user. A live stream is refused.</p>
 */
public class SetRingtoneService extends IntentService {

	public static final String EXTRA_AUDIO_ITEM    = "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_ITEM";
	public static final String EXTRA_AUDIO_FOLDER  = "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.AUDIO_FOLDER";
	public static final String EXTRA_RINGTONE_TYPE = "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_TYPE";
	public static final String BROADCAST_RINGTONE_SET = "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.RINGTONE_SET";
	public static final String BROADCAST_ERROR     = "com.dalvitix.dev24.swahiliaudiobible.SetRingtoneService.ERROR";

	/**
	 * Made on the main thread, so the toasts are shown there.
	 */
	private final Handler handler = new Handler();

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = (AudioItem)intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
		String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
		int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Uri ringtoneUri = null;
		if ((item != null) && (item.getUri() != null) && !item.getType().isLiveStream() && (getPublicFolder(type) != null)) {
			try {
				ringtoneUri = setRingtone(item, folder, type);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		final String message;
		Intent broadcastIntent = new Intent();
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		if (ringtoneUri != null) {
			broadcastIntent.setAction(BROADCAST_RINGTONE_SET);
			message = getString(R.string.ringtone_set, item.getTitle());
		} else {
			broadcastIntent.setAction(BROADCAST_ERROR);
			message = getString(R.string.unable_to_set_sound);
		}
		sendBroadcast(broadcastIntent);
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SetRingtoneService.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Returns the MediaStore URI now set as the default, or null when the MediaStore refused the
	 * file.
	 */
	private Uri setRingtone(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		InputStream in;
		String name;
		if (item.isAsset()) {
			// Same asset path as the track info: "folder/uri", or the URI alone without a folder.
			String assetFilename = ((folder != null) && (folder.length() > 0)) ? folder + "/" + uri : uri;
			in = getAssets().open(assetFilename);
			name = new File(uri).getName();
		} else if (URLUtil.isNetworkUrl(uri)) {
			in = DownloadThread.openConnection(uri, "audio/*", null, 30000, 60000).getInputStream();
			name = URLUtil.guessFileName(uri, null, null);
		} else {
			in = new FileInputStream(uri);
			name = new File(uri).getName();
		}

		File dir = Environment.getExternalStoragePublicDirectory(getPublicFolder(type));
		dir.mkdirs();
		File file = new File(dir, name);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
			if (out != null) {
				out.close();
			}
		}

		String path = file.getAbsolutePath();
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, item.getTitle().length() > 0 ? item.getTitle() : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/mpeg");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		// A row left from an earlier copy of the same file is replaced.
		ContentResolver resolver = getContentResolver();
		Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		resolver.delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
		Uri ringtoneUri = resolver.insert(contentUri, values);
		if (ringtoneUri != null) {
			RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtoneUri);
		}
		return ringtoneUri;
	}

	/**
	 * The public folder for the RingtoneManager type, or null for any other type.
	 */
	private static String getPublicFolder(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return Environment.DIRECTORY_RINGTONES;
		case RingtoneManager.TYPE_NOTIFICATION:
			return Environment.DIRECTORY_NOTIFICATIONS;
		case RingtoneManager.TYPE_ALARM:
			return Environment.DIRECTORY_ALARMS;
		default:
			return null;
		}
	}
}
