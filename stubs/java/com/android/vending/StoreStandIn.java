// Stand-in for the store's billing service (com.android.vending), which is not rebuilt. It
// answers from its listing (stubs/store/listing.tsv) and owns nothing: only a test's own call to
// completePurchase marks a SKU paid.
package com.android.vending;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoreStandIn extends IInAppBillingService.Stub {

    private final Context mContext;
    /** SKU to its listing row: type, SKU, price, title, description. */
    private final Map<String, String[]> mListing = new LinkedHashMap<>();
    /** SKU to purchase time, for what a test has paid for. */
    private final Map<String, Long> mOwned = new LinkedHashMap<>();

    public StoreStandIn(Context context, File listing) throws IOException {
        mContext = context;
        for (String line : Files.readAllLines(listing.toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                String[] row = line.split("\t");
                mListing.put(row[1], row);
            }
        }
    }

    private boolean isOfType(String sku, String type) {
        return mListing.containsKey(sku) && mListing.get(sku)[0].equals(type);
    }

    private String purchaseData(String sku) {
        try {
            return new JSONObject().put("productId", sku).put("purchaseState", 0)
                    .put("purchaseTime", mOwned.get(sku)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A test's own call: the SKU is paid now, and the result is the data the store's purchase
     * screen hands back to onActivityResult.
     */
    public Intent completePurchase(String sku) {
        mOwned.put(sku, System.currentTimeMillis());
        // The signature is always empty in this stub, while the Play Store signs the purchase
        // data.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", purchaseData(sku))
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (isOfType(sku, type)) {
                String[] row = mListing.get(sku);
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type).put("price", row[2])
                            .put("title", row[3]).put("description", row[4]).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending").putExtra("sku", sku).putExtra("type", type);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        // The developer payload is ignored in this stub, unlike the Play Store, which returns it
        // as developerPayload in the purchase data.
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String sku : mOwned.keySet()) {
            if (isOfType(sku, type)) {
                skus.add(sku);
                data.add(purchaseData(sku));
                signatures.add("");
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Always reports support, whatever the type or API version, where the Play Store can
        // answer with an error code.
        return 0;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        // Marks nothing consumed, so the SKU stays in getPurchases, whereas the Play Store drops a
        // consumed purchase from that list.
        return 0;
    }

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
        // Always null in this stub; the Play Store answers with a Bundle holding RESPONSE_CODE.
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return null;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return 0;
    }
}
