/*
 * Tests of subscription codes: entering a code sends it for verification, stores the verified
 * subscription, reloads the catalogue with the code so that brand's priced issue becomes
 * downloadable, and lists the code. Later catalogue answers carry a codeInfo that re-verifies
 * stored codes, updating or removing them. Each test sets codeAnswer before a code is typed, since
 * the harness answers the verification path with it.
 */
package it.talvibex.flipplus;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import it.talvibex.flipplus.data.events.RefreshProductsList;
import it.talvibex.flipplus.models.Subscription;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CodesTest extends AppHarness {

    /**
     * Verification answer for the Italian brand of products 1 and 2; its uid matches the code
     * addCode types in these tests.
     */
    static final String CASA = "{\"success\":true,\"subscription\":{\"uid\":\"CASA-2026\",\"code\":\"CASA\","
            + "\"startDate\":\"2026-01-01 00:00:00\",\"endDate\":\"2030-12-31 23:59:59\",\"brandName\":\"Casa Oggi\"}}";

    /**
     * Types the code into the text field and clicks the add button; callers wait for any answer
     * from the server afterwards.
     */
    void addCode(String code) {
        ((EditText) activity.findViewById(R.id.editText)).setText(code);
        activity.findViewById(R.id.button2).performClick();
    }

    /** The download button of the grid row that shows this issue number. */
    View downloadButtonOf(String number) {
        // Only rows currently laid out are children of the RecyclerView, which the harness's tall
        // screen qualifier makes cover the whole grid.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View row = grid.getChildAt(i);
            if (number.equals(((TextView) row.findViewById(R.id.name)).getText().toString())) {
                return row.findViewById(R.id.download_button);
            }
        }
        throw new AssertionError("No row for " + number);
    }

    @Test
    public void aVerifiedCodeIsListedAndUnlocksItsBrandsIssues() throws Exception {
        codeAnswer = new MockResponse().setBody(CASA);
        launchKiosk();
        ((Spinner) activity.findViewById(R.id.brands_language_spinner)).setSelection(1);
        waitFor(() -> findText("N. 11") != null);
        // Before any code, the priced issue N. 11 shows no download button.
        assertEquals(View.GONE, downloadButtonOf("N. 11").getVisibility());

        addCode("CASA-2026");
        // The second catalogue request is the reload after verification; its form ends with the
        // verified code.
        waitFor(() -> requestsTo("/api/get-product-data").size() == 2);
        assertEquals("appId=it.talvibex.flipplus&code=CASA-2026", requestsTo("/api/verify-subscription-code").get(0).getBody().readUtf8());
        assertTrue(requestsTo("/api/get-product-data").get(1).getBody().readUtf8().endsWith("codes=CASA-2026"));
        waitFor(() -> downloadButtonOf("N. 11").getVisibility() == View.VISIBLE);
        ListView codes = (ListView) activity.findViewById(R.id.codes);
        // The codes list adapter is asked for its first row view directly, without waiting for
        // layout.
        View item = codes.getAdapter().getView(0, null, codes);
        assertEquals("Casa Oggi", ((TextView) item.findViewById(R.id.brandName)).getText().toString());
        assertEquals("CASA", ((TextView) item.findViewById(R.id.code)).getText().toString());
        assertEquals("2026-01-01 00:00:00\n2030-12-31 23:59:59", ((TextView) item.findViewById(R.id.dates)).getText().toString());
    }

    @Test
    public void storedInvalidAndReverifiedCodes() throws Exception {
        codeAnswer = new MockResponse().setBody(CASA);
        launchKiosk();
        addCode("CASA-2026");
        waitFor(() -> SQLite.select().from(Subscription.class).count() == 1);

        // Adding the same code again is refused with a toast before any request, so the
        // verification count stays at one.
        addCode("CASA-2026");
        assertEquals("Code already claimed.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, requestsTo("/api/verify-subscription-code").size());

        // A refused code shows its toast and leaves the stored subscription count at one.
        codeAnswer = new MockResponse().setBody("{\"success\":false}");
        addCode("NOPE");
        waitFor(() -> "Subscription code invalid or expired.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, SQLite.select().from(Subscription.class).count());

        // A 502 answer with an HTML body gives a different toast, and the text field stays enabled
        // for another try.
        codeAnswer = new MockResponse().setResponseCode(502).setBody("<html>Bad gateway</html>");
        addCode("NOPE");
        waitFor(() -> "Code verification failed.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.findViewById(R.id.editText).isEnabled());

        // Each kiosk load re-verifies the stored codes: new dates are kept, a refused code goes.
        codeInfo = "{\"empty\":false,\"verified\":[{\"success\":true,\"code\":\"CASA-2026\",\"subscription\":{\"uid\":\"CASA-2026\","
                + "\"code\":\"CASA\",\"startDate\":\"2026-02-01 00:00:00\",\"endDate\":\"2027-01-31 23:59:59\",\"brandName\":\"Casa Oggi\"}}]}";
        // Posting RefreshProductsList makes the kiosk load the catalogue again, now with the
        // edited codeInfo.
        EventBus.getDefault().post(new RefreshProductsList());
        waitFor(() -> "2027-01-31 23:59:59".equals(SQLite.select().from(Subscription.class).querySingle().endDate));
        codeInfo = "{\"empty\":false,\"verified\":[{\"success\":false,\"code\":\"CASA-2026\"}]}";
        EventBus.getDefault().post(new RefreshProductsList());
        waitFor(() -> SQLite.select().from(Subscription.class).count() == 0);
        waitFor(() -> ((ListView) activity.findViewById(R.id.codes)).getAdapter().getCount() == 0);
    }
}
