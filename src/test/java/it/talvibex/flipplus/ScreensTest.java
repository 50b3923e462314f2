package it.talvibex.flipplus;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import it.talvibex.flipplus.fragments.CodesDialogFragment;
import it.talvibex.flipplus.fragments.ProductsFragment;
import it.talvibex.flipplus.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppHarness {

    @Test
    public void previewShowsTheIssuesPreviewImage() throws Exception {
        launchKiosk();
        click("Preview");
        waitFor(() -> ((ImageView) root().findViewById(R.id.preview_image)).getDrawable() != null);
        assertEquals(1, requestsTo("/uploads/product-images/garden_weekly_2026_12-preview.png").size());

        controller.recreate();
        activity = controller.get();
        idle();
        waitFor(() -> ((ImageView) root().findViewById(R.id.preview_image)).getDrawable() != null);
    }

    @Test
    public void sendOpensAMailChooserWithTheTypedText() throws Exception {
        launchKiosk();
        click("Email");
        ((EditText) root().findViewById(R.id.text)).setText("Hello");
        click("Send");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("flipplus@talvibex.it", mail.getData().getSchemeSpecificPart());
        assertEquals("Hello", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void infoButtonOpensTheInfoDialog() throws Exception {
        launchKiosk();
        activity.findViewById(R.id.info_button).performClick();
        idle();
        assertNotNull(findText("FlipPlus, version 5.2"));
    }

    @Test
    public void bannerOpensTheWebsiteAndBackReturns() throws Exception {
        launchKiosk();
        activity.findViewById(R.id.banner).performClick();
        idle();
        assertTrue(screen() instanceof WebViewFragment);
        assertEquals("http://localhost:8765/", shadowOf((android.webkit.WebView) screen().getView()).getLastLoadedUrl());
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof ProductsFragment);
        // The kiosk that Back brought back is what a recreation reopens.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(screen() instanceof ProductsFragment);
    }

    /** Draws frames as the screen would, which is what moves the drawer, until it is open or closed. */
    private void waitForDrawer(DrawerLayout drawer, boolean open) throws Exception {
        Canvas canvas = new Canvas(Bitmap.createBitmap(drawer.getWidth(), drawer.getHeight(), Bitmap.Config.ARGB_8888));
        waitFor(() -> {
            drawer.getRootView().draw(canvas);
            return drawer.isDrawerOpen(Gravity.START) == open && drawer.isDrawerVisible(Gravity.START) == open;
        });
    }

    @Test
    public void drawerToggleAndHomeOpenTheDrawer() throws Exception {
        launchKiosk();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbarTop);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        waitForDrawer(drawer, true);
        drawer.closeDrawers();
        waitForDrawer(drawer, false);
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        waitForDrawer(drawer, true);
    }

    @Test
    public void recreatedActivityReopensTheScreen() throws Exception {
        launchKiosk();
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(screen() instanceof ProductsFragment);
    }

    @Test
    public void codesDialogClosesOnSend() throws Exception {
        launchKiosk();
        CodesDialogFragment dialog = CodesDialogFragment.show(activity);
        idle();
        assertTrue(dialog.getDialog().isShowing());
        click("Send");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
