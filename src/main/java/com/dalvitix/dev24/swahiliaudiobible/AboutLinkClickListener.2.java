/*
 * Click handler that passes one fixed link string to the About35555 screen's openLink when the
 * view it is attached to is clicked.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class AboutLinkClickListener
    implements android.view.View.OnClickListener
{

    AboutLinkClickListener(About35555 about35555, String s)
    {
        about = about35555;
        link = s;
    }

    @Override
    public final void onClick(View view)
    {
        // The link is fixed at construction, so one listener is needed for each distinct link.
        about.openLink(link);
    }

    final About35555 about;
    final String link;
}
