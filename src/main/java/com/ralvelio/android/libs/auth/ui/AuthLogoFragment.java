/*
 * Inflates the logo layout without attaching it to the container, because the fragment manager
 * adds the returned view itself.
 */
package com.ralvelio.android.libs.auth.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvelio.android.libs.auth.R;

/**
 * The library's logo, shown above the sign-in screens' forms.
 */
public class AuthLogoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_logo, container, false);
    }

}
