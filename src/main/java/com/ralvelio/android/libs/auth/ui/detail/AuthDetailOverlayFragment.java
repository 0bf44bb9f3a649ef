/*
 * Inflates the overlay layout for the detail screen and has no behaviour of its own; the detail
 * fragment adds it and keeps it hidden.
 */
package com.ralvelio.android.libs.auth.ui.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelio.android.libs.auth.R;

public class AuthDetailOverlayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_detail_overlay, container, false);
    }

}
