package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

/**
 * Seeks the playback service and updates the time text when the user drags the seek bar. Changes
 * made in code, where fromUser is false, are ignored, so the progress updater's setProgress calls
 * never turn into seeks.
 */
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
   final Audio41439 activity;

   SeekBarProgressListener(Audio41439 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.activity.audioService != null) {
         // A seek happens only while the activity's playlist is playing, but the time text follows
         // the thumb in every case.
         if(this.activity.isPlayingPlaylist()) {
            this.activity.audioService.seekTo(progress);
         }

         activity.setCurrentTimeText(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
