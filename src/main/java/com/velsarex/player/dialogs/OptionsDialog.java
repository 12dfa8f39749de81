/*
 * A full-screen, untitled options dialog with three buttons: rate the app in the store, write a
 * feedback email, or share a text naming the package. Each listener builds an intent, starts it
 * through the static MainActivity.activity rather than through this dialog's context, and then
 * closes the dialog. The listener fields are set by their initializers before the constructor body
 * runs, so setListeners finds them non-null.
 */
package com.velsarex.player.dialogs;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velsarex.player.MainActivity;
import com.velsarex.player.R;

public class OptionsDialog extends Dialog {

    public Context mContext;
    View v = null;

    public OptionsDialog(Context context) {
        super(context);

        mContext = context;

        // The feature must be requested before setContentView; requesting it after content is
        // added makes the platform throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.options);

        // Clearing the decor view's background leaves only the layout's own drawing visible around
        // the content.
        v =  getWindow().getDecorView();
        v.setBackgroundResource(android.R.color.transparent);


        // Taps outside do not close the dialog, so it closes through one of the three buttons or
        // the back key.
        setCanceledOnTouchOutside(false);


        // Called after setContentView, so the window stretches to fill the screen instead of
        // wrapping the layout.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);


        setListeners();

    }


    private void setListeners(){


        findViewById(R.id.btnComentario).setOnClickListener(EnviarComentario);
        findViewById(R.id.btnValora).setOnClickListener(ValorarClick);
        findViewById(R.id.btnCompartir).setOnClickListener(Compartir);


    }


    /**
     * Tries the market: scheme first so an installed store app opens; when no activity handles it,
     * ActivityNotFoundException sends control to the web page for the same package id.
     */
    private final View.OnClickListener ValorarClick = view -> {


        final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object
        try {
            MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            MainActivity.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }


        // Reached after either branch has started its intent, so the dialog closes only once the
        // store page is launched.
        dismiss();
    };


    /**
     * ACTION_SENDTO with a mailto URI restricts the chooser to mail apps; the subject comes from a
     * string resource and the body starts empty.
     */
    private final View.OnClickListener EnviarComentario = view -> {
        String YOUR_EMAIL_ADDRESS = "support@mail.example";

        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", YOUR_EMAIL_ADDRESS, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.lblAppNameSuggest));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        // The chooser is titled with a localized string, so the user picks the mail app every
        // time.
        MainActivity.activity.startActivity(Intent.createChooser(intent, getContext().getString(R.string.lbEmailSent)));


        dismiss();
    };


    /**
     * The shared text is the localized lead-in with the package name appended directly, so any
     * space between them must come from the string resource.
     */
    private final View.OnClickListener Compartir = view -> {
        String SHARE = "";


        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);


        final String appPackageName = getContext().getPackageName(); // getPackageName() from Context or Activity object

        SHARE= getContext().getString(R.string.lblTestThisFantasticApp) + appPackageName;
        sendIntent.putExtra(Intent.EXTRA_TEXT, SHARE);
        // The text/plain type lets any app that accepts plain text receive the share.
        sendIntent.setType("text/plain");
        MainActivity.activity.startActivity(Intent.createChooser(sendIntent,
                getContext().getString(R.string.lblShare)));


        dismiss();
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }
}
