/*
 * Holds the username and password inputs of the login screen. It reads their current text on
 * demand and switches both fields on or off together. The getters and toggles use views bound in
 * onCreateView, so they work only once the view exists.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ralvelio.android.libs.auth.R;

public class AuthLoginFormFragment extends Fragment {

    private EditText input_username;
    private EditText input_password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_auth_login_form, container, false);

        input_username = (EditText) root.findViewById(R.id.input_username);
        input_password = (EditText) root.findViewById(R.id.input_password);

        return root;
    }

    /**
     * Returns the text exactly as typed, without trimming, so an empty field gives an empty
     * string.
     */
    public String getUsername() {
        return input_username.getEditableText().toString();
    }

    public String getPassword() {
        return input_password.getEditableText().toString();
    }

    /**
     * Both fields always change together, so the form is never half enabled.
     */
    public void enable() {
        input_username.setEnabled(true);
        input_password.setEnabled(true);
    }

    public void disable() {
        input_username.setEnabled(false);
        input_password.setEnabled(false);
    }

}
