/*
 * Shows a title-less dialog from codes_dialog_fragment whose send button only dismisses it. show
 * swaps out any dialog already tagged codes_dialog and adds the transaction to the back stack.
 */
package it.talvibex.flipplus.fragments;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import it.talvibex.flipplus.R;

public class CodesDialogFragment extends DialogFragment {

    /**
     * Returns null and shows nothing when activity is null; otherwise an earlier fragment with the
     * same tag is removed in the same transaction, so only one such dialog shows.
     */
    public static CodesDialogFragment show(AppCompatActivity activity) {

        CodesDialogFragment newFragment = null;

        if (activity != null) {

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("codes_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            // Adding to the back stack means Back pops the whole transaction, closing this dialog
            // and putting back any removed one.
            ft.addToBackStack(null);

            // Create and show the dialog.
            newFragment = new CodesDialogFragment();
            newFragment.show(ft, "codes_dialog");

        }
        return newFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // requestFeature must come before the dialog's content is set, which happens after this
        // view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.codes_dialog_fragment, container, false);

        View send = v.findViewById(R.id.sendButton);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CodesDialogFragment.this.dismiss();
            }
        });

        return v;
    }


}
