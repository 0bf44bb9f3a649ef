/*
 * Runs a two-step sign-in in one container. AuthLoginFragment takes the credentials, then
 * AuthDetailFragment, built from the /auth result, takes a label and a subscription. Both steps
 * use the fragment tags form, button and overlay, and the shared login callback picks a step by
 * which form is present. Each step runs its network call on a new thread through send, with its
 * inputs disabled and the overlay shown. Success moves to the detail step or finishes with
 * RESULT_OK. Failure enables the inputs again and shows a toast.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvelio.android.libs.auth.FourAuthenticationManager;
import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.network.auth.PostAuthResult;
import com.ralvelio.android.libs.auth.ui.detail.AuthDetailButtonFragment;
import com.ralvelio.android.libs.auth.ui.detail.AuthDetailFormFragment;
import com.ralvelio.android.libs.auth.ui.detail.AuthDetailFragment;

import java.util.concurrent.Callable;

/**
 * Signs in on AuthLoginFragment, then links this device on AuthDetailFragment; a stored link
 * returns RESULT_OK, back leaves with RESULT_CANCELED.
 */
public class AuthLoginActivity extends Activity implements AuthLoginButtonFragment.ILoginButton, AuthDetailButtonFragment.ILoginButton {

    /**
     * This instance writes the stored link, and other instances see it after they reload.
     */
    private FourAuthenticationManager auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auth_login);

        auth = new FourAuthenticationManager(this);

        // Only on a fresh start, because after recreation the fragment manager restores the
        // fragments itself and adding again would put a second login screen on top.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.auth_login_container, new AuthLoginFragment(), "login")
                    .commit();
        }
    }

    /**
     * Both screens' buttons land here; the "form" fragment tells which screen is shown.
     */
    @Override
    public void login() {
        Fragment form = getFragmentManager().findFragmentByTag("form");
        if (form instanceof AuthLoginFormFragment) {
            signIn((AuthLoginFormFragment) form);
        } else {
            link((AuthDetailFormFragment) form);
        }
    }

    private void signIn(final AuthLoginFormFragment form) {
        final AuthLoginButtonFragment button = (AuthLoginButtonFragment) getFragmentManager().findFragmentByTag("button");
        // Reads the fields on the main thread before the request starts, and the worker thread
        // sees only these final copies.
        final String username = form.getUsername();
        final String password = form.getPassword();
        // Disabling both inputs keeps a second tap from starting a parallel request while this one
        // runs.
        form.disable();
        button.disable();

        send(new Callable<Runnable>() {
            @Override
            public Runnable call() throws Exception {
                final PostAuthResult result = auth.authenticate(username, password);
                return new Runnable() {
                    @Override
                    public void run() {
                        // showDetail removes the old overlay along with the login parts, so a
                        // successful sign-in never has to hide it.
                        showDetail(result);
                    }
                };
            }
        }, new Runnable() {
            @Override
            public void run() {
                form.enable();
                button.enable();
            }
        }, R.string.auth_login_failed);
    }

    private void link(final AuthDetailFormFragment form) {
        final AuthDetailButtonFragment button = (AuthDetailButtonFragment) getFragmentManager().findFragmentByTag("button");
        // The /auth result is read back from the detail fragment's arguments under the key result.
        final PostAuthResult result = (PostAuthResult) getFragmentManager().findFragmentByTag("detail")
                .getArguments().getSerializable("result");
        final String label = form.getLabel();
        final PostAuthResult.SubscriptionResult subscription = form.getSubscription();
        form.disable();
        button.disable();

        send(new Callable<Runnable>() {
            @Override
            public Runnable call() throws Exception {
                auth.link(result, label, subscription);
                return new Runnable() {
                    @Override
                    public void run() {
                        // The overlay is left shown, since finishing closes the whole screen.
                        setResult(RESULT_OK);
                        finish();
                    }
                };
            }
        }, new Runnable() {
            @Override
            public void run() {
                form.enable();
                button.enable();
            }
        }, R.string.auth_link_failed);
    }

    /**
     * Runs request off the main thread behind the overlay, then the step that it returns on the
     * main thread; a failure hides the overlay, runs enable and shows the message instead.
     */
    private void send(final Callable<Runnable> request, final Runnable enable, final int message) {
        showOverlay(true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable next;
                try {
                    // Any exception, including the IOException from a refused or unreachable
                    // server, becomes the failure step.
                    next = request.call();
                } catch (Exception e) {
                    next = new Runnable() {
                        @Override
                        public void run() {
                            showOverlay(false);
                            enable.run();
                            Toast.makeText(AuthLoginActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    };
                }
                // Fragment changes and toasts belong on the main thread, so both outcomes are
                // posted there.
                runOnUiThread(next);
            }
        }).start();
    }

    private void showOverlay(boolean show) {
        Fragment overlay = getFragmentManager().findFragmentByTag("overlay");
        // An overlay fragment must be present under its tag, and show and hide only toggle its
        // view while it stays attached.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        (show ? transaction.show(overlay) : transaction.hide(overlay)).commit();
    }

    /**
     * The login screen's parts sit in this activity's FragmentManager beside it, under the tags
     * that the detail screen takes next, so they go. The login screen itself stays, hidden: its
     * keyboard listener stays on the window and needs it attached.
     */
    private void showDetail(PostAuthResult result) {
        FragmentManager fragments = getFragmentManager();
        FragmentTransaction transaction = fragments.beginTransaction();
        // Once these are gone, findFragmentByTag finds the detail screen's form and button, so the
        // next tap reaches link instead of signIn.
        for (String tag : new String[] {"logo", "form", "button", "overlay"}) {
            transaction.remove(fragments.findFragmentByTag(tag));
        }
        // One commit applies the removals, the hide and the add together, so both screens are
        // never shown at the same time.
        transaction.hide(fragments.findFragmentByTag("login"))
                .add(R.id.auth_login_container, AuthDetailFragment.newInstance(result), "detail")
                .commit();
    }
}
