/*
 * Reuses InfoDialogFragment's dialog and show logic under its own tag, replacing only the message
 * with the help text.
 */
package it.talvibex.flipplus.fragments;

import android.support.v7.app.AppCompatActivity;

import it.talvibex.flipplus.R;

/**
 * What the reader's buttons do.
 */
public class HelpDialogFragment extends InfoDialogFragment {

    public static HelpDialogFragment show(AppCompatActivity activity) {
        return show(activity, new HelpDialogFragment(), "help_dialog");
    }

    @Override
    protected String getMessage() {
        return getString(R.string.help_message);
    }
}
