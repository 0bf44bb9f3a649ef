/*
 * Shows a dialog listing the subscriptions in a PostAuthResult and reports the tapped one to the
 * hosting activity. The result travels in the fragment's arguments and is unpacked once the
 * activity exists to fill the list. It is read again on a click, so the callback gets both the
 * whole result and the chosen entry. The host must implement ISubscriptionSelect, which is checked
 * on attach, and the dialog dismisses itself after a choice.
 */
package com.ralvelio.android.libs.auth.ui.auth;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.network.auth.PostAuthResult;

import java.util.List;

public class AuthSubscriptionSelectDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private ListView list;
    private ISubscriptionSelect listener;
    private List<PostAuthResult.SubscriptionResult> listItems;

    /**
     * The framework re-creates fragments through this no-argument constructor, which is why data
     * is passed through newInstance and the arguments bundle.
     */
    public AuthSubscriptionSelectDialogFragment() {
    }

    public static AuthSubscriptionSelectDialogFragment newInstance(PostAuthResult result) {
        AuthSubscriptionSelectDialogFragment fragment = new AuthSubscriptionSelectDialogFragment();
        Bundle args = new Bundle();
        // The result must be Serializable to be stored under the key "result", which
        // onActivityCreated and onItemClick read back.
        args.putSerializable("result", result);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with no parent, so the root's layout params from the XML are not
        // applied.
        View view = inflater.inflate(R.layout.fragment_auth_subscription_select, null, false);

        list = (ListView) view.findViewById(R.id.list);

        // getDialog is non-null here only when the fragment is shown as a dialog.
        getDialog().setTitle(getString(R.string.auth_subscription_select_title));

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // listItems keeps the same list the adapter shows, so a click position maps straight to an
        // item in it.
        listItems = ((PostAuthResult)getArguments().getSerializable("result")).getSubscriptions();
        list.setAdapter(new SubscriptionListAdapter(getActivity(), listItems));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onAttach(Activity ac) {
        super.onAttach(ac);

        // Failing at attach reports a wrong host at once, rather than at the first click.
        if (!(ac instanceof ISubscriptionSelect)) {
            throw new IllegalStateException("Not an instance of ISubscriptionSelect");
        }

        listener = (ISubscriptionSelect) ac;
    }

    @Override
    public void onDetach() {
        // Dropping the reference stops this fragment from holding the detached activity.
        listener = null;
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Re-reads the whole result from the arguments and passes it along with the tapped entry;
        // for example, position 2 gives the third subscription.
        listener.subscriptionSelected(
                (PostAuthResult)getArguments().getSerializable("result"),
                listItems.get(position));
        dismiss();
    }

    public class SubscriptionListAdapter extends ArrayAdapter<PostAuthResult.SubscriptionResult> {

        List<PostAuthResult.SubscriptionResult> items;

        public SubscriptionListAdapter(Context context, List<PostAuthResult.SubscriptionResult> items) {
            // Each row uses the platform two-line item, with the subscription label on top and the
            // deployment URL below.
            super(context, android.R.layout.simple_list_item_2, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            // Recycled rows are reused and only their text is reset, which avoids a new inflation
            // for every row.
            if (convertView == null) {
                result = View.inflate(getContext(), android.R.layout.simple_list_item_2, null);
            }

            TextView title = (TextView) result.findViewById(android.R.id.text1);
            TextView subtitle = (TextView) result.findViewById(android.R.id.text2);

            PostAuthResult.SubscriptionResult item = items.get(position);
            title.setText(item.getSubscriptionLabel());
            subtitle.setText(item.getDeploymentUrl());

            return result;
        }
    }

    public interface ISubscriptionSelect {

        void subscriptionSelected(PostAuthResult result,
                                  PostAuthResult.SubscriptionResult subscription);
    }
}
