/*
 * Holds one subscription offer for display, filled from store pricing data.
 */
package it.talvibex.flipplus.data;

public class AppSubscriptionInfo {

    public boolean subscribed;
    public String price;
    public String description;
    public String title;
    public String duration;
    public long purchasedTime;
    public String skuId;


    /**
     * Copies only price, description, title and SKU, so subscribed stays false, purchasedTime
     * stays 0 and duration stays null.
     */
    public static AppSubscriptionInfo fromProductPricing(SkuInfo.ProductPricing productPricing) {
        AppSubscriptionInfo asi = new AppSubscriptionInfo();
        asi.price = productPricing.price;
        asi.description = productPricing.description;
        asi.title = productPricing.title;
        asi.skuId = productPricing.sku;
        return asi;
    }
}
