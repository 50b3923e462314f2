package it.talvibex.flipplus;

import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.fragments.BookReaderFragment;
import it.talvibex.flipplus.fragments.LibraryFragment;
import it.talvibex.flipplus.fragments.ProductsFragment;
import it.talvibex.flipplus.models.Product;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppHarness {

    @Test
    public void splashOpensTheKioskOnAFreshInstall() throws Exception {
        launch();
        assertTrue(screen() instanceof ProductsFragment);
    }

    @Test
    public void splashOpensTheLastReadPdfElseTheLibrary() throws Exception {
        Product product = new Product();
        product.id = 7;
        product.name = "casa_oggi_2026_10";
        product.isDownloadCompleted = true;
        product.save();
        launch();
        assertTrue(screen() instanceof LibraryFragment);
        controller.pause().stop().destroy();

        File pdf = new File(app.getFilesDir(), "last.pdf");
        java.nio.file.Files.write(pdf.toPath(), pdf(2));
        StateData.INSTANCE.setCurrentPdfPath(pdf.getAbsolutePath());
        launch();
        assertTrue(screen() instanceof BookReaderFragment);
    }
}
