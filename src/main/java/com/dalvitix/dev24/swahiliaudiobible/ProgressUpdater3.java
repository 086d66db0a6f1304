/*
 * Refreshes the Audio41426 seek bar and current-time text from the playback position. While
 * playing, it reposts seekBarUpdate one second later on the seek bar.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdater3 implements Runnable {
	
	final Audio41426 audio;
	
	ProgressUpdater3(Audio41426 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the time text shows "0:00"
				// instead of formatting it.
				if (position != -1) {
					audio.seekBar.setProgress(position);
					Audio41426.showCurrentTime(audio, Audio41426.formatTime(position));
				} else {
					audio.seekBar.setProgress(position);
					Audio41426.showCurrentTime(audio, "0:00");
				}
				// Rescheduling stops once playback is not playing, so it must be posted again to
				// resume.
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.seekBarUpdate, 1000);
				}
			} else {
				Audio41426.missingSeekBarFlag();
			}
		}
	}
}
