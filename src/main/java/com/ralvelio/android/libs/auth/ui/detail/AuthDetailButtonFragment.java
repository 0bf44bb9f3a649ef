/*
 * Shows the link button of the detail screen and passes clicks to the hosting activity through its
 * own nested ILoginButton interface. This is a separate type from the login screen's interface of
 * the same name, and the host must implement this one.
 */
package com.ralvelio.android.libs.auth.ui.detail;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralvelio.android.libs.auth.R;

public class AuthDetailButtonFragment extends Fragment implements View.OnClickListener {

    Button link;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_auth_detail_button, container, false);
        link = (Button) root.findViewById(R.id.input_link);
        link.setOnClickListener(this);

        return root;
    }

    /**
     * A host that does not implement this nested interface makes the cast throw
     * ClassCastException.
     */
    @Override
    public void onClick(View v) {
        ((ILoginButton) getActivity()).login();
    }

    /**
     * Re-enables the button bound in onCreateView; it pairs with disable below.
     */
    public void enable() {
        link.setEnabled(true);
    }

    /**
     * Only valid after onCreateView has run, since link is assigned there.
     */
    public void disable() {
        link.setEnabled(false);
    }

    public interface ILoginButton {
        void login();
    }
}
