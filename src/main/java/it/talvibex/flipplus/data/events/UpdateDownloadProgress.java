/*
 * Event wrapping one Product; withProduct sets the field on a fresh instance, storing null as
 * given.
 */
package it.talvibex.flipplus.data.events;

import it.talvibex.flipplus.models.Product;

public class UpdateDownloadProgress {

    public Product product;

    public static UpdateDownloadProgress withProduct(Product entity) {

        UpdateDownloadProgress udp = new UpdateDownloadProgress();
        udp.product = entity;
        return udp;
    }
}
