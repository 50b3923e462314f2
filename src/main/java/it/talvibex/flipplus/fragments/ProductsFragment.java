/*
 * Shows a grid of purchasable products, filtered by language and brand, and drives their preview,
 * download, purchase and open-PDF buttons. onCreateView inflates once and registers on EventBus,
 * then queues span setup, drawer setup and a product fetch. getProducts sends the stored
 * subscription codes to the server. The answer first updates those subscriptions, then a
 * background task merges products into SQLite, and setupProducts shows the stored rows, either
 * through the brand filter or directly. setProducts installs a new ProductsAdapter and requests
 * store info with ObtainSkuInfo; the SkuInfo event that answers it gives prices and unlocks to the
 * adapter. allProducts, allBrands and lastSelectedLanguages are shared between loading and
 * filtering.
 */
package it.talvibex.flipplus.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import it.talvibex.flipplus.FlipPlusApp;
import it.talvibex.flipplus.MainActivity;
import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.Constants;
import it.talvibex.flipplus.data.DataUtils;
import it.talvibex.flipplus.data.ObtainSkuInfo;
import it.talvibex.flipplus.data.ProductData;
import it.talvibex.flipplus.data.SkuInfo;
import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.data.SubscriptionPurchaseInfo;
import it.talvibex.flipplus.data.events.CommandMessage;
import it.talvibex.flipplus.data.events.ConsumeSku;
import it.talvibex.flipplus.data.events.DownloadComplete;
import it.talvibex.flipplus.data.events.OpenDrawer;
import it.talvibex.flipplus.data.events.PurchaseProduct;
import it.talvibex.flipplus.data.events.RefreshProductsList;
import it.talvibex.flipplus.data.events.RequestSkuUpdate;
import it.talvibex.flipplus.data.events.ShowLibraryFragment;
import it.talvibex.flipplus.data.events.ShowProductPdf;
import it.talvibex.flipplus.data.events.ShowSubscriptions;
import it.talvibex.flipplus.data.events.UpdateDownloadProgress;
import it.talvibex.flipplus.models.Brand;
import it.talvibex.flipplus.models.CodeInfo;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;
import it.talvibex.flipplus.models.Subscription;
import it.talvibex.flipplus.models.Subscription_Table;
import it.talvibex.flipplus.network.DownloadService;
import it.talvibex.flipplus.network.FlipPlusService;
import it.talvibex.flipplus.util.AppUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * The fragment also serves as the click listener of the info, library and book buttons, and
 * onClick dispatches on the view id.
 */
@SuppressWarnings({"WeakerAccess"})
public class ProductsFragment extends Fragment implements View.OnClickListener {

    // Set by setupDrawer from the activity's layout; null until then, which the OpenDrawer handler
    // checks.
    private DrawerLayout mDrawerLayout;
    // Last SkuInfo received on the bus, handed to each new adapter in setProducts so prices and
    // unlocks survive a rebuild of the list.
    private SkuInfo mSkuInfo;

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Toolbar mTopToolbar;
    private Toolbar mBottomToolbar;

    // Created once by initLanguages and left null under showAllBrands; getLang reads it only when
    // that flag is off.
    private Spinner mSpinnerLang;
    private SpinnerBrandLanguagesAdapter mBrandsLanguageAdapter;


    // Brand choices keyed by lowercase language code, or "all" under showAllBrands. The values are
    // positions in the list getBrands returns for that language, not brand ids, and a missing key
    // means every brand.
    private Map<String, Set<Integer>> lastSelectedLanguages = new HashMap<>();
    // Full product list of the last load; filterProducts takes its subsets from it.
    private List<Product> allProducts = new ArrayList<>();
    // Brands of the last load, replaced by initBrands; filterProducts maps selected positions to
    // brand ids through it.
    private List<Brand> allBrands = new ArrayList<>();


    // Inflated tree kept across onCreateView calls, so the same views come back when the view is
    // requested again.
    private View mRoot;


    public ProductsFragment() {
        // Required empty public constructor
    }

    public static ProductsFragment newInstance() {
        ProductsFragment fragment = new ProductsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; tablets keep rotating, and onConfigurationChanged then
        // recomputes the grid span.
        if (!FlipPlusApp.isTablet){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A kept root is returned as is, but returnRoot still queues span, drawer and a new
        // product fetch.
        if (mRoot != null) {
            Log.e("T", "Returning root #1");
            return returnRoot();
        } else {
            // Inflated without attaching; the fragment manager adds it to container.
            View root = inflater.inflate(R.layout.fragment_products, container, false);
            mRoot = root;

            mTopToolbar = (Toolbar) root.findViewById(R.id.toolbarTop);

            View subsButton = root.findViewById(R.id.subscriptions_button_dialog);
            // The subscriptions button gets a listener only when the allowSubscriptions resource
            // is true; otherwise it is hidden.
            if (AppUtils.is(container.getContext(), R.bool.allowSubscriptions)){
                subsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventBus.getDefault().post(new ShowSubscriptions());
                    }
                });
            } else {
                subsButton.setVisibility(View.GONE);
            }

            TextView actionBarTextView = (TextView) root.findViewById(R.id.action_bar_title);
            actionBarTextView.setText(getResources().getString(R.string.app_name));

