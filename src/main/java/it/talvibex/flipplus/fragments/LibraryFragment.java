/*
 * Lists the products whose download has completed in a grid, reusing the shared products layout
 * with its banner and subscription button hidden. onCreateView builds the view once and keeps it
 * in mRoot, and setProducts wires the RecyclerView and a ProductsFragment adapter to the database
 * query. Removing a product goes through a confirmation dialog that deletes the PDF file and the
 * database row, then refreshes the bottom menu and goes home when nothing is left. Navigation
 * happens by posting EventBus events, and the book button follows the current PDF path held in
 * StateData.INSTANCE.
 */
package it.talvibex.flipplus.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.sql.language.Where;

import it.talvibex.flipplus.FlipPlusApp;
import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.DataUtils;
import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.data.events.ShowHomeMessage;
import it.talvibex.flipplus.data.events.ShowProductPdf;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LibraryFragment extends android.support.v4.app.Fragment implements View.OnClickListener {
    /**
     * Kept across onCreateView calls, so a recreated view hierarchy reuses the same list and
     * adapter instead of querying again.
     */
    private View mRoot;
    private RecyclerView mRecyclerView;
    private Toolbar mTopToolbar, mBottomToolbar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Replaced with a new instance on each setProducts call, and also used by the delete handler
     * to drop the removed item.
     */
    private ProductsFragment.ProductsAdapter mProductsAdapter;

    public LibraryFragment() {
        // Required empty public constructor
    }

    public static LibraryFragment newInstance() {
        LibraryFragment fragment = new LibraryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Phones stay in portrait, while tablets may rotate, and getMod then switches between 2
        // and 3 columns.
        if (!FlipPlusApp.isTablet)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a later call, such as returning from the back stack, only the column count is
        // refreshed and the product list is not read again from the database.
        if (null != mRoot) {
            setRecyclerSpan();
            return mRoot;
        } else {
            mRoot = inflater.inflate(R.layout.fragment_products, container, false);
        }

        mRoot.findViewById(R.id.bannerarea).setVisibility(View.GONE);
        mRoot.findViewById(R.id.subscriptions_button_dialog).setVisibility(View.GONE);

        TextView actionBarTextView = (TextView) mRoot.findViewById(R.id.action_bar_title);
        actionBarTextView.setText(getResources().getString(R.string.library_title));

        ImageView infoImageView = (ImageView) mRoot.findViewById(R.id.info_button);
        infoImageView.setOnClickListener(this);

        mRoot.findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailDialogFragment.show((AppCompatActivity) getActivity());
            }
        });

        // Needs mRoot to be inflated first, because setProducts finds the recycler and swipe views
        // inside it.
        getProducts();
        return mRoot;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Uses reflection to clear the support Fragment's private child fragment manager field. A
        // missing field or denied access is rethrown as a RuntimeException, and any other
        // Throwable is only printed.
        try {
            final Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (final NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch(Throwable th) {
            th.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recomputes the columns for the new orientation; setRecyclerSpan does nothing when the
        // list has not been set up yet.
        setRecyclerSpan();
    }

    /**
     * Runs after loading and after each delete. Library is the current screen, so its button is
     * always disabled, and the book button is live only while StateData holds a PDF path.
     */
    protected void initBottomMenu() {
        ImageView libraryButton = (ImageView) mRoot.findViewById(R.id.button_library);
        libraryButton.setOnClickListener(null);
        libraryButton.setImageResource(R.drawable.button_library_disable);

        ImageView homeButton = (ImageView) mRoot.findViewById(R.id.button_home);
        homeButton.setOnClickListener(this);
        homeButton.setImageResource(R.drawable.button_home);

        ImageView bookButton = (ImageView) mRoot.findViewById(R.id.button_book);
        if (StateData.INSTANCE.hasPdfPath()) {
            bookButton.setOnClickListener(this);
            bookButton.setImageResource(R.drawable.button_book);
        }
        else {
            bookButton.setOnClickListener(null);
            bookButton.setImageResource(R.drawable.button_book_disable);
        }
    }

    /**
     * The result may be empty, in which case the grid is simply empty; the switch to home happens
     * only after a deletion.
     */
    private void getProducts() {
        setProducts(
                SQLite.select().from(Product.class)
                        .where(Product_Table.isDownloadCompleted.eq(true)).queryList());
        initBottomMenu();
    }

    public int getMod() {
        // Example: a tablet in portrait gives 2 columns, a tablet in landscape gives 3, and a
        // phone always gives 1. The result reads mRecyclerView's context, so the field must
        // already be set.
        return FlipPlusApp.isTablet ? (DataUtils.isPortrait(mRecyclerView.getContext()) ? 2 : 3) : 1;
    }

    private void setRecyclerSpan() {
        Log.e("T", "Recycler span...");
        if (null != mRecyclerView) {
            int span = getMod();

            // A new GridLayoutManager is created on every call so that the span count matches the
            // current orientation.
            GridLayoutManager gridManager = new GridLayoutManager(mRoot.getContext(), span);
            mRecyclerView.setLayoutManager(gridManager);
            mRecyclerView.setHasFixedSize(true);

            if (null != mProductsAdapter)
                mProductsAdapter.recalcSize();
        }
    }

    private void setProducts(List<Product> products) {
        // Views are looked up lazily on the first call; pull-to-refresh is switched off because
        // the list is filled only from the local query.
        if(null == mRecyclerView)
            mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.recycler);

        if(null == mSwipeRefreshLayout) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swipeContainer);
            mSwipeRefreshLayout.setEnabled(false);
        }

        setRecyclerSpan();

        mRecyclerView.setAdapter(mProductsAdapter = new ProductsFragment.ProductsAdapter(getActivity(), products, true));
        // Remove requests from the adapter are routed to the confirmation dialog instead of
        // deleting at once.
        mProductsAdapter.setOnRemove(new ProductsFragment.OnRemove() {
            @Override
            public void onRemoveProduct(Product product) {
                alertRemoveProduct(product);
            }
        });

        // Needed because the setRecyclerSpan call above ran before this adapter was attached, so
        // it could only resize the previous adapter, if there was one.
        if(null != mProductsAdapter)
            mProductsAdapter.recalcSize();
    }

    /**
     * Counts the products whose download has completed. When none remain, the app returns to the
     * home screen.
     */
    private void checkLibraryContent() {
        Where<Product> countSelect = new Select(Method.count())
                .from(Product.class).where(Product_Table.isDownloadCompleted.eq(true));
        // Runs on the caller's thread, which here is the dialog's click handler on the main
        // thread.
        if(countSelect.count() <= 0)
            EventBus.getDefault().post(new ShowHomeMessage());
    }

    protected void alertRemoveProduct(final Product product) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setMessage("")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        String txt = "Elimino "+product.id;
                        Toast.makeText(getActivity(), txt, Toast.LENGTH_SHORT).show();

                        File pdfFile = DataUtils.getProductPdfFile(getActivity(), product);
                        // The result of the delete is only logged, so the row and database entry
                        // are removed even if the file could not be deleted.
                        boolean result = pdfFile.delete();

                        System.out.println("PDF Path: "+pdfFile.getAbsolutePath()+" -> "+result);
                        // If the deleted file is the one currently open, the stored path is
                        // cleared so that the initBottomMenu call below disables the book button.
                        if(StateData.INSTANCE.currentPdfPathEquals(pdfFile.getAbsolutePath())) {
                            // File to delete was open by user...
                            StateData.INSTANCE.setCurrentPdfPath(null);
                        }

                        mProductsAdapter.clearProduct(product);
                        // Removes the row only after the adapter has dropped the item.
                        SQLite.delete(Product.class)
                                .where(Product_Table.id.eq(product.id))
                                .execute();

                        initBottomMenu();
                        dialog.dismiss();
                        // Runs after the database delete so the count already excludes this
                        // product. Example: with one product left, deleting it gives a count of 0
                        // and posts ShowHomeMessage.
                        checkLibraryContent();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alertDialog = builder.create();
        alertDialog.setTitle(getResources().getString(R.string.remove));
        alertDialog.setMessage(getResources().getString(R.string.confirm_remove));
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Handles the info, home and book buttons registered in onCreateView and initBottomMenu;
        // the book button posts ShowProductPdf with a null argument.
        switch (v.getId()) {
            case R.id.info_button:
                InfoDialogFragment.show((AppCompatActivity) getActivity());
                break;
            case R.id.button_home:
                EventBus.getDefault().post(new ShowHomeMessage());
                break;
            case R.id.button_book:
                EventBus.getDefault().post(new ShowProductPdf(null));
                break;
        }
    }
}
