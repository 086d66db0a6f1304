/*
 * Each run switches Audio41439's current-time view between visible and invisible, so repeated runs
 * make it blink. Nothing happens while timeCurrent is null.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class VisibilityToggleTask implements Runnable {
    final Audio41439 audio;

    VisibilityToggleTask(Audio41439 paramAudio41439)
    {
        audio = paramAudio41439;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrent != null)
        {
            boolean bool2 = audio.blinkVisible;
            if (bool2)
            {
                int i = 0;
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; INVISIBLE keeps the view's layout
                // space, so neighbouring views do not shift.
                audio.timeCurrent.setVisibility(i);
            }
            else
            {
                int j = 4;
                audio.timeCurrent.setVisibility(j);
            }
            boolean bool3 = audio.blinkVisible;
            boolean bool4 = !bool3;
            // The flag is flipped after the view is updated, so it holds the state to apply on the
            // next run.
            audio.blinkVisible = bool4;
        }
    }
}
