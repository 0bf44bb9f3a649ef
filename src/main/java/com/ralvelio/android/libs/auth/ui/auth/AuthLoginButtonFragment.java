/*
 * Shows a single login button and passes each click to the hosting activity, which must implement
 * the nested ILoginButton interface. The enable and disable methods let the host switch the button
 * on and off.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvelio.android.libs.auth.R;

public class AuthLoginButtonFragment extends Fragment implements View.OnClickListener {

    Button login;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_auth_login_button, container, false);
        login = (Button) root.findViewById(R.id.input_login);
        login.setOnClickListener(this);

        return root;
    }

    /**
     * The cast throws ClassCastException if the hosting activity does not implement ILoginButton.
     */
    @Override
    public void onClick(View v) {
        ((ILoginButton) getActivity()).login();
    }

    /**
     * Uses the button bound in onCreateView, so calling enable or disable before the view exists
     * hits a null field.
     */
    public void enable() {
        login.setEnabled(true);
    }

    public void disable() {
        login.setEnabled(false);
    }

    public interface ILoginButton {
        void login();
    }
}
