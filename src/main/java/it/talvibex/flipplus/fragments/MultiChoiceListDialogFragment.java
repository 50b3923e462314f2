package it.talvibex.flipplus.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import it.talvibex.flipplus.R;
import it.talvibex.flipplus.models.Brand;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select dialog over brands. Every selection is an index into the brands list, not a brand
 * object.
 */
public class MultiChoiceListDialogFragment extends DialogFragment {
    // the elements to show
    private List<Brand> brands;
    // the listener for the actions
    private MultiChoiceListDialogListener dialogListener;
    // the selected items indexes
    private Set<Integer> selectedItemsIndexList;
    // Lista degli elementi selezionati attualmente
    private Set<Integer> lastValid = new HashSet<>();

    /**
     * Show the dialog
     * @param activity the parent activity
     * @param validBrands lista degli indici degli editori da mostrare selezionati esempio se abbiamo i brand 0: "Domus", 1: "Abitare" ecc... per mostrare i primi due sarà array[0,1]
     * @param brandsList [0: "Domus", 1: "Abitare", ...]
     * @param listDialogListener the listener for the ok/cancel actions
     * @return the instance of the dialog
     */
    public static MultiChoiceListDialogFragment
    show(final AppCompatActivity activity, final Set<Integer> validBrands, final List<Brand> brandsList, final MultiChoiceListDialogListener listDialogListener) {
        //take care of dialog/fragment
        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
        MultiChoiceListDialogFragment prev = (MultiChoiceListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("brands_dialog_");

        ft.addToBackStack("brands_dialog_");
        if (prev != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(prev).commitAllowingStateLoss();
        }

        MultiChoiceListDialogFragment mclFragment = new MultiChoiceListDialogFragment();

        mclFragment.brands = brandsList;
        // Retained so that brands, the listener and lastValid survive a configuration change. They
        // are plain fields, not arguments.
        mclFragment.setRetainInstance(true);
        mclFragment.dialogListener = listDialogListener;

        // Costruisco la lista degli editori da visualizzare
        for (int i = 0; i < brandsList.size(); i++) {
            // A null validBrands preselects every brand. Indexes outside the list are ignored.
            // Example: 3 brands with validBrands {0, 5} gives lastValid {0}.
            if (validBrands == null || validBrands.contains(i)) {
                mclFragment.lastValid.add(i);
            }
        }

        // commitAllowingStateLoss does not throw after the activity has saved its state, but the
        // add may then be lost on restore.
        activity.getSupportFragmentManager().beginTransaction().add(mclFragment, "brands_dialog_").commitAllowingStateLoss();

        return mclFragment;
    }

    /**
     * Every time the dialog is built, checks restart from lastValid, so changes that were never
     * confirmed are discarded.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // initialize the selected items index list
        selectedItemsIndexList = new HashSet<>();

        // here I'll mange the select/unselect list elements
        final boolean[] isSelectedArray = new boolean[brands.size()];

        // use a builder to ease dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        final String[] brandsList = new String[brands.size()];
        for (int i = 0; i < brandsList.length; i++) {
            brandsList[i] = brands.get(i).name;
            if (lastValid.contains(i)) {
                selectedItemsIndexList.add(i);
                isSelectedArray[i] = true;
            }
            else
                isSelectedArray[i] = false;
        }

        // set the dialog title
        builder.setTitle(R.string.select_brand)
                .setMultiChoiceItems(brandsList, isSelectedArray,
                        // Set the state of the dialog based on clicks
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                                Log.e("T", "Is checked: "+which+" -> "+isChecked);
                                // A Set makes repeated adds harmless. The int index is boxed, so
                                // remove takes out the matching value rather than a position.
                                if (isChecked) {
                                    // if the user checked the item, add it to the selected items
                                    selectedItemsIndexList.add(which);
                                } else if (selectedItemsIndexList.contains(which)) {
                                    // else if the item is already in the array, remove it
                                    selectedItemsIndexList.remove(which);
                                }
                            }
                        })
                // confirm
                .setPositiveButton(android.R.string.ok,
                        // when the confirm button is pressed
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // return the list of indexes corresponding to selected origins
                                if (dialogListener != null) {
                                    // The listener receives the live set, not a copy. A new set
                                    // replaces it the next time the dialog is created. lastValid
                                    // is updated only when a listener exists.
                                    dialogListener.onOkay(selectedItemsIndexList);
                                    // Se tutto ok salvo le selezioni attive per il prossimo cambio...
                                    lastValid.clear();
                                    lastValid.addAll(selectedItemsIndexList);
                                }

                                // dismiss the dialog
                                getDialog().dismiss();
                            }
                        })
                // cancel
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Cancelling leaves lastValid untouched, so the previous confirmed
                        // selection shows next time.
                        if (dialogListener != null) {
                            dialogListener.onCancel();
                        }

                        // dismiss the dialog
                        getDialog().dismiss();
                    }
                });

        return builder.create();
    }

    /**
     * simple listener interface that handles the ok/cancel actions from the dialog
     */
    public interface MultiChoiceListDialogListener {
        /**
         * action to do on ok click
         * @param selectedItems the index of selected elements
         */
        void onOkay(final Set<Integer> selectedItems);

        /**
         *  action to do on cancel click
         */
        void onCancel();
    }
}
