/*
 * Click listener bound at construction to one URL, which it passes to the About35555 screen's
 * openUrl each time its view is tapped.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class AboutLinkClickListener implements View.OnClickListener {
    final About35555 about;
    final String url;

    AboutLinkClickListener(About35555 pAbout, String pUrl) {
        about = pAbout;
        url = pUrl;
    }

    @Override
    public void onClick(View pView) {
        about.openUrl(url);
    }
}
