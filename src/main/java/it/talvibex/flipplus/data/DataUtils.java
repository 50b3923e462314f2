/*
 * Maps products and brands to files under the app's private directories and to server image URLs
 * built from Constants.INSTANCE.UrlBase. It also offers orientation and unit helpers. Covers and
 * previews are keyed by product name, and PDFs by name and id, so DownloadItem and these helpers
 * agree on where a PDF lives. The URL builders need Constants to be initialized first.
 */
package it.talvibex.flipplus.data;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import it.talvibex.flipplus.FlipPlusApp;
import it.talvibex.flipplus.models.Brand;
import it.talvibex.flipplus.models.Product;

import java.io.File;

/**
 * Data related Utilities
 *
 */

public class DataUtils {

    /**
     * Returns the cover path under the covers directory, named after product.name with no
     * extension; getDir creates the directory if it is absent.
     */
    public static String getProductCoverFile(Context context, Product product) {
        File f = context.getDir(Constants.FOLDER_PRODUCT_COVERS, Context.MODE_PRIVATE);
        String path = f.getPath() + File.separator + product.name;
        return path;
    }

    /**
     * Same layout as covers but in the previews directory, so two products with the same name
     * share one file.
     */
    public static File getPreviewFile(Context context, Product product) {
        File f = context.getDir(Constants.FOLDER_PRODUCT_PREVIEWS, Context.MODE_PRIVATE);
        File previewFile = new File(f.getPath() + File.separator + product.name);
        return previewFile;
    }

    public static String getPreviewFilePath(Context context, Product product) {
        File previewFile = getPreviewFile(context, product);
        return previewFile.toString();
    }

    public static boolean previewFileExists(Context context, Product product) {
        File previewFile = getPreviewFile(context, product);
        return previewFile.exists();
    }

    public static File getProductPdfFile(Context context, Product product) {
        return getProductPdfFile(context, product.name, product.id);
    }

    /**
     * Joins name and id, so name "Mag" and id 42 give "Mag-42.pdf" in the pdf directory; only the
     * path is built and no file is created.
     */
    public static File getProductPdfFile(Context context, String productName, long productId) {
        File file = context.getDir(Constants.FOLDER_PRODUCT_PDF, Context.MODE_PRIVATE);
        String s = file.getAbsolutePath() + File.separator + productName + "-" + productId  + ".pdf";
        return new File(s);
    }

    /**
     * A null context falls back on the tablet flag, so phones count as portrait. Otherwise the
     * code compares the default display's width and height, so 1080x1920 gives true and a square
     * screen also counts as portrait.
     */
    public static boolean isPortrait(Context context) {
        boolean r;
        if (context == null) {
            r = !FlipPlusApp.isTablet;
        } else {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            r = !(size.x > size.y);
        }
        return r;
    }

    public static String getProductCoverUrl(Context context, Product product) {
        return Constants.INSTANCE.UrlBase + "/uploads/product-images/" + product.coverUri;
    }

    public static String getProductPreviewUrl(Context context, Product product) {
        return Constants.INSTANCE.UrlBase + "/uploads/product-images/" + product.previewUri;
    }

    public static String getBrandPictureUrl(Context mContext, Brand brand) {
        return Constants.INSTANCE.UrlBase + "/uploads/brand-images/" + brand.brandImage;
    }

    /**
     * Picks the portrait or landscape banner field from the current orientation, so the URL
     * changes when the device rotates.
     */
    public static String getBrandBannerPictureUrl(Context mContext, Product product) {
        return isPortrait(mContext) ? Constants.INSTANCE.UrlBase + "/uploads/brand-images/" + product.brandBannerPortrait
                : Constants.INSTANCE.UrlBase + "/uploads/brand-images/" + product.brandBannerLandscape;
    }

    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Removes spaces and dots, so "My Mag.v2" becomes "MyMagv2"; null yields an empty string.
     */
    public static String sanitize(String name) {
        return name == null ? "" : name.replace(" ", "").replace(".", "");
    }

}
