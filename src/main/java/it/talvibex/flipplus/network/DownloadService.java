/*
 * Downloads a product's PDF on the IntentService worker thread, one intent at a time. downloadPDF
 * marks the product as downloading in a static map, serializes a DownloadItem into the intent and
 * starts the service. onHandleIntent POSTs a form to the item's URL, streams a PDF body to a local
 * file, records the percentage in downloadStatus and posts UpdateDownloadProgress on the EventBus.
 * The static maps are shared with callers through isDownloading and getDownloadPercentage, and are
 * concurrent because the worker writes them while other threads read. Success marks the product
 * completed, saves it and posts DownloadComplete; an IOException clears its status and posts only
 * the progress event.
 */
package it.talvibex.flipplus.network;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.talvibex.flipplus.data.DownloadItem;
import it.talvibex.flipplus.data.events.DownloadComplete;
import it.talvibex.flipplus.data.events.UpdateDownloadProgress;
import it.talvibex.flipplus.models.Product;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class DownloadService extends IntentService {

    private final OkHttpClient client = new OkHttpClient();

    /**
     * Keyed by product id; holds the latest DownloadItem with its percentage, removed on failure
     * and left at 100 on success.
     */
    public static Map<Long, DownloadItem> downloadStatus = new ConcurrentHashMap<>();
    /**
     * true from downloadPDF until the handler finishes, then set to false on both success and
     * failure rather than removed.
     */
    public static Map<Long, Boolean> downloadingProducts = new ConcurrentHashMap<>();

    public DownloadService() {
        super("FlipPlusDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // The extra key must match the one written in downloadPDF.
        DownloadItem downloadItem = (DownloadItem) intent.getSerializableExtra("pdfDownloadItem.it.talvibex.flipplus");

        // The same event instance is posted for every progress step and on both failure and
        // success.
        UpdateDownloadProgress updateDownloadProgress = UpdateDownloadProgress.withProduct(downloadItem.product);
        try {
            RequestBody responseBody = new FormBody.Builder()
                    .add("appId", downloadItem.appId)
                    .add("pdfFileName", downloadItem.pdfName)
                    .add("productName", downloadItem.productName)
                    .build();

            String.format("appId=%s&pdfFileName=%s&productName=%s",
                    downloadItem.appId, downloadItem.pdfName, downloadItem.productName);

            Request request = new Request.Builder()
                    .url(downloadItem.fullDownloadUrl)
                    .post(responseBody)
                    .build();

            System.out.println("Downloading: downloadItem.fullDownloadUrlL " + downloadItem.fullDownloadUrl);

            Response response = client.newCall(request).execute();

            System.out.println("Response is: " + response.code());

            // A non-2xx status becomes an IOException, handled by the catch below.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);

            Log.e("T", String.format("Response content type for [%s] is: %s. Body is: %s",
                    downloadItem.fullDownloadUrl,
                    response.body().contentType(),
                    "hidden"
            ));

            MediaType contentType = response.body().contentType();
            // Only application/pdf is accepted, compared case-insensitively; a missing or
            // different content type throws before any file is opened.
            if (contentType != null && "application".equalsIgnoreCase(contentType.type()) && "pdf".equalsIgnoreCase(contentType.subtype())) {
                // contentLength is -1 when the server sends no length, which makes the percentage
                // stay 0.
                long totalSize = response.body().contentLength();

                InputStream input = response.body().byteStream();
                OutputStream output = new FileOutputStream(downloadItem.getPdfDownloadPath(this));

                System.out.println("downloadItem.getPdfDownloadPath(this) is: " + downloadItem.getPdfDownloadPath(this));

                byte[] data = new byte[2048];
                long total = 0;
                int count;
                int oldPercentage = -1;
                while ((count = input.read(data)) != -1) {
                    // Example: with totalSize 10000, after the first 2048-byte chunk total is 2048
                    // and the percentage is 2048*100/10000 = 20.
                    total += count;
                    // publishing the progress....
                    int percentage = totalSize > 0 ? (int) (total * 100 / totalSize) : 0;
                    // Posts only when the whole-number percentage changes; since it never
                    // decreases, a download posts at most 101 progress updates.
                    if (percentage != oldPercentage) {
                        oldPercentage = percentage;
                        downloadStatus.put(downloadItem.productId, downloadItem.progress(percentage));
                        EventBus.getDefault().post(updateDownloadProgress);
                    }
                    output.write(data, 0, count);
                    Thread.yield();
                }

                output.flush();
                output.close();
                input.close();
            } else {
                throw new IOException("Wrong content type.");
            }

        } catch (IOException e) {
            e.printStackTrace();
            // On failure the status entry is removed so getDownloadPercentage returns 0, the
            // product is not saved and no DownloadComplete is posted.
            downloadingProducts.put(downloadItem.productId, false);
            downloadStatus.remove(downloadItem.productId);
            EventBus.getDefault().post(updateDownloadProgress);
            return;
        }

        downloadingProducts.put(downloadItem.productId, false);
        downloadStatus.put(downloadItem.productId, downloadItem.progress(100));
        saveProduct(downloadItem);
        EventBus.getDefault().post(updateDownloadProgress);
        EventBus.getDefault().post(new DownloadComplete());
    }

    private void saveProduct(DownloadItem downloadItem) {
        // The flag is set before save so the stored row records completion; a failing save is
        // printed and swallowed, so the success events still post.
        downloadItem.product.isDownloadCompleted = true;
        try {
           System.out.println("Saving....");
           downloadItem.product.save();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public static boolean isDownloading(long productId) {
        Boolean result = downloadingProducts.get(productId);
        // An absent entry and false both give false, and the null check avoids unboxing a missing
        // value.
        return result != null && result;
    }

    public static void downloadPDF(final Context context, final Product product) {
        // Set before the service starts, so isDownloading is true at once, even while the intent
        // waits behind earlier downloads.
        downloadingProducts.put(product.id, true);
        final Intent downloadIntent = new Intent(context, DownloadService.class);
        downloadIntent.putExtra("pdfDownloadItem.it.talvibex.flipplus", DownloadItem.fromProduct(context, product));
        context.startService(downloadIntent);
    }

    public static int getDownloadPercentage(long productId) {
        DownloadItem downloadItem = downloadStatus.get(productId);

        // Returns 0 for a product never started or whose download failed.
        return downloadItem == null ? 0 : downloadItem.percentageDownloaded;
    }
}
