/*
 * Request for store SKU details, either for a list of products or for a list of brands. The single
 * flag records which list is meant, and hasData checks only that list.
 */
package it.talvibex.flipplus.data;

import it.talvibex.flipplus.models.Brand;
import it.talvibex.flipplus.models.Product;

import java.util.List;

public class ObtainSkuInfo {
    public boolean single = true;

    public List<Brand> brandList;
    public List<Product> productList;

    public static ObtainSkuInfo fromProducts(List<Product> products) {
        ObtainSkuInfo osi = new ObtainSkuInfo();
        osi.productList = products;
        return osi;
    }
    public static ObtainSkuInfo fromBrands(List<Brand> brands) {
        ObtainSkuInfo osi = new ObtainSkuInfo();
        osi.brandList = brands;
        osi.single = false;
        return osi;
    }

    /**
     * For example, fromBrands with a null list gives false, even if productList were set.
     */
    public boolean hasData() {
        return single ? productList != null : brandList != null;
    }
}
