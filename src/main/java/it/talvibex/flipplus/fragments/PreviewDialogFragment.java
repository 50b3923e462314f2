/*
 * Shows a dialog with no title that loads a product's preview image into an ImageView with
 * Picasso. The product is held in a public field and written to and read from the saved-instance
 * bundle.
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
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.DataUtils;
import it.talvibex.flipplus.models.Product;

public class PreviewDialogFragment extends DialogFragment {

    public Product product = null;

    /**
     * Mostra Preview
     * @param prod the product to preview
     */
    public static PreviewDialogFragment show(Product prod, AppCompatActivity activity) {
        // Stays null and nothing is shown when either argument is null.
        PreviewDialogFragment newFragment = null;

        if(null != prod && null != activity) {
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("preview_dialog");
            if (prev != null) {
                // Any earlier preview dialog is removed in the same transaction that shows the new
                // one, so only one is on screen.
                ft.remove(prev);
            }

            ft.addToBackStack(null);
            newFragment = new PreviewDialogFragment();
            // The product is held in this field, and kept in the saved state for a recreated dialog.
            newFragment.product = prod;
            newFragment.show(ft, "preview_dialog");
        }

        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // request a window without the title

        if (savedInstanceState != null) {
            // The product is restored before the URL is built, because a recreated fragment starts
            // with the field set to null.
            product = (Product) savedInstanceState.getSerializable("product");
        }
        // The window feature must be requested before the dialog's content is set, which
        // DialogFragment does after this method returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.activity_preview, container, false);

        ImageView previewImageView = (ImageView)v.findViewById(R.id.preview_image);
        String previewURL = DataUtils.getProductPreviewUrl(inflater.getContext(), product);
        Picasso.with(inflater.getContext()).load(previewURL)
                .into(previewImageView);

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Requires Product to be Serializable, because it is stored under the same key that
        // onCreateView reads back.
        outState.putSerializable("product", product);
    }
}
