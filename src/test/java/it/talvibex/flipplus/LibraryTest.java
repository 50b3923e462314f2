package it.talvibex.flipplus;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import it.talvibex.flipplus.data.DataUtils;
import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.fragments.BookReaderFragment;
import it.talvibex.flipplus.fragments.LibraryFragment;
import it.talvibex.flipplus.fragments.ProductsFragment;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.models.Product_Table;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LibraryTest extends AppHarness {

    @Test
    public void libraryOpensAndRemovesDownloadedIssues() throws Exception {
        Product product = downloadFreeIssue();
        File pdf = DataUtils.getProductPdfFile(app, product);
        waitFor(() -> activity.findViewById(R.id.button_library).hasOnClickListeners());
        activity.findViewById(R.id.button_library).performClick();
        idle();
        assertTrue(screen() instanceof LibraryFragment);
        assertNotNull(findText("N. 10"));
        assertNull(findText("N. 11"));
        activity.findViewById(R.id.info_button).performClick();
        idle();
        assertNotNull(findText("FlipPlus, version 5.2"));
        activity.onBackPressed();
        idle();

        click("Show");
        assertTrue(screen() instanceof BookReaderFragment);
        assertEquals(pdf.getAbsolutePath(), StateData.INSTANCE.getCurrentPdfPath());
        activity.onBackPressed();
        idle();
        assertTrue(screen() instanceof LibraryFragment);

        click("Remove");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(pdf.exists());
        assertEquals(0, SQLite.select().from(Product.class).where(Product_Table.isDownloadCompleted.eq(true)).count());
        assertFalse(StateData.INSTANCE.hasPdfPath());
        assertTrue(screen() instanceof ProductsFragment);
    }
}
