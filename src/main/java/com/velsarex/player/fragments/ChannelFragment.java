/*
 * Shows a screen whose one action is a send_mail button that opens an app chooser for an email
 * draft to a fixed support address, with an empty subject and body.
 */
package com.velsarex.player.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsarex.player.R;

import java.util.Locale;

public class ChannelFragment extends Fragment {
    public ChannelFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_canales, container, false);

        // Lets this fragment add items to the host activity's options menu.
        setHasOptionsMenu(true);

        rootView.findViewById(R.id.send_mail)
                .setOnClickListener(view -> sendMail());

        return rootView;
    }

    private void sendMail() {
        // ACTION_SENDTO with a mailto URI limits the targets to apps that handle mailto links, and
        // createChooser has the user pick one of them each time.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", "support@player.example", null));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(Locale.getDefault(), ""));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, getString(R.string.lblSendEmail)));
    }

    @Override
    public void onResume() {
        super.onResume();

    }




}