            ImageView infoImageView = (ImageView) root.findViewById(R.id.info_button);
            infoImageView.setOnClickListener(this);

            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) infoImageView.getLayoutParams();
            rp.setMargins(0, 0, 0, 0);


            // Under showAllBrands there is no language choice, so the spinner is hidden and
            // getLang returns "all".
            if (StateData.INSTANCE.bool(R.bool.showAllBrands)) {
                root.findViewById(R.id.brands_language_spinner).setVisibility(View.GONE);
            }

            root.findViewById(R.id.email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EmailDialogFragment.show(((AppCompatActivity) getActivity()));
                }
            });

            // Without the brand filter, setupProducts never fills the brand controls and this area
            // is hidden.
            if (!StateData.INSTANCE.bool(R.bool.useBrandFilter)) {
                root.findViewById(R.id.bannerarea).setVisibility(View.GONE);
            }

            // Guarded because onCreateView can run again for the same instance, and EventBus
            // throws when a subscriber is registered twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }

            return returnRoot();
        }

    }

    private View returnRoot() {
        // Posted so the work runs on a later main-thread pass, after onCreateView has returned the
        // view. The order matters: span first, then drawer, then the network fetch.
        mRoot.post(new Runnable() {
            @Override
            public void run() {
                // On a first load mRecyclerView is still null, so this does nothing; setProducts
                // calls it again once the list view is found.
                ProductsFragment.this.setRecyclerSpan();
                ProductsFragment.this.setupDrawer();
                ProductsFragment.this.getProducts();
            }
        });
        return mRoot;
    }


    // Registered in onCreateView, so a fragment that was replaced stops taking the screen's events.
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // reset the support library's child fragment manager so a re-attached fragment starts clean
        try {
            // A missing field or denied access is rethrown as an unchecked RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    // Enables the library button only when at least one product's download is complete, and the
    // book button only when StateData has a PDF path. Home is always disabled here. Runs after
    // each load and after each DownloadComplete event.
    protected void initBottomMenu() {

        ImageView library = (ImageView) mRoot.findViewById(R.id.button_library);
        // Counts rows in SQLite on the calling thread; both callers run on the main thread.
        long numberOfProductsAvailable = SQLite.selectCountOf().from(Product.class).where(Product_Table.isDownloadCompleted.eq(true)).count();

        if (numberOfProductsAvailable > 0) {
            library.setOnClickListener(this);
            library.setImageResource(R.drawable.button_library);
        } else {
            // Removing the listener is what disables the button; the drawable only shows that
            // state.
            library.setOnClickListener(null);
            library.setImageResource(R.drawable.button_library_disable);
        }

        ImageView home = (ImageView) mRoot.findViewById(R.id.button_home);
        home.setOnClickListener(null);
        home.setImageResource(R.drawable.button_home_disable);


        ImageView book = (ImageView) mRoot.findViewById(R.id.button_book);
        if (StateData.INSTANCE.hasPdfPath()) {
            book.setOnClickListener(this);
            book.setImageResource(R.drawable.button_book);
        } else {
            book.setOnClickListener(null);
            book.setImageResource(R.drawable.button_book_disable);
        }

    }

    // No thread mode is given, so this runs on the posting thread. An event that arrives before
    // setupDrawer has run is ignored.
    @Subscribe
    public void onMessageEvent(OpenDrawer msg) {
        if (mDrawerLayout != null) {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }


    // MAIN mode because the handler changes views; events without a product are dropped.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final UpdateDownloadProgress event) {

        if (mProductsAdapter != null && event != null && event.product != null) {
            mProductsAdapter.updateProgress(event.product);
        }

    }

    // Posted by pull-to-refresh from setProducts. getProducts only enqueues the request, so this
    // returns at once on the posting thread.
    @Subscribe
    public void onMessageEvent(RefreshProductsList event) {
        getProducts();
    }

    // A finished download can enable the library button, so the bottom menu is rebuilt.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownloadComplete event) {
        initBottomMenu();
    }

    // Only the first call creates the spinner and its adapter; later loads leave the earlier
    // language list in place.
    private void initLanguages(List<String> languages) {

        if (StateData.INSTANCE.bool(R.bool.showAllBrands)) {
            return;
        }

        if (mSpinnerLang == null) {
            Spinner lang = (Spinner) mRoot.findViewById(R.id.brands_language_spinner);
            mSpinnerLang = lang;

            mBrandsLanguageAdapter = new SpinnerBrandLanguagesAdapter(mRoot.getContext(), languages);

            lang.setAdapter(mBrandsLanguageAdapter);
        }

    }

    // Returns the brands whose language matches ignoring case, in input order; under showAllBrands
    // the given list itself is returned. Positions kept in lastSelectedLanguages index into this
    // result, so its order must stay the same between choosing and filtering. Brands with a null
    // language never match.
    private List<Brand> getBrands(String language, List<Brand> allBrands) {
        List<Brand> toReturn = allBrands;

        if (StateData.INSTANCE.bool(R.bool.showAllBrands)) {
            return toReturn;
        }

        List<Brand> subBrands = new ArrayList<>();
        for (Brand brand : allBrands) {
            if (brand.language != null && brand.language.equalsIgnoreCase(language)) {
                subBrands.add(brand);
            }
        }

        toReturn = subBrands;


        return toReturn;
    }

    // Key for lastSelectedLanguages and for product language matching. It is "all" under
    // showAllBrands, else the spinner's selected item lowercased, so initLanguages must have
    // created the spinner first.
    private String getLang() {
        String toReturn = "all";

        if (!StateData.INSTANCE.bool(R.bool.showAllBrands)) {
            toReturn = mSpinnerLang.getSelectedItem().toString().toLowerCase();
        }

        return toReturn;
    }

    // Stores the brands and wires the brands button to a multi-choice dialog over the current
    // language's brands, seeded with that language's last choice. On OK the choice is saved, the
    // label shows a count or all brands, and the list is filtered again.
    private void initBrands(final List<Brand> brands) {
        this.allBrands = brands;

        final Button brandsSelector = (Button) mRoot.findViewById(R.id.brands_spinner);

        brandsSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Recomputed on each click so it follows the language selected at that moment; the
                // dialog's positions refer to this list.
                final List<Brand> currentBrands = getBrands(getLang(), brands);
                MultiChoiceListDialogFragment.show((AppCompatActivity) getActivity(), lastSelectedLanguages.get(getLang()), currentBrands, new MultiChoiceListDialogFragment.MultiChoiceListDialogListener() {
                    @Override
                    public void onOkay(Set<Integer> selected) {
                        // Saved under the language read now, replacing any earlier choice for it.
                        ProductsFragment.this.lastSelectedLanguages.put(getLang(), selected);

                        // If every listed brand is chosen, the label reads all brands. Otherwise,
                        // for example, 2 of 5 chosen passes 2 as both quantity and format argument
                        // of numberOfBrandsSelected.
                        if (selected.size() != currentBrands.size()) {
                            String numberOfBrands = ProductsFragment.this.getResources().getQuantityString(R.plurals.numberOfBrandsSelected, selected.size(), selected.size());
                            brandsSelector.setText(numberOfBrands);
                        } else {
                            brandsSelector.setText(R.string.all_brands);
                        }
                        filterProducts();
                    }

                    @Override
                    public void onCancel() {
                    }
                });



            }
        });

        // With showAllBrands there is no language spinner to trigger filtering, and on a reload its
        // selection does not change, so the list is filtered here.
        if (StateData.INSTANCE.bool(R.bool.showAllBrands) || mSpinnerLang.getOnItemSelectedListener() != null) {
            filterProducts();
        }

        // Null under showAllBrands, because initLanguages then returns before creating the
        // adapter.
        if (mBrandsLanguageAdapter != null) {

            mBrandsLanguageAdapter.notifyDataSetChanged();


            mBrandsLanguageAdapter.notifyDataSetChanged();

            // On a first load the spinner reports its initial selection through this listener, and
            // that report runs the first filter. The check above relies on this listener being set
            // only here.
            mSpinnerLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {


                    // Lowercased like getLang so both write and read the same map key.
                    final String lang = mBrandsLanguageAdapter.getItem(position).toLowerCase();

                    Set<Integer> brandsSet = lastSelectedLanguages.get(lang);
                    final List<Brand> currentBrands = getBrands(lang, brands);

                    // No stored choice and a choice of every brand both show all brands; switching
                    // back to a language restores its saved count.
                    if (brandsSet == null || brandsSet.size() == currentBrands.size()) {

                        brandsSelector.setText(R.string.all_brands);
                    } else {
                        String numberOfBrands = ProductsFragment.this.getResources().getQuantityString(R.plurals.numberOfBrandsSelected, brandsSet.size(), brandsSet.size());
                        brandsSelector.setText(numberOfBrands);
                    }
                    filterProducts();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    // Maps the chosen positions of the current language's brands to brand ids. It then keeps each
    // product of the current language (any language under showAllBrands) whose brandId is among
    // those ids, or every such product when no choice exists. For example, brands [A id 7, B id 9]
    // with choice {1} keep only products of brand 9, and an empty choice keeps nothing.
    private void filterProducts() {

        List<Product> filtered = new ArrayList<>();

        final String lang = getLang();

        Set<Integer> brandsSet = lastSelectedLanguages.get(lang);
        List<Brand> currentBrands = getBrands(lang, allBrands);

        Set<Long> brandSetById = new HashSet<>();



        if (brandsSet != null) {
            for (int brandsIndex = 0; brandsIndex < currentBrands.size(); ++brandsIndex) {
                Brand currentBrand = currentBrands.get(brandsIndex);

                if (brandsSet.contains(brandsIndex)) {
                    brandSetById.add(currentBrand.id);
                }
            }
        }

        boolean isAllBrands = StateData.INSTANCE.bool(R.bool.showAllBrands);

        for (Product product : allProducts) {

            // Under showAllBrands the first clause already decides; otherwise product.isOfLanguage
            // must hold together with the brand test.
            boolean toAdd = (isAllBrands &&
                    (brandsSet == null || brandSetById.contains(product.brandId))) || (product.isOfLanguage(lang) && (brandsSet == null || brandSetById.contains(product.brandId)));
            if (toAdd) {
                filtered.add(product);
            }
        }

        // Passes a new list, so the adapter's later sorting leaves allProducts untouched on this
        // path.
        setProducts(filtered);

    }

    // Non-cancelable dialog whose only button restarts the whole load through getProducts.
    private void showProductDownloadError() {
        // An answer that comes after the screen was left has no activity to show the dialog on.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.products_download_try_again_msg).setTitle(R.string.error_title).setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ProductsFragment.this.getProducts();
            }
        });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    // Runs on the main thread after the database merge. Each product is offered the stored
    // subscriptions until refreshStateWithSubscription accepts one. allProducts is then refilled,
    // and the list is shown through the brand filter or directly.
    private void setupProducts(final ProductData data) {

        List<Subscription> subscriptions = SQLite.select()
                .from(Subscription.class)
                .queryList();


        Log.e("T", "Got products for " + Constants.INSTANCE.AppIdentifier + " -> " + data.products.size());

        // For each product, the inner loop stops at the first subscription that
        // refreshStateWithSubscription accepts.
        for (Product product : data.products) {
            for (Subscription subscription : subscriptions) {
                if (product.refreshStateWithSubscription(subscription)) {
                    break;
                }
            }

        }

        // Refilled in place. Without the brand filter the adapter gets this very list, so
        // setSkuInfo's sorting reorders allProducts as well.
        allProducts.clear();
        allProducts.addAll(data.products);

        if (StateData.INSTANCE.bool(R.bool.useBrandFilter)) {
            // The spinner must exist before initBrands, which reads its listener unless
            // showAllBrands is set.
            initLanguages(new ArrayList<>(data.getLanguages()));
            initBrands(data.brands);

        } else {
            setProducts(allProducts);
        }
        // Refreshed here because the merged rows can change how many products count as downloaded.
        initBottomMenu();
        // With the brand filter, setProducts may not have looked the view up yet on a first load.
        ((SwipeRefreshLayout) mRoot.findViewById(R.id.swipeContainer)).setRefreshing(false);

    }


    // Merges the server list into the Product table on an AsyncTask: unknown ids are saved, known
    // ones go through updateWithRemoteProduct, and rows the server no longer lists are deleted.
    // data.products is then replaced by every row of the table, so the screen shows stored rows
    // rather than the raw response. setupProducts runs in onPostExecute on the main thread.
    private void completeProductLoading(final ProductData data) {
        if (data == null || data.products == null || data.brands == null) {
            showProductDownloadError();
            return;
        } else {


            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {

                    int count = data.products.size();
                    long[] remoteProductIds = new long[count];
                    for (int i = 0; i < count; ++i) {
                        Product remoteProduct = data.products.get(i);
                        remoteProductIds[i] = remoteProduct.id;
                        Product dbProduct = SQLite.select().from(Product.class).where(Product_Table.id.eq(remoteProduct.id)).querySingle();
                        if (dbProduct == null) {
                            remoteProduct.save();
                        } else {
                            dbProduct.updateWithRemoteProduct(remoteProduct);
                        }

                    }

                    // delete products no longer returned by the server
                    if (remoteProductIds != null && remoteProductIds.length > 0) {
                        // notIn takes a first value plus the array, so the first id appears twice
                        // without changing the set. An empty response skips the delete and leaves
                        // the table as it was.
                        SQLite.delete().from(Product.class).where(Product_Table.id.notIn(remoteProductIds[0], remoteProductIds)).execute();
                    }
                    // Read on the background thread; onPostExecute sees the new list because
                    // AsyncTask publishes the result after doInBackground.
                    data.products = SQLite.select().from(Product.class).queryList();
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    setupProducts(data);
                }
            }.execute();
        }
    }

    // For each valid verification the subscription row with that uid is loaded. Success with
    // subscription data copies its dates and code into the row; failure deletes the row. The
    // UpdateCodeSubscriptions command is posted afterwards. This runs before
    // completeProductLoading, so setupProducts later reads the updated rows.
    private void updateCodeSubscriptions(final ProductData data) {
        if (data == null || data.codeInfo == null || !data.codeInfo.hasVerifications()) {
            return;
        }

        for (CodeInfo.CodeVerification vs : data.codeInfo.verified) {
            if (vs.isValid()) {

                // The codes were sent from this table's uid column in getProducts, so the lookup
                // uses that same column.
                Subscription sub = SQLite.select().from(Subscription.class).where(Subscription_Table.uid.eq(vs.code)).querySingle();

                if (vs.success) {
                    if (vs.subscription != null) {
                        sub.startDate = vs.subscription.startDate;
                        sub.endDate = vs.subscription.endDate;
                        sub.publication = vs.subscription.code;
                        sub.save();

                        Log.e("FlipPlus", "Updated [" + vs.code + "]");
                    }
                } else {
                    sub.delete();

                    Log.e("FlipPlus", "Deleting [" + vs.code + "] from subscriptions table.");
                }
            }
        }

        EventBus.getDefault().post(CommandMessage.Command.UpdateCodeSubscriptions.toMessage());
    }

    // Builds a Retrofit client with Jackson conversion on each call. It sends the app id, the user
    // name and the uids of all stored subscriptions joined by commas, e.g. rows a1 and b2 give
    // "a1,b2". The subscription table is read on the calling thread; the network call is enqueued
    // and answers through the callback.
    private void getProducts() {

        // prepare call in Retrofit 2.0
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.INSTANCE.UrlBase)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        FlipPlusService service = retrofit.create(FlipPlusService.class);
        List<Subscription> subscriptions = SQLite.select()
                .from(Subscription.class)
                .queryList();
        List<String> codes = new ArrayList<>();

        for (Subscription sub : subscriptions) {
            codes.add(sub.uid);
        }

        String commaDelimitedCodes = TextUtils.join(",", codes);
        Call<ProductData> productDataCall = service.getProductData(Constants.INSTANCE.AppIdentifier, Constants.INSTANCE.getUserName(), commaDelimitedCodes);
        productDataCall.enqueue(new Callback<ProductData>() {
            @Override
            public void onResponse(Call<ProductData> call, Response<ProductData> response) {
                ProductData data = response.body();
                // An HTTP error, or a body without products or brands, goes to the retry dialog
                // before any subscription or product is changed.
                if (!response.isSuccessful() || data == null || data.products == null || data.brands == null) {
                    showProductDownloadError();
                    return;
                }

                // Subscriptions first, so the product setup that follows reads their new state.
                updateCodeSubscriptions(data);

                completeProductLoading(data);


            }

            @Override
            public void onFailure(Call<ProductData> call, Throwable t) {
                // A network failure shows the same retry dialog as an unsuccessful or incomplete
                // response.
                t.printStackTrace();
                showProductDownloadError();
            }
        });
    }

    // Grid columns: 2 on a portrait tablet, 3 on a landscape tablet, 1 on a phone. Needs
    // mRecyclerView set, since it reads its context. recalcSize repeats this rule and must stay in
    // step with it.
    public int getMod() {
        if (FlipPlusApp.isTablet) {
            if (DataUtils.isPortrait(mRecyclerView.getContext())) {
                return 2;
            } else {
                return 3;
            }
        } else {
            return 1;
        }
    }

    // Rebuilds the grid manager with getMod columns. With enablePromotedProduct the first cell
    // spans a full row, e.g. on a landscape tablet position 0 takes 3 columns and every other cell
    // 1. The adapter then recomputes its padding for the new span.
    private void setRecyclerSpan() {
        Log.e("T", "Recycler span...");
        if (mRecyclerView != null) {
            final int span = getMod();
            GridLayoutManager lManager = new GridLayoutManager(mRoot.getContext(), span);


            if (StateData.INSTANCE.bool(R.bool.enablePromotedProduct)) {
                lManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {

                        if (position == 0) {
                            return span;
                        } else {
                            return 1;
                        }

                    }
                });
            }

            mRecyclerView.setLayoutManager(lManager);


            // Content changes will not change the RecyclerView's own size, so it skips relayout of
            // itself on item updates.
            mRecyclerView.setHasFixedSize(true);

            if (mProductsAdapter != null) {
                mProductsAdapter.recalcSize();
            }

        }
    }

    // Recomputes span and padding for the new configuration.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setRecyclerSpan();
    }


    // Adapter of the list shown now; replaced on each setProducts and null before the first load.
    private ProductsAdapter mProductsAdapter;

    // On first use this looks up the list and refresh views. It then sets the span, requests store
    // info for these products and installs a new adapter with the last known SkuInfo.
    private void setProducts(List<Product> products) {

        if (mRecyclerView == null) {
            mRecyclerView = (RecyclerView) mRoot.findViewById(R.id.recycler);
        }

        if (mSwipeRefreshLayout == null) {
            mSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.swipeContainer);
            // Pull-to-refresh goes through the bus and reloads the same way as any other
            // RefreshProductsList.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    EventBus.getDefault().post(new RefreshProductsList());
                }
            });
        }


        setRecyclerSpan();

        // Posted before the adapter is replaced; an answer delivered synchronously lands in
        // mSkuInfo and still reaches the new adapter through the setSkuInfo call below.
        EventBus.getDefault().post(ObtainSkuInfo.fromProducts(products));


        mRecyclerView.setAdapter(mProductsAdapter = new ProductsAdapter(getActivity(), products));
        mProductsAdapter.setSkuInfo(mSkuInfo);
        // Padding is computed after setSkuInfo, which sorts the list and may flag products.
        mProductsAdapter.recalcSize();
    }

    // Requests store info again for the products on screen; ignored before the first adapter
    // exists.
    @Subscribe
    public void onMessageEvent(RequestSkuUpdate rsu) {

        if (mProductsAdapter != null) {
            EventBus.getDefault().post(ObtainSkuInfo.fromProducts(mProductsAdapter.getProducts()));
        }
    }

    // Answer to ObtainSkuInfo: kept for adapters built later, applied to the current one, and then
    // the loader is hidden.
    @Subscribe
    public void onMessageEvent(SkuInfo skuInfo) {

        mSkuInfo = skuInfo;
        if (mProductsAdapter != null) {
            mProductsAdapter.setSkuInfo(skuInfo);
        }

        EventBus.getDefault().post(CommandMessage.Command.HideLoader.toMessage());

    }


    // Requires an AppCompatActivity whose layout contains drawer_layout. Links a drawer toggle to
    // the top toolbar and makes that toolbar the action bar with the up indicator.
    private void setupDrawer() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        mDrawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, mTopToolbar, R.string.drawer_open, R.string.drawer_closed) {
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);


        mDrawerLayout.addDrawerListener(mDrawerToggle);

        mDrawerToggle.syncState();

        activity.setSupportActionBar(mTopToolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);


    }


    // Info opens a dialog; library and book post events, and book sends ShowProductPdf with a null
    // product. The bottom buttons reach here only while initBottomMenu has them enabled.
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.info_button:
                InfoDialogFragment.show(((AppCompatActivity) getActivity()));
                break;
            case R.id.button_library:
                EventBus.getDefault().post(new ShowLibraryFragment());
                break;
            case R.id.button_book:
                EventBus.getDefault().post(new ShowProductPdf(null));
                break;
            default:
                break;
        }
    }

    // Holder for one cover or promoted cell, bound by ButterKnife in the constructor; product,
    // formattedPrice and bannerTarget are filled in onBindViewHolder.
    public final static class ProductHolder extends RecyclerView.ViewHolder {

        /**
         * True only when the last bind found an unbought store price for this product.
         */
        public boolean canBePurchased() {
            return formattedPrice != null;
        }


        public ProductHolder(View itemView) {
            super(itemView);
            // Binding must come before any field use; the progress bar starts hidden until a
            // download shows it.
            ButterKnife.bind(this, itemView);

            downloadProgress.setVisibility(View.GONE);
        }

        @BindView(R.id.container_cover)

        LinearLayout containerCover;
        @BindView(R.id.cover_image)
        ImageView coverImage;

        @BindView(R.id.download_progress)
        ProgressBar downloadProgress;

        @BindView(R.id.preview_button)
        Button previewButton;

        @BindView(R.id.download_button)
        Button downloadButton;

        /**
         * Null when the inflated layout has no such view.
         */
        @Nullable
        @BindView(R.id.button_subscribe)

        Button subscribeButton;

        @BindView(R.id.download_percentage)
        TextView downloadPercentage;

        @BindView(R.id.brand_name)
        TextView brandName;

        @BindView(R.id.name)
        TextView name;

        @BindView(R.id.date)
        TextView date;

        @BindView(R.id.price)
        TextView price;

        @Nullable
        @BindView(R.id.banner)

        ImageView banner;

        /**
         * Product of the last bind; the download helpers read its id.
         */
        public Product product;
        public String formattedPrice;
        /**
         * Strong reference to the banner's Picasso target, kept on the holder until the load
         * finishes.
         */
        Target bannerTarget;
    }

    // Adapter for the store grid and, with isLibrary, for a library list. In store mode with
    // enablePromotedProduct, position 0 uses the promoted layout. It maps product ids to their
    // last holder so progress updates one cell, and on tablets it pads the grid with empty cells.
    public final static class ProductsAdapter extends RecyclerView.Adapter<ProductHolder> {

        private Activity context;
        private List<Product> products;
        private boolean mIsLibrary = false;
        private SkuInfo mSkuInfo;


        /**
         * Keys are held weakly, so an entry can vanish at any collection; updateProgress then
         * falls back to a full refresh.
         */
        private Map<Long, ProductHolder> holderMaps = new WeakHashMap<>();

        /**
         * Receives Remove clicks in library mode; while unset, Remove does nothing.
         */
        private OnRemove mOnRemove;

        public void setOnRemove(OnRemove onRemove) {
            mOnRemove = onRemove;
        }

        public ProductsAdapter(Activity context, List<Product> products) {
            this(context, products, false);
        }

        public ProductsAdapter(Activity context, List<Product> products, boolean isLibrary) {
            this.products = products;
            this.context = context;
            this.mIsLibrary = isLibrary;

        }

        /**
         * Header only in store mode with enablePromotedProduct, at position 0.
         */
        private boolean isHeader(int position) {

            return !mIsLibrary && StateData.INSTANCE.bool(R.bool.enablePromotedProduct) && position == 0;
        }

        /**
         * Type 0 is the promoted header, 1 any other cell.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeader(position)) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        public ProductHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            // Only the header type gets the promoted layout.
            final View productsView = LayoutInflater.from(parent.getContext()).inflate(mIsLibrary || viewType != 0 ? R.layout.cover_item : R.layout.promoted_item, parent, false);
            return new ProductHolder(productsView);
        }

        private void showPreviewFile(final Product product) {

            PreviewDialogFragment.show(product, (AppCompatActivity) context);
            EventBus.getDefault().post(new ConsumeSku(product.getSkuName()));
        }

        private void openPdf(final Product product) {

            EventBus.getDefault().post(new ShowProductPdf(product));


        }

        /**
         * Starts the download and switches the cell to progress at 0 percent; later values arrive
         * as UpdateDownloadProgress events through updateProgress.
         */
        private void downloadPdf(final ProductHolder holder) {
            DownloadService.downloadPDF(context, holder.product);
            holder.downloadPercentage.setText(context.getResources().getString(R.string.download_progress, 0) + "%");
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadPercentage.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        }

        /**
         * Redraws a cell from DownloadService state. A product that is not downloading, not
         * completed and not at 100 percent is taken as a failed download: the button returns and a
         * toast names it. Otherwise progress and percentage show, and at 100 percent the cell
         * switches to Show.
         */
        private void setDownloadingInfo(ProductHolder holder) {

            boolean isDownloading = DownloadService.isDownloading(holder.product.id);
            boolean isDownloaded = holder.product.isDownloadCompleted(holder.downloadButton.getContext());
            boolean isNewlyDownloaded = DownloadService.getDownloadPercentage(holder.product.id) == 100;

            if (!isDownloading && !isDownloaded && !isNewlyDownloaded) {
                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPercentage.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                holder.downloadButton.setText(R.string.download);


                Toast.makeText(holder.downloadButton.getContext(), String.format("Download failed (%s [%d])", holder.product.name, holder.product.id), Toast.LENGTH_LONG).show();

                return;
            }

            if (holder.downloadProgress.getVisibility() != View.VISIBLE) {
                holder.downloadProgress.setVisibility(View.VISIBLE);
            }

            holder.downloadPercentage.setText(context.getResources().getString(R.string.download_progress, DownloadService.getDownloadPercentage(holder.product.id)) + "%");
            holder.downloadButton.setVisibility(View.GONE);
            holder.downloadPercentage.setVisibility(View.VISIBLE);

            // product already downloaded but notified with a download progress callback ...
            if (100 == DownloadService.getDownloadPercentage(holder.product.id)) {
                // ... so show it's ready
                handleDownloadCompleted(holder, holder.product);
            }


        }

        /**
         * For a product not yet complete at bind time: a running download shows its progress;
         * otherwise only the download button shows, unless the file is complete, which turns it
         * into Show.
         */
        private void handleToBeDownloaded(ProductHolder holder, Product product) {

            if (DownloadService.isDownloading(product.id)) {
                setDownloadingInfo(holder);
            } else {

                holder.downloadProgress.setVisibility(View.GONE);
                holder.downloadPercentage.setText(context.getResources().getString(R.string.download_progress, 0) + "%");
                holder.downloadPercentage.setVisibility(View.GONE);
                holder.downloadButton.setVisibility(View.VISIBLE);
                if (product.isDownloadCompleted(context)) {
                    handleDownloadCompleted(holder, product);
                }
            }


        }

        /**
         * Turns the download button into Show with a listener that opens the PDF, and hides the
         * progress views with the text reset to 0 percent.
         */
        private void handleDownloadCompleted(final ProductHolder holder, final Product product) {
            holder.downloadButton.setText(context.getResources().getString(R.string.show));

            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPdf(product);
                }
            });
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.downloadPercentage.setText(context.getResources().getString(R.string.download_progress, 0) + "%");
            holder.downloadPercentage.setVisibility(View.GONE);
        }

        /**
         * Binds a cell by mode and state. Padding positions get an empty hidden cover. Otherwise
         * the holder is registered for progress, the header loads its banner, and the cover,
         * preview and download buttons are set. For paid products mSkuInfo decides: a valid
         * subscription or a bought sku unlocks download, and an unbought sku shows its store price
         * with a Purchase button.
         */
        @Override
        public void onBindViewHolder(final ProductHolder holder, int position) {
            // Positions from products.size() up to getItemCount are padding added by recalcSize.
            if (position >= products.size()) {
                holder.containerCover.setVisibility(View.GONE);
                return;
            } else {
                holder.containerCover.setVisibility(View.VISIBLE);
            }

            final Product product = products.get(position);
            holder.product = product;
            // Reset because holders are reused; only a found store price sets it again.
            holder.formattedPrice = null;
            holderMaps.put(product.id, holder);

            // Default label for a reused holder, before the state below decides the final one.
            holder.downloadButton.setText(R.string.download);


            if (isHeader(position)) {
                String coverUrl = DataUtils.getBrandBannerPictureUrl(context, product);
                // Picasso holds a target weakly, so the holder keeps it until the banner loads.
                Picasso.with(context).load(coverUrl).into(holder.bannerTarget = new Target() {


                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        holder.banner.setImageBitmap(bitmap);

                        if (FlipPlusApp.isTablet) {
                            ViewGroup.LayoutParams lp = holder.banner.getLayoutParams();

                            // On tablets the banner height follows the image's aspect ratio plus
                            // 20 px, e.g. a 1000x250 bitmap in an 800 px wide view gives 800 *
                            // 0.25 + 20 = 220.
                            lp.height = (int) (holder.banner.getWidth() * ((float) (bitmap.getHeight()) / (bitmap.getWidth()))) + 20;
                            holder.banner.setLayoutParams(lp);
                        }


                        holder.banner.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Casts the context, so banner clicks need the adapter created
                                // with MainActivity.
                                final MainActivity mainActivity = (MainActivity) context;
                                mainActivity.showWebView(context.getResources().getString(R.string.app_website));
                            }
                        });
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                });

                holder.subscribeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

                holder.subscribeButton.setVisibility(View.GONE);


            }


            String coverUrl = DataUtils.getProductCoverUrl(context, product);


            // The default cover shows while loading and on a failed load.
            Picasso.with(context).load(coverUrl).placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(holder.coverImage);

            // Library mode relabels preview as Remove; the listener below picks the action by the
            // same flag.
            if (mIsLibrary) {
                holder.previewButton.setText(R.string.remove);
            }


            holder.previewButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    if (mIsLibrary) {
                        removeProduct(product);
                    } else {

                        showPreviewFile(product);
                    }
                }
            });

            // Library items are treated as downloaded; store items branch on whether the file is
            // complete.
            if (mIsLibrary) {
                handleDownloadCompleted(holder, product);
            } else {
                if (product.isDownloadCompleted(context)) {
                    // download is completed, let's set up button to open pdf file
                    handleDownloadCompleted(holder, product);
                } else {
                    // need to be downloaded, show button
                    // set up download action (bind on click)
                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            downloadPdf(holder);
                        }
                    });
                    // The listener is set first, so the button already works when
                    // handleToBeDownloaded shows it.
                    handleToBeDownloaded(holder, product);

                }
            }


            holder.brandName.setText(product.brandName);

            holder.name.setText(product.number);
            holder.date.setText(product.date);
            // Free products show the gratis label and keep the download button as set above.
            if (product.isFree()) {
                holder.price.setText(context.getResources().getString(R.string.gratis));
            } else {
                // Paid products show download only in library mode or when canBeDownloaded; the
                // price shows the stored number until store data replaces it.
                holder.downloadButton.setVisibility(mIsLibrary || product.canBeDownloaded() ? View.VISIBLE : View.GONE);
                holder.price.setText(product.getPrice() + "");

                // Store lookup only for locked products with a negative stored price once SkuInfo
                // is known. A valid subscription unlocks first; otherwise the sku equal to the
                // product name, ignoring case, decides.
                if (!product.canBeDownloaded() && mSkuInfo != null && product.getPrice() < 0) {
                    if (mSkuInfo.hasValidSubscription(product, context)) {
                        product.isUnlockedBecauseBought = true;
                        holder.price.setVisibility(View.GONE);
                        holder.downloadButton.setVisibility(View.VISIBLE);
                    } else {
                        List<SkuInfo.ProductPricing> pricing = mSkuInfo.getPurchesables();
                        for (SkuInfo.ProductPricing productPricing : pricing) {
                            // The first matching sku decides, whether bought or not, and the break
                            // ends the search.
                            if (productPricing.sku != null && productPricing.sku.equalsIgnoreCase(product.name)) {
                                if (productPricing.bought) {
                                    product.isUnlockedBecauseBought = true;
                                    holder.price.setVisibility(View.GONE);
                                    holder.downloadButton.setVisibility(View.VISIBLE);
                                } else {

                                    holder.price.setText(productPricing.price);
                                    // Set only here, which makes canBePurchased true for this
                                    // holder.
                                    holder.formattedPrice = productPricing.price;

                                    holder.downloadButton.setVisibility(View.VISIBLE);
                                    holder.downloadButton.setText(R.string.purchase);
                                    // Replaces the download listener set above, so the button
                                    // purchases instead.
                                    holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            EventBus.getDefault().post(new PurchaseProduct(productPricing.sku));
                                        }
                                    });
                                }
                                break;
                            }
                        }
                    }
                }

                // Library cells never show a price.
                if (mIsLibrary) {
                    holder.price.setVisibility(View.GONE);
                }

            }
        }

        /**
         * Does nothing for a null product or when no OnRemove is set.
         */
        private void removeProduct(Product product) {
            if (product != null && mOnRemove != null) {
                mOnRemove.onRemoveProduct(product);
            }
        }

        /**
         * List size plus the padding cells from recalcSize.
         */
        @Override
        public int getItemCount() {
            return products.size() + mOffset;
        }

        /**
         * Removes only when present, then redraws every row.
         */
        public void clearProduct(Product product) {

            if (product != null && products.contains(product)) {
                products.remove(product);
                notifyDataSetChanged();
            }
        }

        /**
         * Updates just one cell when holderMaps knows a holder for the id; otherwise the whole
         * list is redrawn.
         */
        public void updateProgress(Product product) {

            if (product == null) {
                return;
            }

            ProductHolder holder = holderMaps.get(product.id);
            if (holder == null) {
                notifyDataSetChanged();
            } else {
                setDownloadingInfo(holder);
            }
        }

        // number of empty placeholder cells appended to fill the last grid row
        private int mOffset;

        /**
         * On tablets, pads the grid with empty cells so the last row is full. In store mode one
         * item is left out of the count. For example, span 3 and 5 products give 4 % 3 = 1, so
         * offset 2 and 7 cells, however often it runs.
         */
        public void recalcSize() {
            Log.e("T", "Recaling...");
            if (FlipPlusApp.isTablet) {
                int count = products.size();

                if (count >= 1) {
                    if (!mIsLibrary) {
                        --count;
                    }

                    final int span;
                    // Same rule as getMod; both must agree for the padding to fill the grid's last
                    // row.
                    if (FlipPlusApp.isTablet) {
                        if (DataUtils.isPortrait(context)) {
                            span = 2;
                        } else {
                            span = 3;
                        }
                    } else {
                        span = 1;
                    }

                    mOffset = (count % span);


                    if (mOffset > 0) {
                        mOffset = (span - mOffset);
                        notifyDataSetChanged();
                    }
                    Log.e("T", "Recaling..." + mOffset);

                }
            }
        }

        /**
         * Ignores null. Stores the info and logs paid, unsubscribed products that have no matching
         * sku. Each purchased subscription that unlocks no listed product gives an unlock to one
         * product. The list is finally sorted and redrawn.
         */
        public void setSkuInfo(SkuInfo skuInfo) {
            if (skuInfo != null) {
                mSkuInfo = skuInfo;

                List<SkuInfo.ProductPricing> pricing = mSkuInfo.getPurchesables();

                List<Product> toRemove = new ArrayList<>();
                for (Product product : products) {
                    if (product.isFree() || mSkuInfo.hasValidSubscription(product, context)) {
                        continue;
                    }

                    boolean foundProductSkuInfo = false;

                    for (SkuInfo.ProductPricing productPricing : pricing) {
                        if (productPricing.sku != null && productPricing.sku.equalsIgnoreCase(product.name)) {
                            foundProductSkuInfo = true;
                            break;
                        }
                    }


                    if (!foundProductSkuInfo) {
                        Log.e("T", "Will remove product [" + product.name + "] because has no google info.");
                    }
                }

                for (Product remove : toRemove) {
                    products.remove(remove);
                }

                if (mSkuInfo.purchasedSubscriptions != null) {
                    for (SubscriptionPurchaseInfo spi : mSkuInfo.purchasedSubscriptions) {

                        boolean subscriptionUnlocksAProduct = false;

                        for (Product product : products) {

                            if (spi.isValidForProduct(product, context)) {
                                subscriptionUnlocksAProduct = true;
                                break;
                            }
                        }

                        // Picks the product that sorts last by compareDateTo, from a sorted copy
                        // so products keeps its order. It is marked unlocked by subscription, its
                        // price is set to 0 and it is saved to the database.
                        if (!subscriptionUnlocksAProduct && !products.isEmpty()) {
                            List<Product> allProducts = new ArrayList<>();
                            allProducts.addAll(products);
                            Collections.sort(allProducts, ProductRecencyComparator.make());

                            Product product = allProducts.get(allProducts.size() - 1);
                            product.isUnlockedBecauseOfSubscription = true;
                            product.price = 0;

                            product.save();
                        }
                    }
                }
                // Sorting then reversing leaves the list in descending compareDateTo order, so the
                // product unlocked above comes first.
                Collections.sort(products, ProductRecencyComparator.make());
                Collections.reverse(products);
                notifyDataSetChanged();

            }
        }

        /**
         * Returns the adapter's own list, not a copy; RequestSkuUpdate uses it to request fresh
         * store info.
         */
        public List<Product> getProducts() {
            return products;
        }
    }


    // Called with the product whose Remove button was pressed in library mode.
    public interface OnRemove {
        void onRemoveProduct(Product product);
    }


    // Orders products by Product.compareDateTo; make returns a new instance on each call.
    public final static class ProductRecencyComparator implements Comparator<Product> {

        private ProductRecencyComparator() {

        }

        public static ProductRecencyComparator make() {
            ProductRecencyComparator prc = new ProductRecencyComparator();
            return prc;
        }

        @Override
        public int compare(Product product, Product t1) {
            return product.compareDateTo(t1);
        }
    }


    // Spinner rows for language codes. Each row's text and flag are resources named from the code,
    // e.g. code de needs string brand_language_de and drawable flag_de.
    private class SpinnerBrandLanguagesAdapter extends BaseAdapter {
        public List<String> languages = new ArrayList<>();
        private Context mContext;

        public SpinnerBrandLanguagesAdapter(Context context, List<String> languages) {
            mContext = context;
            this.languages = languages;
        }

        @Override
        public int getCount() {
            return languages.size();
        }

        @Override
        public String getItem(int position) {
            return languages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            View mView = View.inflate(mContext,
                    R.layout.brands_spinner_item_layout, null);

            final CheckedTextView brandTextView = ((CheckedTextView) mView.findViewById(R.id.lang_text));


            // A missing brand_language_ string makes the id 0, which setText cannot resolve.
            int idLang = mContext.getResources().getIdentifier("brand_language_" + languages.get(position), "string", mContext.getPackageName());
            brandTextView.setText(idLang);


            int id = mContext.getResources().getIdentifier("flag_" + languages.get(position), "drawable", mContext.getPackageName());

            // 32 dp converted to pixels, giving a square flag icon.
            int size = (int) DataUtils.dipToPixels(mContext, 32);

            // The flag is loaded as a bitmap and placed left of the language text.
            Picasso.with(mContext).load(id).resize(size, size).centerCrop().into(new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    brandTextView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(mContext.getResources(), bitmap), null, null, null);
                }

                @Override
                public void onBitmapFailed(Drawable errorDrawable) {

                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

            return mView;
        }

    }


}
