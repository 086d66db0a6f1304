package com.dalvitix.dev24.swahiliaudiobible;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs
{

    AboutDialogs()
    {
    }

    static AlertDialog createAboutDialog(Context context)
    {
        String s = context.getString(R.string.about_dialog_title, new Object[] {
            context.getString(R.string.app_name)
        });
        // The same themed wrapper is used to inflate the views and to build the dialog, so both
        // get the AboutDialog style.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AboutDialog);
        View layout = View.inflate(wrapper, R.layout.about_dialog, null);
        // Each view lookup is null-checked, so a layout without that view is skipped instead of
        // throwing.
        TextView textview = (TextView)layout.findViewById(R.id.app_version);
        if (textview != null)
            textview.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, new Object[] {
                getAppVersion(context)
            })));
        textview = (TextView)layout.findViewById(R.id.app_developer);
        if (textview != null)
        {
            // Without LinkMovementMethod, the anchor produced by Html.fromHtml would display but
            // not respond to taps.
            textview.setMovementMethod(LinkMovementMethod.getInstance());
            textview.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, new Object[] {
                "<b><a href=\"http://www.developer.example\">Example Developer</a></b>"
            })));
            textview.setVisibility(0);
        }
        textview = (TextView)layout.findViewById(R.id.build_version);
        if (textview != null)
            textview.setText(context.getString(R.string.about_dialog_build_version, new Object[] {
                "4.4.3/326"
            }));
        textview = (TextView)layout.findViewById(R.id.copyright);
        if (textview != null)
            textview.setText(context.getString(R.string.about_dialog_copyright, new Object[] {
                "2015"
            }));
        View view = layout.findViewById(R.id.about_separator);
        if (view != null)
            view.setVisibility(0);
        // Visibility 8 is View.GONE, so these views take no room; 0 above is View.VISIBLE.
        view = layout.findViewById(R.id.about_andromo);
        if (view != null)
            view.setVisibility(8);
        view = layout.findViewById(R.id.andromo_logo);
        if (view != null)
            view.setVisibility(8);
        view = layout.findViewById(R.id.andromo_banner);
        if (view != null)
            view.setVisibility(8);
        textview = (TextView)layout.findViewById(R.id.custom_text);
        if (textview != null)
            textview.setVisibility(8);
        AppSetup.init();
        View notice = layout.findViewById(R.id.analytics_notice);
        if (notice != null)
        {
            int visibility;
            if (Analytics.isNoticeRequired(context))
                visibility = 0;
            else
                visibility = 8;
            notice.setVisibility(visibility);
        }
        Analytics.logAction("About Dialog", "Shown");
        // A null click listener on the positive button means pressing OK only dismisses the
        // dialog.
        return (new AlertDialog.Builder(wrapper)).setTitle(s).setView(layout).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup throws
     * NameNotFoundException.
     */
    private static String getAppVersion(Context context)
    {
        String s = "";
        try
        {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), 128).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
        return s;
    }

    static void updateAnalyticsNotice(Dialog dialog)
    {
        // When analytics is disabled nothing is touched, so the notice keeps whatever visibility
        // it already had.
        if (Analytics.isEnabled())
        {
            View view = dialog.findViewById(R.id.analytics_notice);
            if (view != null)
            {
                int visibility;
                if (Analytics.isNoticeRequired(dialog.getContext()))
                    visibility = 0;
                else
                    visibility = 8;
                view.setVisibility(visibility);
            }
        }
    }
}
