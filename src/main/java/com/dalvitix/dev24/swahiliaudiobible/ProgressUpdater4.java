/*
 * Runnable that updates the Audio41429 seek bar and current-time text from the service position,
 * and reschedules progressRunnable on the seek bar once per second for as long as the service
 * reports playing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdater4
    implements Runnable
{

    @Override
    public final void run()
    {
        if (player.audioService != null)
        {
            if (player.seekBar != null)
            {
                int position = player.audioService.getPosition();
                // A position of -1 is treated as no position. The bar gets -1, which ProgressBar
                // clamps to its minimum, and the text is set to "0:00".
                if (position != -1)
                {
                    player.seekBar.setProgress(position);
                    // For example, if getPosition returned 5000, the bar progress would be 5000
                    // and the text would be whatever TimeFormatter.format(5000) returns.
                    player.setCurrentTimeText(TimeFormatter.format(position));
                } else
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTimeText("0:00");
                }
                if (player.audioService.isPlaying())
                {
                    // Reposting only while playing lets the loop end by itself when playback
                    // pauses or stops.
                    player.seekBar.postDelayed(player.progressRunnable, 1000L);
                }
            } else
            {
                // With no seek bar, refreshState runs instead and the loop is not rescheduled.
                player.refreshState();
                return;
            }
        }
    }

    ProgressUpdater4(Audio41429 audio41429)
    {
        player = audio41429;
    }

    final Audio41429 player;
}
