/*
 * Blink step for Audio41431's progress indicator: it shows the indicator when blinkVisible is
 * true, otherwise makes it INVISIBLE (4) so it keeps its layout space, then inverts blinkVisible.
 */
package com.dalvitix.dev24.swahiliaudiobible;

final class ToggleVisibilityRunnable
    implements Runnable
{

    final Audio41431 audio;

    @Override
    public final void run()
    {
        boolean toggled = false;
        // With no indicator nothing happens, and blinkVisible is not flipped either.
        if (audio.progressIndicator != null)
        {
            if (audio.blinkVisible)
                audio.progressIndicator.setVisibility(0);
            else
                audio.progressIndicator.setVisibility(4);
            Audio41431 audio41431 = audio;
            if (!audio.blinkVisible)
                toggled = true;
            audio41431.blinkVisible = toggled;
        }
    }

    ToggleVisibilityRunnable(Audio41431 audio41431)
    {
        audio = audio41431;
    }
}
