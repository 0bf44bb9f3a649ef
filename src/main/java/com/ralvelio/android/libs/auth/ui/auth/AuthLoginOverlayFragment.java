/*
 * Inflates the overlay layout for the login screen and holds no logic; the login fragment adds it
 * hidden.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelio.android.libs.auth.R;

public class AuthLoginOverlayFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_login_overlay, container, false);
    }

}
