/*
 * Acts only on fromUser changes while the audio service is bound. It seeks the service only when
 * isPlayingPlaylist is true, and in both cases it writes the formatted position to the time label.
 * Touch start and stop are empty.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.widget.SeekBar;

final class SeekBarChangeHandlerAlt implements SeekBar.OnSeekBarChangeListener {
   final Audio41436 audio;

   SeekBarChangeHandlerAlt(Audio41436 audio) {
      this.audio = audio;
   }

   @Override
   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if(fromUser && this.audio.audioService != null) {
         if(this.audio.isPlayingPlaylist()) {
            this.audio.audioService.seekTo(progress);
         }

         this.audio.setCurrentTimeText(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar seekBar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar seekBar) {
   }
}
