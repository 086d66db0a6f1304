/*
 * Runnable that flips the current-time view between visible and invisible on each run, using a
 * flag on Audio41430 as the blink phase.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class BlinkRunnable22 implements Runnable
{
    BlinkRunnable22(Audio41430 audio41429)
    {
        player = audio41429;
    }

    @Override
    public final void run()
    {
        // Nothing happens, and the phase stays as it is, until the time view exists.
        if (player.timeCurrent != null)
        {
            if (player.forceReload)
            {
                // With the flag true the view is shown (0 is View.VISIBLE); otherwise it is hidden
                // but keeps its space (4 is View.INVISIBLE).
                player.timeCurrent.setVisibility(0);
            } else
            {
                player.timeCurrent.setVisibility(4);
            }
            // Flipping after the visibility change makes the next run do the opposite: true shows
            // and sets false, then the next run hides and sets true.
            player.forceReload = !player.forceReload;
        }
    }

    final Audio41430 player;
}
