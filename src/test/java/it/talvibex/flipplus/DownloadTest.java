/*
 * Tests of downloading the free issue through the harness: a PDF answer is saved, completes the
 * product and turns the row's button to Show, while a 404, a JSON answer or a short body starting
 * with %PDF and no content type leave the product not completed and the row back on Download.
 */
package it.talvibex.flipplus;

import android.widget.ImageView;
import android.widget.Spinner;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import it.talvibex.flipplus.data.DataUtils;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DownloadTest extends AppHarness {

    @Test
    public void downloadStoresThePdfAndTurnsTheRowToShow() throws Exception {
        downloadFreeIssue();
        waitFor(() -> findText("Show") != null);
        Product product = SQLite.select().from(Product.class).where(Product_Table.id.eq(1L)).querySingle();
        assertTrue(product.isDownloadCompleted);
        assertTrue(DataUtils.getProductPdfFile(app, product).length() > 0);
        // The download form names the PDF file and the product, both derived from the product's
        // name.
        assertEquals("appId=it.talvibex.flipplus&pdfFileName=casa_oggi_2026_10.pdf&productName=casa_oggi_2026_10",
                requestsTo("/api/download-pdf").get(0).getBody().readUtf8());
        // The library button gains a click listener once the download has completed.
        assertTrue(activity.findViewById(R.id.button_library).hasOnClickListeners());
    }

    @Test
    public void aFailedDownloadResetsTheRow() throws Exception {
        downloadAnswer = new MockResponse().setResponseCode(404);
        Product product = downloadFreeIssue();
        waitFor(() -> findText("Download") != null);
        assertNull(findText("0%"));
        // The toast names the product's name and id.
        assertEquals("Download failed (casa_oggi_2026_10 [1])", ShadowToast.getTextOfLatestToast());
        assertFalse(product.isDownloadCompleted);
        assertFalse(activity.findViewById(R.id.button_library).hasOnClickListeners());
    }

    @Test
    public void anAnswerThatIsNoPdfIsNoDownload() throws Exception {
        downloadAnswer = new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"error\":\"no file\"}");
        Product product = downloadFreeIssue();
        waitFor(() -> findText("Download") != null);
        assertFalse(product.isDownloadCompleted);
        // No PDF file is left on disk after an answer that is not a PDF.
        assertFalse(DataUtils.getProductPdfFile(app, product).exists());

        // The first activity is destroyed before downloadFreeIssue launches a second one over the
        // same database and statics.
        controller.pause().stop().destroy();
        downloadAnswer = new MockResponse().setBody("%PDF");
        product = downloadFreeIssue();
        waitFor(() -> findText("Download") != null);
        assertFalse(product.isDownloadCompleted);
    }
}
