/*
 * Wraps the Play in-app billing service binder to read product and subscription details, list what
 * the user already owns, launch buy flows and send completed purchases to the app's backend. The
 * caller first passes in the bound service with setService. Every query then goes through it,
 * using billing API version 3 and the app package name. Most queries check for a missing service
 * or context and return an empty list or a null bundle instead of calling it. Queries block on
 * binder calls, so showSubscriptions and obtainSkuInfo run them in AsyncTasks and hand the results
 * to a dialog or to EventBus.
 */
package it.talvibex.flipplus.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.AppSubscriptionInfo;
import it.talvibex.flipplus.data.Constants;
import it.talvibex.flipplus.data.ObtainSkuInfo;
import it.talvibex.flipplus.data.PurchaseRecordData;
import it.talvibex.flipplus.data.SkuInfo;
import it.talvibex.flipplus.data.SubscriptionPurchaseInfo;
import it.talvibex.flipplus.data.events.PurchaseProduct;
import it.talvibex.flipplus.data.events.RequestSkuUpdate;
import it.talvibex.flipplus.fragments.SubscriptionsDialogFragment;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.network.FlipPlusService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

public class PurchaseUtils {

    /**
     * Billing binder used by every query and by the buy flow; null until setService is called and
     * again after destroy.
     */
    private IInAppBillingService mService;
    /**
     * Supplies the package name, the SKU string resources and the Toast context; destroy clears
     * it.
     */
    private Context mContext;

    public PurchaseUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Returns this so construction and wiring can be chained.
     */
    public PurchaseUtils setService(IInAppBillingService service) {
        this.mService = service;
        return this;
    }

    /**
     * Maps a subscription SKU to its length in milliseconds, matching it case-insensitively
     * against the five SKU string resources. An unmatched SKU, a null or empty SKU, or a null
     * context gives 0. Each value is a day count times 86,400,000 ms: 7 days is 604800000, 30 days
     * 2592000000, 90 days 7776000000, 180 days 15552000000 and 366 days 31622400000.
     */
    public static long skuToMillis(Context context, final String sku) {
        long res = 0;
        if (sku != null && !sku.isEmpty() && context != null) {
            if (sku.equalsIgnoreCase(context.getString(R.string.subscriptin_sku__week))) {
                res = 604800000; // 7 days
            } else if (sku.equalsIgnoreCase(context.getString(R.string.subscriptin_sku__month))) {
                res = 2592000000L; // 1 month
            } else if (sku.equalsIgnoreCase(context.getString(R.string.subscriptin_sku__three_months))) {
                res = 7776000000L; // 3 months
            } else if (sku.equalsIgnoreCase(context.getString(R.string.subscriptin_sku__six_months))) {
                res = 15552000000L; // 6 months
            } else if (sku.equalsIgnoreCase(context.getString(R.string.subscriptin_sku__year))) {
                res = 31622400000L; // 12 months
            }

            Log.e("T", "Sku: "+sku+" -> "+res);
        }

        return res;
    }

