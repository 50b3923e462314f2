/*
 * Shows a dialog listing subscription options, which starts with a loader and is filled later
 * through setData. show adds the fragment under the tag "subscriptions_dialog_", and
 * onCreateDialog inflates the layout and keeps the list and loader views in fields. setData must
 * therefore run after onCreateDialog: it dismisses the dialog when there is nothing to show, and
 * otherwise it fills the list and hides the loader. Tapping an option that is not yet subscribed
 * posts a PurchaseProduct event on the EventBus.
 */
package it.talvibex.flipplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.AppSubscriptionInfo;
import it.talvibex.flipplus.data.events.PurchaseProduct;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SubscriptionsDialogFragment extends DialogFragment {
    /**
     * Set only in onCreateDialog, so it stays null until the dialog has been created.
     */
    private ListView mSubscriptionsListView;
    private View mLoader;

    public SubscriptionsDialogFragment() {
    }

    public static SubscriptionsDialogFragment show(final AppCompatActivity activity) {
        //take care of dialog/fragment
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        SubscriptionsDialogFragment prev = (SubscriptionsDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("subscriptions_dialog_");

        ft.addToBackStack("subscriptions_dialog_");
        if (prev != null) {
            ft.remove(prev);
        }

        SubscriptionsDialogFragment dialogFragment = new SubscriptionsDialogFragment();

        // Uses a plain commit, which throws if the activity has already saved its state.
        activity.getSupportFragmentManager().beginTransaction().add(dialogFragment, "subscriptions_dialog_").commit();

        return dialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.select_subscription_dialog_title);

        View root = View.inflate(context, R.layout.subscriptions_dialog, null);

        // Both views are kept in fields so that setData can fill the list and hide the loader
        // later.
        mSubscriptionsListView = (ListView) root.findViewById( R.id.listView);

        mLoader = root.findViewById(R.id.loader);

        builder.setView(root);

        final Dialog dialog = builder.create();
        builder.create();
        dialog.show();

        return dialog;
    }

    /**
     * A null or empty list dismisses the dialog and shows a long toast instead of an empty list.
     */
    public void setData(final List<AppSubscriptionInfo> infoList) {
        if (infoList == null || infoList.isEmpty()) {
            dismiss();
            Toast.makeText(getActivity(), R.string.no_subscriptions_found_msg, Toast.LENGTH_LONG).show();
            return;
        }
        ArrayAdapter<AppSubscriptionInfo> modeAdapter = new ArrayAdapter<AppSubscriptionInfo>(
                getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, infoList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each row is inflated fresh from item_app_subscription, and the passed
                // convertView is not used.
                View v = View.inflate(getActivity(), R.layout.item_app_subscription, null);
                final AppSubscriptionInfo info = infoList.get(position);

                TextView title = (TextView) v.findViewById(R.id.title);
                TextView desc = (TextView) v.findViewById(R.id.desc);
                TextView price = (TextView) v.findViewById(R.id.price);
                TextView started = (TextView) v.findViewById(R.id.started);

                // Options the user already has are shown with their text views disabled; the
                // started view only gets its enabled state and no text.
                title.setEnabled(!info.subscribed);
                desc.setEnabled(!info.subscribed);
                price.setEnabled(!info.subscribed);
                started.setEnabled(!info.subscribed);

                title.setText(info.title);
                desc.setText(info.description);
                price.setText(info.price);

                return v;
            }
        };

        mSubscriptionsListView.setAdapter(modeAdapter);

        // Hidden only once the adapter is in place, so the loader shows until the first non-empty
        // list arrives.
        mLoader.setVisibility(View.GONE);

        mSubscriptionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                final AppSubscriptionInfo asi = infoList.get(position);
                // An option already subscribed only shows a toast. Otherwise a purchase event is
                // posted for its SKU with isSingle set to false, and the dialog stays open.
                if (asi.subscribed) {
                    Toast.makeText(getActivity(), R.string.already_subscribed, Toast.LENGTH_LONG).show();
                } else {
                    PurchaseProduct pp = new PurchaseProduct(asi.skuId);
                    pp.isSingle = false;
                    EventBus.getDefault().post(pp);
                }
            }
        });

    }
}
