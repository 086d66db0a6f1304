/*
 * Runnable that copies the playback position into the Audio41430 seek bar and time label. While
 * the service is playing it reposts progressRunnable every second; once playback stops, the
 * posting ends. Without a seek bar it calls refreshState instead, and without a service it does
 * nothing.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ProgressUpdater22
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
                // -1 means there is no position. The bar still receives -1, which ProgressBar
                // clamps to its minimum, and the label shows "0:00".
                if (position != -1)
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime(player.formatTime(position));
                } else
                {
                    player.seekBar.setProgress(position);
                    player.setCurrentTime("0:00");
                }
                if (player.audioService.isPlaying())
                {
                    // A repost happens only while playing, so a pause or stop ends the one-second
                    // loop after the current run.
                    player.seekBar.postDelayed(player.progressRunnable, 1000L);
                }
            } else
            {
                // With no seek bar, the screen state is refreshed and nothing is reposted.
                player.refreshState();
                return;
            }
        }
    }

    ProgressUpdater22(Audio41430 audio41430)
    {
        player = audio41430;
    }

    final Audio41430 player;
}