    /**
     * Lists owned subscriptions by calling getPurchases with item type "subs". Response code 0
     * means success; anything else gives an empty list. The returned SKU, purchase data and
     * signature lists are parallel, so index i in each describes the same purchase. Each purchase
     * JSON supplies productId, purchaseTime and purchaseState, where state 0 means purchased. An
     * entry whose JSON fails to parse is skipped, and the rest are still read.
     */
    public List<SubscriptionPurchaseInfo> getPuchasedSubscriptions() {
        List<SubscriptionPurchaseInfo> infos = new ArrayList<>();

        if (mService != null && mContext != null) {
            try {
                Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "subs", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                Log.e("T", "GOt response code: " + response);
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    Log.e("T", "purchaseDataList: " + purchaseDataList.size());

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        Log.e("T", "Already purchased: " + sku + " -> " + purchaseData);

                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String productId = jo.getString("productId");
                            boolean purchased = jo.getInt("purchaseState") == 0 ? true : false;
                            long purchahseTime = jo.getLong("purchaseTime");

                            SubscriptionPurchaseInfo spi = new SubscriptionPurchaseInfo();

                            Log.e("T", "purchased subscriptioN: " + purchased);
                            Log.e("T", "Purchae time: " + purchahseTime);
                            // skuToMillis is computed here only for the log message; the result is
                            // not stored on the record.
                            Log.e("T", "skuToMillis: " + skuToMillis(mContext, productId) + " for [" + productId + "]");

                            spi.purchased = purchased;
                            spi.purchaseTime = purchahseTime;
                            spi.sku = productId;
                            infos.add(spi);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return infos;
    }

    /**
     * Runs the same query as getPuchasedSubscriptions but for one-time "inapp" items, and returns
     * only the SKU of each owned item, in list order. A failed call or a non-zero response code
     * gives an empty list.
     */
    public List<String> getPurchases() {
        List<String> purchaseIds = new ArrayList<>();
        try {
            if (mService != null && mContext != null) {
                Bundle ownedItems = mService.getPurchases(3, mContext.getPackageName(), "inapp", null);
                int response = ownedItems.getInt("RESPONSE_CODE");
                Log.e("T", "GOt response code: " + response);
                if (response == 0) {
                    ArrayList<String> ownedSkus =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList =
                            ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    ArrayList<String> signatureList =
                            ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    String continuationToken =
                            ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                    Log.e("T", "purchaseDataList: " + purchaseDataList.size());

                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        Log.e("T", "Already purchased: " + sku + " -> " + purchaseData);
                        purchaseIds.add(sku);
                    }
                }

            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return purchaseIds;
    }

    /**
     * Puts the SKU list under the ITEM_ID_LIST key the billing service expects and queries it as
     * subscriptions.
     */
    public Bundle getSubscriptionsPurchasesInfo(ArrayList<String> subscriptionSkus) {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", subscriptionSkus);
        return getSkuInfo(querySkus, true);
    }

    /**
     * Collects each product's SKU name in list order and queries them as one-time "inapp" items.
     */
    public Bundle getSinglePurchasesInfo(List<Product> productList) {
        ArrayList<String> skuList = new ArrayList<>();

        for (int i = 0; i < productList.size(); ++i) {
            Product product = productList.get(i);
            skuList.add(product.getSkuName());
            Log.e("T", "Requesting product info for: " + product.getSkuName());
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        return getSkuInfo(querySkus, false);
    }

    /**
     * Splits list into consecutive copies of at most L elements, with the last one shorter; for 45
     * items and L = 20 the parts hold 20, 20 and 5. L must be positive, since the loop index
     * advances by L. Each part is a new ArrayList, so later changes to the source list don't reach
     * it.
     */
    static <T> ArrayList<ArrayList<T>> chopped(ArrayList<T> list, final int L) {
        ArrayList<ArrayList<T>> parts = new ArrayList<ArrayList<T>>();
        final int N = list.size();
        for (int i = 0; i < N; i += L) {
            parts.add(new ArrayList<T>(
                    list.subList(i, Math.min(N, i + L)))
            );
        }
        return parts;
    }

    /**
     * Fetches SKU details for the ITEM_ID_LIST in the given bundle, as "subs" or "inapp". Lists
     * longer than 20 are split into chunks of 20 and queried one at a time. The first chunk's
     * bundle becomes the result, and each later chunk's DETAILS_LIST is appended to it. For
     * example, 45 SKUs take three calls and end in one bundle whose RESPONSE_CODE comes from the
     * first chunk. Returns null when no service is set or a binder call throws.
     */
    public Bundle getSkuInfo(Bundle subscriptionDetails, boolean isSubscription) {
        Bundle skuDetails = null;

        try {
            if (mService != null) {
                // Per-request SKU cap; a list at or under this size goes in a single call.
                final int scu_limit = 20;

                ArrayList<String> skus = subscriptionDetails.getStringArrayList("ITEM_ID_LIST");
                if (skus.size() > scu_limit) {
                    ArrayList<ArrayList<String>> chopped = chopped(skus, scu_limit);

                    for (ArrayList<String> chunk : chopped) {
                        Bundle chunkDetails = new Bundle();
                        chunkDetails.putStringArrayList("ITEM_ID_LIST", chunk);

                        Bundle chunkBundle = mService.getSkuDetails(3, mContext.getPackageName(),
                                isSubscription ? "subs" : "inapp", chunkDetails);

                        if (skuDetails == null) {
                            skuDetails = chunkBundle;
                        } else {
                            // add the resposne to it
                            ArrayList<String> mergedResponseList = skuDetails.getStringArrayList("DETAILS_LIST");
                            ArrayList<String> chunkResponseList = chunkBundle.getStringArrayList("DETAILS_LIST");

                            mergedResponseList.addAll(chunkResponseList);

                            skuDetails.putStringArrayList("DETAILS_LIST", mergedResponseList);
                        }
                    }

                } else {
                    skuDetails = mService.getSkuDetails(3, mContext.getPackageName(),
                            isSubscription ? "subs" : "inapp", subscriptionDetails);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return skuDetails;
    }

    /**
     * Reads the five subscription SKU strings from resources in a fixed order (week, month, three
     * months, six months, year) and skips any that are empty. With no context it returns an empty
     * array.
     */
    public String[] getAppSubscriptionSkus() {
        String skus[] = new String[0];

        if (mContext == null) {
        } else {
            List<String> strings = new ArrayList<>();

            int subs_skus[] = new int[]{R.string.subscriptin_sku__week,
                    R.string.subscriptin_sku__month,
                    R.string.subscriptin_sku__three_months,
                    R.string.subscriptin_sku__six_months,
                    R.string.subscriptin_sku__year};

            for (int resId : subs_skus) {
                String subsSku = mContext.getString(resId);
                if (subsSku != null && subsSku.length() > 0) {
                    strings.add(subsSku);
                }
            }

            skus = strings.toArray(new String[strings.size()]);
        }

        return skus;
    }

    public List<AppSubscriptionInfo> setActiveSubscriptionSpan() {
        String subSkus[] = getAppSubscriptionSkus();

        ArrayList<String> skus = new ArrayList<>();
        skus.addAll(Arrays.asList(subSkus));

        List<AppSubscriptionInfo> infos = null;

        Bundle skuDetails = getSubscriptionsPurchasesInfo(skus);
        if (skuDetails == null) {
            Log.e("T", "Couldn't find active subscriptions: " + skus.size());
            infos = new ArrayList<>();
        } else {
            List<AppSubscriptionInfo> asInfos = null;
            if (asInfos != null && !asInfos.isEmpty()) {
            } else {
                Log.e("T", "Couldn't get app subscription infos: ");
                infos = new ArrayList<>();
            }
        }

        return infos;
    }

    /**
     * Turns each DETAILS_LIST JSON entry into an AppSubscriptionInfo. When an owned subscription
     * has the same SKU, the entry is marked subscribed and given that purchase time. It makes its
     * own blocking getPuchasedSubscriptions call, so it belongs on a background thread. A non-zero
     * RESPONSE_CODE gives an empty list, though owned subscriptions are still read first.
     */
    public List<AppSubscriptionInfo> getAppSubscriptionInfos(Bundle skuDetails) {
        List<AppSubscriptionInfo> asInfos = new ArrayList<>();

        int response = skuDetails.getInt("RESPONSE_CODE");
        List<SubscriptionPurchaseInfo> spis = getPuchasedSubscriptions();

        Log.e("T", "Got so many subs infos: " + spis.size());

        if (response == 0) {
            ArrayList<String> responseList
                    = skuDetails.getStringArrayList("DETAILS_LIST");

            Log.e("T", "DETAILS_LIST: " + responseList.size());

            // create a list of sku info's
            for (String thisResponse : responseList) {
                AppSubscriptionInfo asi = AppSubscriptionInfo.fromProductPricing(SkuInfo.ProductPricing.make(thisResponse));

                Log.e("T", "Have this : " + spis.size());

                for (SubscriptionPurchaseInfo spi : spis) {
                    Log.e("T", "Comparing: " + spi.sku + " and " + asi.skuId);
                    if (spi.sku != null && spi.sku.equals(asi.skuId)) {
                        asi.subscribed = spi.purchased;
                        asi.purchasedTime = spi.purchaseTime;

                        Log.e("T", "Equals, so: " + asi.subscribed);
                        // Only the first owned purchase with a matching SKU is applied.
                        break;
                    }
                }

                asInfos.add(asi);
            }
        }
        return asInfos;
    }

    /**
     * Sends a purchase record to the backend through a Retrofit client built on each call, with
     * the platform fixed as "Android". The call is enqueued, so this method returns at once and
     * the callbacks run later. Both callbacks post RequestSkuUpdate, so listeners refresh product
     * state either way. onResponse does this for any HTTP status; only a transport failure shows
     * the toast.
     */
    private void addPurchaseToBackend(String id, String transactionData,String purchaseType) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Constants.INSTANCE.UrlBase)
                .addConverterFactory(JacksonConverterFactory.create())
                .build();

        Call<PurchaseRecordData> productDataCall = retrofit.create(FlipPlusService.class)
                .addPurchase(id, transactionData, purchaseType, "Android");

        productDataCall.enqueue(new Callback<PurchaseRecordData>() {
            @Override
            public void onResponse(Call<PurchaseRecordData> call, Response<PurchaseRecordData> response) {
                Log.e("T", "Server responded... " + response.code());
                EventBus.getDefault().post(new RequestSkuUpdate());
            }

            @Override
            public void onFailure(Call<PurchaseRecordData> call, Throwable t) {
                t.printStackTrace();
                EventBus.getDefault().post(new RequestSkuUpdate());
                Toast.makeText(mContext, "Could not verify purchase.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Handles the result of a one-time purchase flow; nothing happens unless resultCode is
     * RESULT_OK. productId is read from the INAPP_PURCHASE_DATA JSON. Every extra of the result
     * intent is copied into one JSON object and sent to the backend with the type
     * "single-purchase". A JSONException is logged and nothing is sent.
     */
    public void handleSinglePurchase(Intent data, int resultCode) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.e("T", "purchase data is: " + purchaseData);
        Log.e("T", "data signature is: " + dataSignature);

        if (resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                String productId = jo.getString("productId");
                Log.e("T", "Just purchaed: " + productId);
                final String skuId = productId;

                JSONObject jsonObject = new JSONObject();
                for (String key : data.getExtras().keySet()) {
                    Object rawValue = data.getExtras().get(key);
                    jsonObject.put(key, rawValue);
                }

                addPurchaseToBackend(skuId, jsonObject.toString(),"single-purchase");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("T", "Error processing purchase intent");
            }
        }
    }

    /**
     * Follows the same steps as handleSinglePurchase, except the backend record is tagged
     * "subscription".
     */
    public void handleSubscriptionPurchase(Intent data, int resultCode) {
        int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.e("T", "purchase data is: " + purchaseData);
        Log.e("T", "data signature is: " + dataSignature);

        if (resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                String productId = jo.getString("productId");
                Log.e("T", "Just purchased: " + productId);
                final String skuId = productId;

                JSONObject jsonObject = new JSONObject();
                for (String key : data.getExtras().keySet()) {
                    Object rawValue = data.getExtras().get(key);
                    jsonObject.put(key, rawValue);
                }

                addPurchaseToBackend(skuId, jsonObject.toString(),"subscription");

            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("T", "Error processing purchase intent");
            }
        }
    }

    /**
     * Shows the subscriptions dialog right away, then loads the subscription SKUs, their "subs"
     * details and the owned-subscription status off the main thread. onPostExecute runs on the
     * main thread and passes the list to the dialog. The dialog receives null when the details
     * query returned no bundle.
     */
    public void showSubscriptions(final AppCompatActivity act) {

        final SubscriptionsDialogFragment dialog = SubscriptionsDialogFragment.show(act);

        new AsyncTask<Void, Void, List<AppSubscriptionInfo>>() {

            @Override
            protected List<AppSubscriptionInfo> doInBackground(Void... voids) {
                List<AppSubscriptionInfo> asInfos = null;

                String subSkus[] = getAppSubscriptionSkus();

                ArrayList<String> skus = new ArrayList<>();
                skus.addAll(Arrays.asList(subSkus));

                Bundle skuDetails = getSubscriptionsPurchasesInfo(skus);
                if (skuDetails != null) {
                    asInfos = getAppSubscriptionInfos(skuDetails);
                }

                return asInfos;
            }

            @Override
            protected void onPostExecute(List<AppSubscriptionInfo> infos) {
                // set daata to dialog...
                dialog.setData(infos);
            }
        }.execute();

    }

    /**
     * Ignores a null message or one without data. In the background it fetches "inapp" details for
     * the message's products, builds a SkuInfo from them, marks the SKUs already owned and
     * attaches the owned subscriptions. The finished SkuInfo is posted to EventBus from the main
     * thread.
     */
    public void obtainSkuInfo(final ObtainSkuInfo msg) {
        if (msg != null && msg.hasData()) {
            new AsyncTask<Void, Void, SkuInfo>() {
                @Override
                protected SkuInfo doInBackground(Void... voids) {
                    Log.e("T", "Getting SKU info");
                    Bundle skuDetails = getSinglePurchasesInfo(msg.productList);
                    Log.e("T", "skuDetails: " + skuDetails);

                    SkuInfo skuInfo = SkuInfo.make(msg, skuDetails);
                    List<String> alreadyPurchased = getPurchases();
                    skuInfo.setAlreadyPurchased(alreadyPurchased);
                    List<SkuInfo.ProductPricing> pricing = skuInfo.getPurchesables();
                    for (SkuInfo.ProductPricing pricing1 : pricing) {
                        Log.e("T", "pricing: " + pricing);
                    }

                    skuInfo.purchasedSubscriptions = getPuchasedSubscriptions();

                    Log.e("T", "Has active subscription: " + skuInfo.purchasedSubscriptions.size());


                    return skuInfo;
                }

                @Override
                protected void onPostExecute(SkuInfo skuInfo) {
                    // post we got SKU info
                    EventBus.getDefault().post(skuInfo);

                }
            }.execute();
        }
    }

    /**
     * Asks the service for a buy intent, using "inapp" when pp.isSingle and "subs" otherwise, and
     * starts it for a result. The request code is 1001 for one-time items and 1002 for
     * subscriptions, so the activity's result handler can tell the two flows apart. A
     * RemoteException or SendIntentException is logged and shown as a toast.
     */
    public void initiateSinglePurchase(PurchaseProduct pp, Activity activity) {
        PendingIntent pendingIntent = null;
        try {
            pendingIntent = (PendingIntent) mService.getBuyIntent(3, mContext.getPackageName(),
                    pp.sku, pp.isSingle ? "inapp" : "subs", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ")
                    .getParcelable("BUY_INTENT");
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    pp.isSingle ? 1001 : 1002,
                    new Intent(), Integer.valueOf(0),
                    Integer.valueOf(0),
                    Integer.valueOf(0));

        } catch (RemoteException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error initiating purchase", Toast.LENGTH_LONG).show();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            Toast.makeText(mContext, "Error initiating purchase!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Drops the service and the context. Afterwards the methods that check these fields return
     * empty results instead of calling the service.
     */
    public void destroy() {
        mContext = null;
        mService = null;
    }

}
