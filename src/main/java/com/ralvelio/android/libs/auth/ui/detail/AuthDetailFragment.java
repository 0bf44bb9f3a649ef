/*
 * Builds the detail screen by placing four child fragments into containers of its layout: logo,
 * form, button and a hidden overlay. A global-layout listener shifts the LinearLayout weights of
 * the logo, form and button in portrait, based on how far the main layout has shrunk below the
 * window's root view. The PostAuthResult arrives in this fragment's arguments and is passed on to
 * the form fragment, which needs it to build its fields. Children are added through the manager
 * that holds this fragment and are found by tag on restore.
 */
package com.ralvelio.android.libs.auth.ui.detail;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.network.auth.PostAuthResult;
import com.ralvelio.android.libs.auth.ui.AuthLogoFragment;

public class AuthDetailFragment extends Fragment {

    private View top;
    private View mid;
    private View bot;

    /**
     * Use this instead of the constructor, since onCreateView reads the "result" argument and
     * fails without it.
     */
    public static AuthDetailFragment newInstance(PostAuthResult result) {
        AuthDetailFragment frag = new AuthDetailFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("result", result);
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_auth_detail, container, false);

        // Children are added only on first creation; after a restore the manager brings them back,
        // and adding them again would duplicate the tags.
        if(savedInstanceState == null) {
            Fragment overlay = new AuthDetailOverlayFragment();
            // The form is built from the same result object this fragment received.
            getFragmentManager().beginTransaction()
                    .add(R.id.auth_detail_logo, new AuthLogoFragment(), "logo")
                    .add(R.id.auth_detail_form, AuthDetailFormFragment.newInstance((PostAuthResult)getArguments().getSerializable("result")), "form")
                    .add(R.id.auth_detail_button, new AuthDetailButtonFragment(), "button")
                    .add(R.id.auth_detail_overlay, overlay, "overlay")
                    .hide(overlay)
                    .commit();
        } else {
            // After a restore the overlay is looked up by its tag and hidden again.
            Fragment overlay = getFragmentManager().findFragmentByTag("overlay");
            getFragmentManager().beginTransaction()
                    .hide(overlay)
                    .commit();
        }
        // These are the containers whose layout params the listener changes.
        top = root.findViewById(R.id.auth_detail_logo);
        mid = root.findViewById(R.id.auth_detail_form);
        bot = root.findViewById(R.id.auth_detail_button);

        final View activityRootView = root.findViewById(R.id.auth_detail_main);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Only portrait changes the weights; in landscape the listener does
                        // nothing.
                        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            // Example: a root of 1280 px and a main layout of 700 px give 580,
                            // which is above 100, so the _with_kb weights are used. A gap of 100
                            // or less restores the normal weights.
                            int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                            // All three containers need a LinearLayout parent, or the casts throw
                            // ClassCastException.
                            LinearLayout.LayoutParams tp = (LinearLayout.LayoutParams)top.getLayoutParams();
                            LinearLayout.LayoutParams mp = (LinearLayout.LayoutParams)mid.getLayoutParams();
                            LinearLayout.LayoutParams bp = (LinearLayout.LayoutParams)bot.getLayoutParams();
                            if (heightDiff > 100) {
                                tp.weight = getResources().getInteger(R.integer.auth_detail_top_with_kb);
                                // Setting the params again requests a relayout, so the new weight
                                // is applied.
                                top.setLayoutParams(tp);
                                mp.weight = getResources().getInteger(R.integer.auth_detail_mid_with_kb);
                                mid.setLayoutParams(mp);
                                bp.weight = getResources().getInteger(R.integer.auth_detail_bot_with_kb);
                                bot.setLayoutParams(bp);
                            } else {
                                tp.weight = getResources().getInteger(R.integer.auth_detail_top);
                                top.setLayoutParams(tp);
                                mp.weight = getResources().getInteger(R.integer.auth_detail_mid);
                                mid.setLayoutParams(mp);
                                bp.weight = getResources().getInteger(R.integer.auth_detail_bot);
                                bot.setLayoutParams(bp);
                            }
                        }
                    }
                }
        );
        return root;
    }
}
