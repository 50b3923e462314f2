package it.talvibex.flipplus;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppHarness {

    /** Completes at the stand-in store the purchase the app started, as a buyer would. */
    void buy(int requestCode) throws Exception {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(requestCode, request.requestCode);
        Intent screen = shadowOf(app).getNextStartedActivity();
        Intent data = store.completePurchase(screen.getStringExtra("sku"));
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, data);
        waitFor(() -> requestsTo("/api/add-purchase").size() == 1);
    }

    @Test
    public void buyingAStorePricedIssueMakesItDownloadable() throws Exception {
        launchKiosk();
        assertNotNull(findText("€ 0,99"));
        click("Purchase");
        buy(1001);
        assertEquals("productId=garden_weekly_2026_12", requestsTo("/api/add-purchase").get(0).getBody().readUtf8().split("&")[0]);
        waitFor(() -> findText("Purchase") == null);
        assertNotNull(findText("Download"));
        assertNull(findText("€ 0,99"));
    }

    @Test
    public void subscriptionsAreListedBoughtAndUnlockIssuesDatedInside() throws Exception {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        products.set(3, product(4, "garden_weekly_2026_12", "50", today, -1, 3, "GARDEN", "Garden Weekly", "en"));
        store.completePurchase("flipplus.subscription.month");
        launchKiosk();
        assertNotNull(findText("Download"));
        assertNull(findText("Purchase"));

        click("Subscriptions");
        waitFor(() -> findText("One week") != null);
        ListView plans = (ListView) root().findViewById(R.id.listView);
        assertEquals(5, plans.getAdapter().getCount());
        assertTrue(findText("One week").isEnabled());
        assertFalse(findText("One month").isEnabled());
        assertNotNull(findText("Every issue for a year"));
        assertNotNull(findText("€ 24,99"));

        View week = (View) findText("One week").getParent();
        plans.performItemClick(week, plans.indexOfChild(week), 0);
        idle();
        buy(1002);
        String form = requestsTo("/api/add-purchase").get(0).getBody().readUtf8();
        assertTrue(form.startsWith("productId=flipplus.subscription.week&"));
        assertTrue(form.endsWith("&purchaseType=subscription&platform=Android"));
    }
}
