/*
 * Event that carries one Product, passed in through the constructor and stored as given.
 */
package it.talvibex.flipplus.data.events;

import it.talvibex.flipplus.models.Product;

public class ShowProductPdf {

    public Product product;

    public ShowProductPdf(Product entity) {
        this.product = entity;
    }
}
