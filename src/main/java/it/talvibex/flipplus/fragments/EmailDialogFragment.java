/*
 * Shows a title-less dialog with a text box; send builds a mailto intent addressed to an address
 * from resources, with a resource subject and the typed text as body, opens an app chooser, then
 * dismisses the dialog. show replaces any earlier dialog tagged email_dialog and puts the
 * transaction on the back stack.
 */
package it.talvibex.flipplus.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import it.talvibex.flipplus.R;

public class EmailDialogFragment extends DialogFragment {

    /**
     * Returns null and shows nothing when activity is null.
     */
    public static EmailDialogFragment show(AppCompatActivity activity) {

        EmailDialogFragment newFragment = null;

        if (activity != null) {

            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("email_dialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);

            // Create and show the dialog.
            newFragment = new EmailDialogFragment();
            newFragment.show(ft, "email_dialog");

        }
        return newFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.email_dialog_fragment, container, false);

        View send = v.findViewById(R.id.sendButton);
        v.findViewById(R.id.progress);
        final EditText edit = (EditText) v.findViewById(R.id.text);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String emailString = getString(R.string.send_email_email);

                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto
                // links.
                Uri uri = Uri.fromParts("mailto", emailString, null);
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.send_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, edit.getText().toString());

                // The address is also passed as EXTRA_EMAIL, which takes an array of addresses.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailString});
                // Any failure while starting the chooser is reported as a long toast instead of
                // escaping the click handler.
                try {
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_intent_title)));
                } catch (Throwable e) {
                    Toast.makeText(edit.getContext(), getString(R.string.send_email_intent_error), Toast.LENGTH_LONG).show();
                }


                // Dismissed whether or not the chooser started, so the typed text is not kept
                // after a failure.
                EmailDialogFragment.this.dismiss();
            }
        });

        return v;
    }


}
