/*
 * Inflates a screen with one link view. Each tap builds a new OpenDirectLinkDialog for the current
 * context and shows it.
 */
package com.velsarex.player.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.velsarex.player.R;
import com.velsarex.player.dialogs.OpenDirectLinkDialog;

public class DirectPlayFragment extends Fragment {

    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE_BY_LOAD_PROFILE = 2;

    private boolean isRunning = false;

    public DirectPlayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_direct_play, container, false);

        rootView.findViewById(R.id.link).setOnClickListener(v -> {
            // A fresh dialog is made on every tap, so no input or state carries over from an
            // earlier one.
            OpenDirectLinkDialog myNewDialog = new OpenDirectLinkDialog(getContext());
            myNewDialog.show();
        });

        return rootView;
    }

}
