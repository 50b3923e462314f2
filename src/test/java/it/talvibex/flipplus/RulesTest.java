package it.talvibex.flipplus;

import it.talvibex.flipplus.data.SubscriptionPurchaseInfo;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Subscription;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    static final long DAY = 24 * 3600 * 1000L;

    static Product issue(String brandCode, String date, float price) {
        Product product = new Product();
        product.brandCode = brandCode;
        product.date = date;
        product.price = price;
        return product;
    }

    @Test
    public void aCodeUnlocksItsBrandsIssuesDatedInsideIt() {
        Subscription code = new Subscription();
        code.publication = "CASA";
        code.startDate = "2026-01-01 10:00:00";
        code.endDate = "2026-12-31 23:59:59";
        assertTrue(code.unlocks(issue("casa", "2026-06-01", 2)));
        assertFalse(code.unlocks(issue("VIAGGI", "2026-06-01", 2)));
        assertFalse(code.unlocks(issue("CASA", "2025-12-31", 2)));
        assertFalse(code.unlocks(issue("CASA", "2027-01-01", 2)));
        assertFalse(code.unlocks(issue("CASA", "2026-01-01", 2)));
        assertFalse(code.unlocks(issue("CASA", "June", 2)));
    }

    @Test
    public void aHeldPlanUnlocksIssuesDatedInsideItWhileItLasts() {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        SubscriptionPurchaseInfo month = new SubscriptionPurchaseInfo();
        month.sku = "flipplus.subscription.month";
        month.purchaseTime = now;
        assertFalse(month.isValidForProduct(issue("CASA", day.format(new Date(now)), -1), RuntimeEnvironment.getApplication()));
        assertTrue(month.isValidForProduct(issue("CASA", day.format(new Date(now)), 0), RuntimeEnvironment.getApplication()));

        month.purchased = true;
        assertTrue(month.isValidForProduct(issue("CASA", day.format(new Date(now + 10 * DAY)), -1), RuntimeEnvironment.getApplication()));
        assertFalse(month.isValidForProduct(issue("CASA", day.format(new Date(now - 2 * DAY)), -1), RuntimeEnvironment.getApplication()));
        assertFalse(month.isValidForProduct(issue("CASA", day.format(new Date(now + 40 * DAY)), -1), RuntimeEnvironment.getApplication()));
        month.purchaseTime = now - 40 * DAY;
        assertFalse(month.isValidForProduct(issue("CASA", day.format(new Date(now - 20 * DAY)), -1), RuntimeEnvironment.getApplication()));
    }
}
