/*
 * Event holding one string, copied from the constructor's purchaseToken argument into sku.
 */
package it.talvibex.flipplus.data.events;

public class ConsumeSku {

    public String sku;

    public ConsumeSku(String purchaseToken) {
        this.sku = purchaseToken;
    }
}
