/*
 * Builds the login screen by placing the logo, form, button and a hidden overlay fragment into
 * four containers of its layout. It then shares out vertical space among the logo, form and button
 * in portrait whenever the layout changes. A global-layout listener compares the window's root
 * height with the main layout's height. When the gap is more than 100 pixels it switches to a
 * second set of LinearLayout weights read from integer resources. The child fragments are added
 * through the same manager that holds this fragment and can be found later by tag.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.ui.AuthLogoFragment;

public class AuthLoginFragment extends Fragment {

    private View top;
    private View mid;
    private View bot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_auth_login, container, false);

        // Children are added only on first creation. After a restore the fragment manager
        // re-creates them itself, and adding them again would make duplicates under the same tags.
        if(savedInstanceState == null) {
            Fragment overlay = new AuthLoginOverlayFragment();
            getFragmentManager().beginTransaction()
                    .add(R.id.auth_login_logo, new AuthLogoFragment(), "logo")
                    .add(R.id.auth_login_form, new AuthLoginFormFragment(), "form")
                    .add(R.id.auth_login_button, new AuthLoginButtonFragment(), "button")
                    .add(R.id.auth_login_overlay, overlay, "overlay")
                    .hide(overlay)
                    .commit();
        } else {
            // On restore the overlay is found by its tag and hidden again, so it does not appear
            // after re-creation.
            Fragment overlay = getFragmentManager().findFragmentByTag("overlay");
            getFragmentManager().beginTransaction()
                    .hide(overlay)
                    .commit();
        }
        // These are the container views, not the child fragments' views, and their layout params
        // are what the listener rewrites.
        top = root.findViewById(R.id.auth_login_logo);
        mid = root.findViewById(R.id.auth_login_form);
        bot = root.findViewById(R.id.auth_login_button);

        final View activityRootView = root.findViewById(R.id.auth_login_main);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Landscape is left untouched and keeps whatever weights the containers
                    // already have.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // Example: a root height of 1920 px and a main layout of 1100 px give 820,
                        // which is above 100, so the _with_kb weights apply. With 1920 and 1850
                        // the gap is 70, and the normal weights come back.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        // The casts assume all three containers sit directly inside a
                        // LinearLayout; any other parent throws ClassCastException.
                        LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams)top.getLayoutParams();
                        LinearLayout.LayoutParams mp = (LinearLayout.LayoutParams)mid.getLayoutParams();
                        LinearLayout.LayoutParams bp = (LinearLayout.LayoutParams)bot.getLayoutParams();
                        if (heightDiff > 100) {
                            tp.weight = getResources().getInteger(R.integer.auth_login_top_with_kb);
                            // setLayoutParams is needed for the new weight to take effect, because
                            // changing the field alone does not request a new layout.
                            top.setLayoutParams(tp);
                            mp.weight = getResources().getInteger(R.integer.auth_login_mid_with_kb);
                            mid.setLayoutParams(mp);
                            bp.weight = getResources().getInteger(R.integer.auth_login_bot_with_kb);
                            bot.setLayoutParams(bp);
                        } else {
                            tp.weight = getResources().getInteger(R.integer.auth_login_top);
                            top.setLayoutParams(tp);
                            mp.weight = getResources().getInteger(R.integer.auth_login_mid);
                            mid.setLayoutParams(mp);
                            bp.weight = getResources().getInteger(R.integer.auth_login_bot);
                            bot.setLayoutParams(bp);
                        }
                    }
                }
            }
        );
        return root;
    }
}
