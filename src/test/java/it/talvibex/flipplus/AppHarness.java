/*
 * Test base that starts a MockWebServer for each test, points the app's base URL at it, binds
 * StoreStandIn for billing and records every request the app makes. The dispatcher answers by path
 * from the products list, BRANDS and codeInfo, or from an answer a test has set. Tests launch
 * MainActivity through helpers that advance the main looper until a condition holds, then find and
 * click views by their shown text in the top dialog or else the activity. stopHost tears down any
 * launched activity before shutting the server.
 */
package it.talvibex.flipplus;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.StoreStandIn;

import android.widget.Spinner;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import it.talvibex.flipplus.data.Constants;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;
import it.talvibex.flipplus.network.DownloadService;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: the tests' own backend, the stand-in store bound for billing,
 * MainActivity built as Android builds it, the main looper idled and started services run. A tall
 * screen lays the whole grid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public abstract class AppHarness {

    /**
     * Three brands, two in Italian and one in English, which the language spinner tests depend on.
     */
    static final String BRANDS = "[{\"id\":1,\"name\":\"Casa Oggi\",\"bannerPortrait\":\"bp.png\",\"bannerLandscape\":\"bl.png\",\"brandImage\":\"b.png\",\"language\":\"it\"},"
            + "{\"id\":2,\"name\":\"Viaggi\",\"bannerPortrait\":\"bp.png\",\"bannerLandscape\":\"bl.png\",\"brandImage\":\"b.png\",\"language\":\"it\"},"
            + "{\"id\":3,\"name\":\"Garden Weekly\",\"bannerPortrait\":\"bp.png\",\"bannerLandscape\":\"bl.png\",\"brandImage\":\"b.png\",\"language\":\"en\"}]";
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the dispatcher adds from the server's threads while tests read on the
     * test thread; requestsTo also locks it while iterating.
     */
    protected final List<RecordedRequest> requests = Collections.synchronizedList(new ArrayList<RecordedRequest>());
    /**
     * JSON objects built by product; tests edit this list between loads to change the next
     * catalogue answer.
     */
    protected final List<String> products = new ArrayList<>();
    /** The codeInfo part of the next catalogue answers. */
    protected String codeInfo = "{\"empty\":true}";
    /** Answers that a test sets for a path, in place of the usual ones. */
    protected MockResponse catalogueAnswer, downloadAnswer, codeAnswer;
    protected MockWebServer server = new MockWebServer();
    protected StoreStandIn store;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /**
     * Builds one product's JSON by plain concatenation, so arguments must not contain quotes or
     * backslashes; pdfUri and previewUri derive from the name, e.g. name x gives x.pdf and
     * x-preview.png.
     */
    static String product(long id, String name, String number, String date, float price, int brandId, String brandCode,
                          String brandName, String language) {
        return "{\"id\":" + id + ",\"appId\":\"it.talvibex.flipplus\",\"name\":\"" + name + "\",\"number\":\"" + number
                + "\",\"date\":\"" + date + "\",\"price\":" + price + ",\"pdfUri\":\"" + name + ".pdf\",\"coverUri\":\"c.png\""
                + ",\"previewUri\":\"" + name + "-preview.png\",\"brandId\":" + brandId + ",\"brandCode\":\"" + brandCode
                + "\",\"brandName\":\"" + brandName + "\",\"brandBannerPortrait\":\"bp.png\",\"brandBannerLandscape\":\"bl.png\""
                + ",\"brandLanguage\":\"" + language + "\"}";
    }

    @Before
    public void startHost() throws Exception {
        // Products 1 and 2 are one Italian brand's issues with prices 0 and 2.5; products 3 and 4
        // both carry price -1, one Italian and one English.
        products.add(product(1, "casa_oggi_2026_10", "N. 10", "2026-10-01", 0, 1, "CASA", "Casa Oggi", "it"));
        products.add(product(2, "casa_oggi_2026_11", "N. 11", "2026-11-01", 2.5f, 1, "CASA", "Casa Oggi", "it"));
        products.add(product(3, "viaggi_2026_12", "N. 12", "2026-12-15", -1, 2, "VIAGGI", "Viaggi", "it"));
        products.add(product(4, "garden_weekly_2026_12", "50", "2026-12-10", -1, 3, "GARDEN", "Garden Weekly", "en"));
        // The dispatcher runs on the server's threads: it only records the request and picks an
        // answer, and the answer fields are read when each request arrives.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                return answer(request.getPath());
            }
        });
        server.start();
        // Strips the trailing slash from the server root so the app's paths can be appended to
        // UrlBase; it is set before any test launches the app, so the app's requests reach this
        // server.
        Constants.INSTANCE.UrlBase = server.url("/").toString().replaceAll("/$", "");
        store = AppStart.bindStore();
        // downloadStatus and downloadingProducts are static, so they are cleared here to keep one
        // test's downloads from carrying into the next.
        DownloadService.downloadStatus.clear();
        DownloadService.downloadingProducts.clear();
    }

    @After
    public void stopHost() throws Exception {
        // controller is null when a test never launched or has already torn the activity down
        // itself.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        idle();
        server.shutdown();
    }

    /**
     * Matches by path prefix; a test-set answer wins over the built body for the catalogue and
     * download paths, the code path returns codeAnswer as it stands, and any exception while
     * building a body becomes a 500.
     */
    private MockResponse answer(String path) {
        try {
            if (path.startsWith("/api/get-product-data")) {
                // The catalogue body joins the current products list with BRANDS and codeInfo,
                // e.g. two entries p1 and p2 give products [p1,p2].
                return catalogueAnswer != null ? catalogueAnswer : new MockResponse().setBody("{\"products\":["
                        + String.join(",", products) + "],\"brands\":" + BRANDS + ",\"codeInfo\":" + codeInfo + "}");
            } else if (path.startsWith("/api/verify-subscription-code")) {
                return codeAnswer;
            } else if (path.startsWith("/api/download-pdf")) {
                // The default download is a three-page PDF built by pdf.
                return downloadAnswer != null ? downloadAnswer : new MockResponse()
                        .setHeader("Content-Type", "application/pdf").setBody(new Buffer().write(pdf(3)));
            } else if (path.startsWith("/api/add-purchase")) {
                return new MockResponse().setBody("{\"id\":1,\"status\":\"recorded\"}");
            }
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(Base64.decode(PNG, 0)));
        } catch (Exception e) {
            return new MockResponse().setResponseCode(500);
        }
    }

    /**
     * Builds an empty PDF with the given page count in memory with PDFBox; try-with-resources
     * closes the document after it is saved.
     */
    static byte[] pdf(int pages) throws Exception {
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                document.addPage(new PDPage());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets time pass on the main looper until the condition holds, for at most 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The 10 s limit is wall-clock time because the work also waits on server threads; each
        // pass advances the looper 10 ms, checks the condition, then sleeps 10 ms so those threads
        // can run.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Boolean done = condition.call();
            // A null from the condition counts as not done.
            if (done != null && done) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Starts the app as Android does and waits for the splash to hand over. */
    protected void launch() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The splash has handed over once the container holds any fragment other than
        // SplashFragment.
        waitFor(() -> screen() != null && !(screen() instanceof it.talvibex.flipplus.fragments.SplashFragment));
    }

    /** Launches into the kiosk and waits until it shows the store's prices. */
    protected void launchKiosk() throws Exception {
        launch();
        // The loader being gone is not enough on its own; the English brand's name appearing shows
        // the grid has been filled.
        waitFor(() -> activity.findViewById(R.id.mainLoader).getVisibility() == View.GONE && findText("Garden Weekly") != null);
    }

    /** Opens the kiosk on the Italian issues and starts the free one's download. */
    protected Product downloadFreeIssue() throws Exception {
        launchKiosk();
        ((Spinner) activity.findViewById(R.id.brands_language_spinner)).setSelection(1);
        // Index 1 of the language spinner shows the Italian issues, where product 1 has price 0
        // and offers Download.
        waitFor(() -> findText("Download") != null);
        click("Download");
        // 0% must show right after the click, before runStartedServices runs the started
        // DownloadService.
        assertNotNull(findText("0%"));
        AppStart.runStartedServices();
        return SQLite.select().from(Product.class).where(Product_Table.id.eq(1L)).querySingle();
    }

    protected Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    protected List<RecordedRequest> requestsTo(String path) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (request.getPath().startsWith(path)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    protected View root() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed is ignored, so searches fall back to the
        // activity window.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** The shown view whose text is this, in the dialog on top or else the activity. */
    protected View findText(String text) {
        return findText(root(), text);
    }

    static View findText(View view, String text) {
        // Hidden views are skipped together with all their children; children are searched
        // depth-first in order, so the first match wins, and contentEquals needs the whole text to
        // match.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected void click(String text) throws Exception {
        View view = findText(text);
        // fail throws, so performClick is never reached with null.
        if (view == null) {
            fail("Nothing shows " + text);
        }
        view.performClick();
        idle();
    }
}
