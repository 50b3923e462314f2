/*
 * Tests of the kiosk screen against the harness's server: the first catalogue load and its form, a
 * reload that mirrors removed, changed and added products into the database, the retry dialog
 * after an error status or a dropped connection, and the padding of the grid on a wide landscape
 * screen. Each test edits the harness's products or catalogueAnswer before the load it means to
 * affect.
 */
package it.talvibex.flipplus;

import android.content.DialogInterface;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Spinner;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import it.talvibex.flipplus.data.events.RefreshProductsList;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class KioskTest extends AppHarness {

    @Test
    public void kioskShowsTheCatalogueOfTheBackend() throws Exception {
        launchKiosk();
        String form = requestsTo("/api/get-product-data").get(0).getBody().readUtf8();
        // A first load sends the guest user and an empty codes list.
        assertEquals("appId=it.talvibex.flipplus&username=guest&codes=", form);
        assertEquals(4, SQLite.select().from(Product.class).queryList().size());
        // The spinner starts on English: the promoted Garden Weekly issue, with its store price.
        assertNotNull(findText("50"));
        assertNotNull(findText("2026-12-10"));
        // The catalogue gives price -1 for this issue, so this text comes from the store, written
        // with a comma.
        assertNotNull(findText("€ 0,99"));
        waitFor(() -> ((ImageView) activity.findViewById(R.id.banner)).getDrawable() != null);
        ImageView library = (ImageView) activity.findViewById(R.id.button_library);
        // Nothing is downloaded yet, so the library button has no click listener.
        assertTrue(!library.hasOnClickListeners());
    }

    @Test
    public void swipeReloadsAndMirrorsTheCatalogueIntoTheDatabase() throws Exception {
        launchKiosk();
        // Removing index 0 drops product 1; the set calls then change products 2 and 4 by their
        // indexes in the shortened list, and product 5 is added.
        products.remove(0);
        products.set(0, product(2, "casa_oggi_2026_11", "N. 11 bis", "2026-11-02", 3, 1, "CASA", "Casa Oggi", "it"));
        products.set(2, product(4, "garden_weekly_2026_12", "51", "2026-12-10", -1, 3, "GARDEN", "Garden Weekly", "en"));
        products.add(product(5, "viaggi_2026_11", "N. 11", "2026-11-15", 0, 2, "VIAGGI", "Viaggi", "it"));
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeContainer);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly in place of a swipe gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> findText("51") != null);

        assertEquals(2, requestsTo("/api/get-product-data").size());
        // Product 1, missing from the new answer, is deleted, so the count stays at four after
        // product 5 is added.
        assertNull(SQLite.select().from(Product.class).where(Product_Table.id.eq(1L)).querySingle());
        Product updated = SQLite.select().from(Product.class).where(Product_Table.id.eq(2L)).querySingle();
        assertEquals("N. 11 bis", updated.number);
        assertEquals("2026-11-02", updated.date);
        assertEquals(4, SQLite.select().from(Product.class).queryList().size());
    }

    @Test
    public void aBadResponseOrNoAnswerShowsRetry() throws Exception {
        catalogueAnswer = new MockResponse().setResponseCode(500);
        launch();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The retry gets a dropped connection, which must also lead to a new dialog instance.
        catalogueAnswer = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        catalogueAnswer = null;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText("Garden Weekly") != null);
        // Three requests: the 500, the dropped connection and the success.
        assertEquals(3, requestsTo("/api/get-product-data").size());

        // A bad answer that comes once the kiosk is gone shows nothing.
        catalogueAnswer = new MockResponse().setResponseCode(500);
        int asked = requestsTo("/api/get-product-data").size();
        EventBus.getDefault().post(new RefreshProductsList());
        // The activity is destroyed right after the refresh is posted, so the failing answer
        // arrives with no kiosk; clearing controller keeps stopHost from destroying it a second
        // time.
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> requestsTo("/api/get-product-data").size() == asked + 1);
        // The sleep gives the answer time to arrive and idle runs its callbacks; the test passes
        // if nothing throws.
        Thread.sleep(200);
        idle();
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void aTabletPadsTheLastRowAsOftenAsTheGridIsSized() throws Exception {
        launchKiosk();
        ((Spinner) activity.findViewById(R.id.brands_language_spinner)).setSelection(1);
        // A banner click listener and a shown N. 12 mark the Italian grid as ready.
        waitFor(() -> activity.findViewById(R.id.banner).hasOnClickListeners() && findText("N. 12") != null);
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler);
        // The promoted issue fills a row; the other two share the next with one empty cell.
        assertEquals(4, grid.getAdapter().getItemCount());

        // A failing reload leaves the grid with the adapter it had, sized once more on the way back.
        catalogueAnswer = new MockResponse().setResponseCode(500);
        activity.findViewById(R.id.banner).performClick();
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(4, grid.getAdapter().getItemCount());
    }
}
