/*
 * Runnable that blinks the Audio41429 current-time view by toggling it between visible and
 * invisible, with resumeRequested holding the blink phase between runs.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class BlinkRunnable3 implements Runnable
{

    BlinkRunnable3(Audio41429 audio41429)
    {
        player = audio41429;
    }

    @Override
    public final void run()
    {
        // When the time view has not been created yet, the run does nothing and the phase does not
        // advance.
        if (player.timeCurrentView != null)
        {
            if (player.resumeRequested)
            {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the view keeps its layout space
                // while hidden.
                player.timeCurrentView.setVisibility(0);
            } else
            {
                player.timeCurrentView.setVisibility(4);
            }
            // Toggling the shared flag after each run gives the alternation: show, hide, show and
            // so on.
            player.resumeRequested = !player.resumeRequested;
        }
    }

    final Audio41429 player;
}
