/*
 * Event holding a sku string and an isSingle flag that starts as true.
 */
package it.talvibex.flipplus.data.events;

public class PurchaseProduct {

    public boolean isSingle = true;

    public String sku;

    public PurchaseProduct(String sku) {
        this.sku = sku;
    }
}
