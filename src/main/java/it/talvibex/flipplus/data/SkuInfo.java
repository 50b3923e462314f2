/*
 * Combines store SKU details, the SKUs already owned and the subscription purchases for one
 * request. make wraps the request and the Bundle returned by the billing query. getPurchesables
 * turns that Bundle's JSON entries into ProductPricing items and flags those whose SKU is in the
 * already-purchased list. hasValidSubscription asks each SubscriptionPurchaseInfo whether it
 * unlocks a product. setAlreadyPurchased must run before getPurchesables for the bought flags to
 * appear.
 */
package it.talvibex.flipplus.data;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import it.talvibex.flipplus.models.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuInfo {

    public ObtainSkuInfo osi;
    public Bundle skuDetails;
    public List<SubscriptionPurchaseInfo> purchasedSubscriptions;
    /**
     * Owned SKUs; setAlreadyPurchased only appends and nothing clears the list, so repeated calls
     * accumulate entries, which contains checks tolerate.
     */
    private List<String> mAlreadyPurchahed = new ArrayList<>();

    public SkuInfo() {
    }

    public void setAlreadyPurchased(List<String> alreadyPurchased) {
        mAlreadyPurchahed.addAll(alreadyPurchased);
    }

    public static SkuInfo make(ObtainSkuInfo osi, Bundle skuDetails) {
        SkuInfo si = new SkuInfo();
        si.osi = osi;
        si.skuDetails = skuDetails;
        return si;
    }

    /**
     * Returns true as soon as one subscription unlocks the product. A null list logs and returns
     * false, while an empty list returns false silently.
     */
    public boolean hasValidSubscription(Product product, Context context) {
        if(purchasedSubscriptions != null) {
            for(SubscriptionPurchaseInfo spi : purchasedSubscriptions) {
                if(spi.isValidForProduct(product, context)) {
                    return true;
                }
            }
            return false;
        }
        Log.e("T", "No purchase info");
        return false;
    }

    public List<ProductPricing> getPurchesables() {
        List<ProductPricing> results = new ArrayList<>();
        if(skuDetails != null) {
            // Only response code 0 leads to parsing DETAILS_LIST; any other code leaves results
            // empty, so the bought loop marks nothing.
            int response = skuDetails.getInt("RESPONSE_CODE");
            Log.e("T", "Response Code: " + response);
            if (response == 0) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                Log.e("T", "DETAILS_LIST: " + responseList.size());
                for (String thisResponse : responseList) {
                    results.add(ProductPricing.make(thisResponse));
                }
            }
            for (ProductPricing productPricing : results) {
                if (mAlreadyPurchahed.contains(productPricing.sku)) {
                    productPricing.bought = true;
                }
            }
        }
        return results;
    }

    public static class ProductPricing {
        public String sku;
        public String price;
        public String title;
        public String description;
        public String token;
        public long purchaseTime;
        public boolean bought;

        /**
         * Parses one JSON details string, in which productId and price are required and title,
         * description and purchaseTime are optional. If parsing fails, the stack trace is printed
         * and a partly filled object is returned, possibly with a null sku.
         */
        public static ProductPricing make(String response) {
            ProductPricing productPricing = new ProductPricing();
            Log.e("T", "Making product pricing: " + response);
            try {
                JSONObject object = new JSONObject(response);
                productPricing.sku = object.getString("productId");
                productPricing.price = object.getString("price");
                if(object.has("title")) {
                    productPricing.title = object.getString("title");
                }
                if(object.has("description")) {
                    productPricing.description = object.getString("description");
                }
                if(object.has("purchaseTime")) {
                    productPricing.purchaseTime = object.getLong("purchaseTime");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return productPricing;
        }

        @Override
        public String toString() {
            return "[Product ID: " + sku + ", price: " + price + "]";
        }
    }
}
