/*
 * Click handler that opens the page string it was built with through About35555.openUrl; each link
 * view needs its own instance.
 */
package com.dalvitix.dev24.swahiliaudiobible;

import android.view.View;

final class LinkClickListener3 implements View.OnClickListener {
    final String page;
    final About35555 about;

    LinkClickListener3(About35555 about, String page) {
        this.about = about;
        this.page = page;
    }

    @Override
    public final void onClick(View v) {
        this.about.openUrl(this.page);
    }
}
