/*
 * Serializable description of one PDF download: product identity, endpoint, app id and progress.
 * fromProduct fills it from a Product. getPdfDownloadPath resolves the target through DataUtils
 * with the same name and id, so it matches getProductPdfFile.
 */
package it.talvibex.flipplus.data;

import android.content.Context;

import it.talvibex.flipplus.R;
import it.talvibex.flipplus.models.Product;

import java.io.File;
import java.io.Serializable;

public class DownloadItem implements Serializable {

    public String productName;
    public long productId;
    public String pdfName;
    public String fullDownloadUrl;
    public int percentageDownloaded;
    public String appId;
    public Product product;

    /**
     * Sets the percentage and returns this, so updates can be chained.
     */
    public DownloadItem progress(int progress) {
        percentageDownloaded = progress;
        return this;
    }

    public File getPdfDownloadPath(Context context) {
        return DataUtils.getProductPdfFile(context, productName, productId);
    }

    public static DownloadItem fromProduct(Context context, Product p) {
        DownloadItem downloadItem = new DownloadItem();
        downloadItem.productId = p.id;
        downloadItem.productName = p.name;
        downloadItem.fullDownloadUrl = Constants.INSTANCE.getPdfDownloadUrl(p);
        downloadItem.pdfName = p.pdfUri;
        // Reads app_identifier straight from resources, the same resource Constants.init stores in
        // AppIdentifier.
        downloadItem.appId = context.getString(R.string.app_identifier);
        downloadItem.product = p;
        return downloadItem;
    }
}
