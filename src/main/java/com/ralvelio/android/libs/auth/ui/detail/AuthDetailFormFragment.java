/*
 * Shows the detail form: a label field prefilled from the PostAuthResult in its arguments and a
 * spinner of that result's subscriptions. The current spinner choice is kept in a field. It starts
 * at the first subscription and is updated by the selection callbacks, so getSubscription returns
 * an entry even before the user picks one. The nested adapter draws the closed spinner with the
 * label only and the open dropdown with the label and the deployment URL.
 */
package com.ralvelio.android.libs.auth.ui.detail;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvelio.android.libs.auth.R;
import com.ralvelio.android.libs.auth.network.auth.PostAuthResult;

import java.util.List;

public class AuthDetailFormFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    private EditText input_label;
    private Spinner input_subscription;

    private SubscriptionListAdapter adapter;
    /**
     * Follows the spinner's current item, and is null until onCreateView runs.
     */
    private PostAuthResult.SubscriptionResult selected;

    /**
     * The result goes into the arguments bundle under "result" so that it survives re-creation of
     * the fragment.
     */
    public static AuthDetailFormFragment newInstance(PostAuthResult result) {
        AuthDetailFormFragment frag = new AuthDetailFormFragment();
        Bundle extras = new Bundle();
        extras.putSerializable("result", result);
        frag.setArguments(extras);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_auth_detail_form, container, false);

        PostAuthResult result = (PostAuthResult)getArguments().getSerializable("result");

        List<PostAuthResult.SubscriptionResult> subs = result.getSubscriptions();

        input_label = (EditText) root.findViewById(R.id.input_label);
        // The field starts with the thing's label from the result, and getLabel later returns
        // whatever the user has edited it to.
        input_label.setText(result.getThing().getLabel());

        input_subscription = (Spinner) root.findViewById(R.id.input_subscription);

        adapter = new SubscriptionListAdapter(getActivity(), subs);
        // Needs at least one subscription, because on an empty list getItem(0) throws
        // IndexOutOfBoundsException before the view is returned.
        selected = adapter.getItem(0);
        input_subscription.setAdapter(adapter);
        // From here on, selection changes keep selected in step with the spinner.
        input_subscription.setOnItemSelectedListener(this);

        return root;
    }

    public String getLabel() {
        return input_label.getEditableText().toString();
    }

    /**
     * Returns the first subscription until the user picks another; choosing the second row makes
     * this return items.get(1).
     */
    public PostAuthResult.SubscriptionResult getSubscription() {
        return selected;
    }

    public void enable() {
        input_label.setEnabled(true);
        input_subscription.setEnabled(true);
    }

    public void disable() {
        input_label.setEnabled(false);
        input_subscription.setEnabled(false);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selected = adapter.getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Falls back to the first entry rather than keeping a stale choice.
        selected = adapter.getItem(0);
    }
    
    /**
     * The closed spinner shows a single line, while the open dropdown shows two lines per entry.
     */
    public class SubscriptionListAdapter extends ArrayAdapter<PostAuthResult.SubscriptionResult> {

        List<PostAuthResult.SubscriptionResult> items;

        public SubscriptionListAdapter(Context context, List<PostAuthResult.SubscriptionResult> items) {
            super(context, android.R.layout.simple_list_item_2, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if (convertView == null) {
                // This layout comes from the library's own resources, not android.R. It must
                // contain a TextView with id android.R.id.text1 for the lookup below to succeed.
                result = View.inflate(getContext(), R.layout.simple_list_item_1, null);
            }

            TextView title = (TextView) result.findViewById(android.R.id.text1);

            PostAuthResult.SubscriptionResult item = items.get(position);
            title.setText(item.getSubscriptionLabel());

            return result;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View result = convertView;
            if (convertView == null) {
                // Dropdown rows use the platform two-line item and show the deployment URL under
                // the label.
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
}
