/*
 * Hosts a single fragment container and swaps the splash, product, library, reader and web-view
 * screens into it. mFragmentType records the current screen so a recreated activity can show it
 * again. It also keeps a list of subscription codes. A typed code is checked against the local
 * Subscription table, posted to a verification URL with OkHttp, and saved and listed on success.
 * In-app billing goes through a bound service handed to PurchaseUtils, and purchase results return
 * through onActivityResult. Other components drive the activity by posting EventBus events, which
 * the @Subscribe handlers turn into screen changes, loader toggles and billing calls.
 */
package it.talvibex.flipplus;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.vending.billing.IInAppBillingService;
import com.radaee.pdf.Global;
import com.raizlabs.android.dbflow.sql.language.SQLite;

import it.talvibex.flipplus.data.Constants;
import it.talvibex.flipplus.data.ObtainSkuInfo;
import it.talvibex.flipplus.data.events.CommandMessage;
import it.talvibex.flipplus.data.events.OpenDrawer;
import it.talvibex.flipplus.data.events.PurchaseProduct;
import it.talvibex.flipplus.data.events.RefreshProductsList;
import it.talvibex.flipplus.data.events.ShowHomeMessage;
import it.talvibex.flipplus.data.events.ShowLibraryFragment;
import it.talvibex.flipplus.data.events.ShowProductPdf;
import it.talvibex.flipplus.data.events.ShowSubscriptions;
import it.talvibex.flipplus.fragments.BookReaderFragment;
import it.talvibex.flipplus.fragments.LibraryFragment;
import it.talvibex.flipplus.fragments.ProductsFragment;
import it.talvibex.flipplus.fragments.SplashFragment;
import it.talvibex.flipplus.fragments.WebViewFragment;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Subscription;
import it.talvibex.flipplus.models.Subscription_Table;
import it.talvibex.flipplus.util.PurchaseUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    /**
     * Billing binder, set when the service connects and set back to null when it disconnects.
     */
    private IInAppBillingService mService;
    private PurchaseUtils mPurchaseUtils;
    /**
     * Screen currently in the container. It starts as Splash and changes only in retain and
     * onBackPressed.
     */
    private FragmentType mFragmentType = FragmentType.Splash;

    /**
     * Loading overlay. It stays null until prep() sets the content view, which is why showLoader
     * and hideLoader check it.
     */
    private View mMainLoader;


    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // Wraps the raw binder in the AIDL proxy and passes it to PurchaseUtils, which must
            // already exist because onCreate creates it before prep() binds.
            mService = IInAppBillingService.Stub.asInterface(iBinder);
            mPurchaseUtils.setService(mService);
        }
    };

    /**
     * Records the type of the fragment about to be shown and returns the fragment unchanged. Each
     * show method uses it inline, so mFragmentType stays in step with what it commits.
     */
    private Fragment retain(Fragment fragment, FragmentType type) {
        mFragmentType = type;
        return fragment;
    }

    private OkHttpClient mHttpClient = new OkHttpClient();

    /**
     * Builds a form-encoded POST with the app identifier string resource and the typed code,
     * addressed to the verification URL from Constants.
     */
    private Request getAddSubscriptionRequest(String code) {
        RequestBody formBody = new FormBody.Builder()
                .add("appId", getString(R.string.app_identifier))
                .add("code", code)
                .build();
        Request request = new Request.Builder()
                .url(Constants.INSTANCE.getVerifySubscriptionUrl())
                .post(formBody)
                .build();

        return request;
    }

    /**
     * A code already stored locally is rejected at once, with no network call. Otherwise the text
     * field is disabled until a result or failure arrives.
     */
    private void verifyCode(String code) {
        if (SQLite.select().from(Subscription.class).where(Subscription_Table.uid.eq(code)).count() > 0) {
            Toast.makeText(MainActivity.this, "Code already claimed.", Toast.LENGTH_LONG).show();
        } else {
            mSubscriptionAddText.setEnabled(false);
            // enqueue runs the request asynchronously. OkHttp calls back on a background thread,
            // so both callbacks move their view work to the main thread.
            mHttpClient.newCall(getAddSubscriptionRequest(code)).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Callbacks run on a background thread
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSubscriptionAddText.setEnabled(true);
                            Toast.makeText(MainActivity.this, "Code verification failed.", Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the background thread, and only the resulting
                    // string is handed to the main thread.
                    final String res = response.body().string();
                    // Posting through the view runs handleCodeAddResult on the main thread, like
                    // runOnUiThread does in onFailure.
                    mSubscriptionAddText.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCodeAddResult(res);
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs on the main thread. The input is cleared and re-enabled once the body parses as JSON,
     * else re-enabled with the failure toast. A saved subscription triggers a product list refresh,
     * and the code list is re-queried in every case.
     */
    private void handleCodeAddResult(String result) {
        try {
            // getBoolean throws JSONException when "success" is missing or not convertible to a
            // boolean. In that case the catch below runs after the field has already been cleared.
            JSONObject res = new JSONObject(result);
            mSubscriptionAddText.setText("");
            mSubscriptionAddText.setEnabled(true);
            if (res.getBoolean("success")) {
                // Builds the row from the response JSON and stores it locally, then tells
                // listeners to reload the product list.
                Subscription sub = Subscription.fromJson(res);
                sub.save();

                EventBus.getDefault().post(new RefreshProductsList());
            } else {
                Toast.makeText(mSubscriptionAddText.getContext(), "Subscription code invalid or expired.", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mSubscriptionAddText.setEnabled(true);
            Toast.makeText(MainActivity.this, "Code verification failed.", Toast.LENGTH_LONG).show();
        }

        refreshSubscriptionCodes();
    }

    /**
     * Installs a fresh adapter over every stored subscription instead of updating the current list
     * in place.
     */
    private void refreshSubscriptionCodes() {
        List<Subscription> subscriptions = SQLite.select().from(Subscription.class).queryList();
        mListView.setAdapter(new SubscriptionAdapter(MainActivity.this, subscriptions));
    }

    private ListView mListView;

    private EditText mSubscriptionAddText;

    /**
     * Row holder: inflates one item_subscription view, binds its text views, and stores itself as
     * the view's tag so a recycled row maps back to its holder.
     */
    public static final class SubscriptionHolder {
        public View base;

        @BindView(R.id.dates)
        TextView dates;
        @BindView(R.id.brandName)
        TextView brandName;
        @BindView(R.id.code)
        TextView code;

        public SubscriptionHolder(Context context) {
            this.base = View.inflate(context, R.layout.item_subscription, null);
            ButterKnife.bind(this, base);
            base.setTag(this);

        }
    }


    /**
     * Adapter over a fixed list. Each refresh builds a new adapter, and this one never changes its
     * list.
     */
    private static final class SubscriptionAdapter extends BaseAdapter {
        private List<Subscription> mSubscriptions;
        private Context mContext;

        public SubscriptionAdapter(Context context, List<Subscription> subscriptions) {
            this.mSubscriptions = subscriptions;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            return this.mSubscriptions.size();
        }

        @Override
        public Subscription getItem(int i) {
            return this.mSubscriptions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v = view;
            // A null convertView means there is no row to reuse, so a new holder inflates one.
            // Either way the tag gives back the holder.
            if (v == null) {
                v = new SubscriptionHolder(mContext).base;
            }
            SubscriptionHolder sh = (SubscriptionHolder) v.getTag();
            Subscription subscription = getItem(i);
            // The code field shows the subscription's publication value.
            sh.code.setText(subscription.publication);
            sh.brandName.setText(subscription.brandName);
            // Start and end values S and E render as S, then a newline, then E.
            sh.dates.setText(String.format("%s\n%s", subscription.startDate, subscription.endDate));


            return sh.base;
        }
    }


    /**
     * Must run after setContentView, since these lookups would return null before the layout is
     * set.
     */
    private void handleSubscriptions() {
        mListView = (ListView) findViewById(R.id.codes);
        mSubscriptionAddText = (EditText) findViewById(R.id.editText);

        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyCode(mSubscriptionAddText.getText().toString());
            }
        });

        refreshSubscriptionCodes();
    }

    @Override
    public void onSaveInstanceState(Bundle outstate) {
        // The key must match the one onCreate reads to rebuild the same screen after recreation.
        outstate.putSerializable("FragmentType", mFragmentType);
        super.onSaveInstanceState(outstate);
    }

    /**
     * Setup shared by every onCreate path. The layout is set first because handleSubscriptions and
     * the loader lookup need its views.
     */
    private void prep() {
        setContentView(R.layout.activity_main);
        mMainLoader = findViewById(R.id.mainLoader);
        handleSubscriptions();
        EventBus.getDefault().register(this);
        bindBilling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before any prep() call, so the billing connection callback has an instance to
        // give the service to.
        mPurchaseUtils = new PurchaseUtils(this);


        // Each saved type except WebView rebuilds the layout and shows that screen again. WebView
        // breaks out of the switch and ends on the splash path below, like a fresh start.
        if (savedInstanceState != null && savedInstanceState.containsKey("FragmentType")) {
            FragmentType type = (FragmentType) savedInstanceState.getSerializable("FragmentType");

            switch (type) {
                case Splash:
                    prep();
                    showSplash();
                    return;
                case Products:
                    prep();
                    showProducts();
                    return;
                case Library:
                    prep();
                    showLibrary();
                    return;
                case Reader:
                    prep();
                    // The saved state holds only the screen type, so the reader is reopened
                    // without a product.
                    showReader(null);
                    return;
                case WebView:
                    break;
            }
        }

        prep();
        showSplash();

    }

    private void showSplash() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, retain(SplashFragment.newInstance(), FragmentType.Splash)).commit();
    }

    private void bindBilling() {
        // Targets the billing service by action and limits the intent to the com.android.vending
        // package, since bindService needs an explicit intent.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("T", "onActivityResult: " + resultCode + " -> " + requestCode + " -> " + data);
        // Results are ignored until PurchaseUtils exists. Request code 1001 goes to
        // single-purchase handling and 1002 to subscription handling, and any other code is
        // dropped.
        if (mPurchaseUtils != null) {
            if (requestCode == 1001) {
                mPurchaseUtils.handleSinglePurchase(data, resultCode);
            } else if (requestCode == 1002) {
                mPurchaseUtils.handleSubscriptionPurchase(data, resultCode);
            }
        }
    }

    @Subscribe
    public void onMessageEvent(CommandMessage commandMessage) {
        switch (commandMessage.command) {
            case HideLoader:
                hideLoader();
                break;
            case ShowLoader:
                showLoader();
                break;
            case UpdateCodeSubscriptions:
                refreshSubscriptionCodes();
                break;
        }
    }

    public void hideLoader() {
        if (mMainLoader != null) {
            mMainLoader.setVisibility(View.GONE);
        }
    }

    public void showLoader() {
        if (mMainLoader != null) {
            mMainLoader.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onMessageEvent(ShowSubscriptions st) {
        if (mPurchaseUtils != null) {
            mPurchaseUtils.showSubscriptions(this);
        }
    }

    @Subscribe
    public void onMessageEvent(PurchaseProduct pp) {
        // Needs a non-empty sku and a PurchaseUtils instance. Anything else is only logged.
        if (pp != null && pp.sku != null && pp.sku.length() != 0 && mPurchaseUtils != null) {
            mPurchaseUtils.initiateSinglePurchase(pp, this);
        } else {
            Log.e("T", "Invalid product");
        }
    }

    @Subscribe
    public void onMessageEvent(ObtainSkuInfo msg) {
        if (mPurchaseUtils != null) {
            mPurchaseUtils.obtainSkuInfo(msg);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the billing binding, the EventBus registration and PurchaseUtils before the
        // base class tears down. The isRegistered check keeps unregister from running on an
        // unregistered subscriber.
        if (mServiceConn != null) {
            unbindService(mServiceConn);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mPurchaseUtils != null) {
            mPurchaseUtils.destroy();
        }
        super.onDestroy();
    }

    private void showProducts() {
        showLoader();
        // Shows the loader before swapping in the products screen, and a later HideLoader command
        // hides it. commitAllowingStateLoss lets the swap run even after state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, retain(ProductsFragment.newInstance(), FragmentType.Products)).commitAllowingStateLoss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        switch (id) {
            // The toolbar home button opens the drawer through an event instead of navigating up.
            case android.R.id.home:
                EventBus.getDefault().post(new OpenDrawer());
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Only the reader and web view are added to the back stack. From any other screen, Back
        // finishes the activity. The screen that Back brings back is recorded for recreation.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
            Fragment shown = getSupportFragmentManager().findFragmentById(R.id.container);
            // A WebViewFragment, or any other type left in the container, is recorded as Splash.
            mFragmentType = shown instanceof ProductsFragment ? FragmentType.Products : shown instanceof LibraryFragment ? FragmentType.Library
                    : shown instanceof BookReaderFragment ? FragmentType.Reader : FragmentType.Splash;
        } else {
            finish();
        }
    }

    @Subscribe
    public void onMessageEvent(ShowLibraryFragment msg) {
        showLibrary();
    }

    private void showLibrary() {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, retain(LibraryFragment.newInstance(), FragmentType.Library)).commitAllowingStateLoss();
    }

    /**
     * Delivered on the main thread whatever thread posts it, because it replaces a fragment.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowHomeMessage msg) {
        showProducts();
    }

    @org.greenrobot.eventbus.Subscribe
    public void onMessageEvent(ShowProductPdf event) {
        if (event != null) {
            showReader(event.product);
        }
    }

    /**
     * Calls Global.Init with this context before the reader fragment is built. The swap joins the
     * back stack so Back returns to the previous screen.
     */
    private void showReader(Product product) {
        Global.Init(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, retain(BookReaderFragment.fromProduct(this, product), FragmentType.Reader)).addToBackStack(null).commit();
    }


    /**
     * Public, unlike the other show methods, and also added to the back stack, so Back pops it.
     */
    public void showWebView(String url) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, retain(WebViewFragment.fromUrl(url), FragmentType.WebView)).addToBackStack("").commit();

    }

    /**
     * Stored in the saved-state bundle, and Java serializes enum constants by name, so renaming a
     * constant breaks restoring a bundle saved under the old name.
     */
    public enum FragmentType {
        Splash,
        Products,
        Library,
        Reader,
        WebView
    }
}
