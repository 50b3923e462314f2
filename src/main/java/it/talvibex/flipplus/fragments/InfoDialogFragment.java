/*
 * Shows a one-button alert dialog whose text comes from getMessage, which subclasses override. The
 * static show helper adds the fragment in a back-stack transaction after removing any fragment
 * already under the same tag, so a second call replaces the dialog rather than stacking another.
 */
package it.talvibex.flipplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import it.talvibex.flipplus.BuildConfig;
import it.talvibex.flipplus.R;

/**
 * The app's name and version.
 */
public class InfoDialogFragment extends DialogFragment {

    /**
     * Same pattern as CodesDialogFragment with the tag "info_dialog".
     */
    public static InfoDialogFragment show(AppCompatActivity activity) {
        return show(activity, new InfoDialogFragment(), "info_dialog");
    }

    /**
     * Returns null and shows nothing when the activity is null; otherwise the removal of the old
     * fragment and the showing of the new one go into the same transaction.
     */
    static <T extends DialogFragment> T show(AppCompatActivity activity, T newFragment, String tag) {
        if (activity == null) {
            return null;
        }
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        Fragment prev = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding to the back stack lets Back undo the transaction.
        ft.addToBackStack(null);
        newFragment.show(ft, tag);
        return newFragment;
    }

    protected String getMessage() {
        return getString(R.string.info_message, getString(R.string.app_name), BuildConfig.VERSION_NAME);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
