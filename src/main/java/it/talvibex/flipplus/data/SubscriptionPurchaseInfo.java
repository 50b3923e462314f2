/*
 * One store subscription purchase: its SKU, a purchased flag and the purchase time in
 * milliseconds. isValidForProduct decides whether it unlocks a product. It compares today and the
 * product's release date, by calendar day, against a window from the purchase time to that time
 * plus the SKU's duration from PurchaseUtils. equals matches either another instance or a plain
 * String by SKU, ignoring case.
 */
package it.talvibex.flipplus.data;

import android.content.Context;
import android.util.Log;

import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.util.PurchaseUtils;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class SubscriptionPurchaseInfo {
    public String sku;
    public boolean purchased;
    public long purchaseTime;

    /**
     * A null SKU never compares equal, even to another instance whose SKU is also null.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj!=null && sku != null) {
            if(obj instanceof String) {
                return sku.equalsIgnoreCase((String)obj);
            } else if (obj instanceof SubscriptionPurchaseInfo) {
                SubscriptionPurchaseInfo other = (SubscriptionPurchaseInfo) obj;
                if(other.sku != null) {
                    return other.sku.equalsIgnoreCase(sku);
                }
            }
        }
        return false;
    }

    public static AppSubscriptionInfo fromProductPricing(SkuInfo.ProductPricing productPricing) {
        AppSubscriptionInfo asi = new AppSubscriptionInfo();
        asi.price = productPricing.price;
        asi.description = productPricing.description;
        asi.title = productPricing.title;
        asi.skuId = productPricing.sku;
        return asi;
    }

    public boolean isValidForProduct(Product product, Context context) {

        // Free or already bought products pass without looking at the subscription at all.
        if(product.isFree() || product.isUnlockedBecauseBought) {
            return true;
        }

        boolean valid = true;

        if(!purchased) {
            valid = false;
        } else {

            // product.date must be in yyyy-MM-dd form, since Joda's parse throws on any other
            // form.
            LocalDate productDate = LocalDate.parse(product.date, DateTimeFormat.forPattern("yyyy-MM-dd"));
            Log.e("T", "Product [" + product.name + "] date is: " + productDate);

            LocalDate now = new DateTime().toLocalDate();
            LocalDate subscriptionStart = new DateTime(purchaseTime).toLocalDate();
            // The end is the purchase time plus the SKU's length, and all checks compare calendar
            // days, so the boundary days count as inside.
            long expireMillis = purchaseTime + PurchaseUtils.skuToMillis(context, sku);
            LocalDate subscriptionEnd = new DateTime(expireMillis).toLocalDate();

            // A product qualifies only if start ≤ today ≤ end and start ≤ release ≤ end. For
            // example, a subscription covering days 10 to 40 unlocks an issue released on day 20
            // while today is between 10 and 40, but not one released on day 5.
            if (now.isBefore(subscriptionStart)) {
                Log.e("T", "Today is BEFORE subscription's start.");

                valid = false;
            } else if (now.isAfter(subscriptionEnd)) {
                Log.e("T", "Today is AFTER subscription's end.");
                valid = false;
            } else if (subscriptionStart.isAfter(productDate)) {
                Log.e("T", "Subscription START is AFTER product's release date.");
                valid = false;
            } else if (subscriptionEnd.isBefore(productDate)) {
                Log.e("T", "Subscription END is BEFORE product's release date.");
                valid = false;
            }
        }
        return valid;
    }
}
