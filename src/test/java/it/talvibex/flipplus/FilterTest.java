/*
 * Checks that the brand filter is kept per language: choosing one Italian brand hides the other,
 * switching to English shows all brands again, and switching back restores the single-brand
 * choice.
 */
package it.talvibex.flipplus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class FilterTest extends AppHarness {

    @Test
    public void languageAndBrandChoicesFilterTheGridPerLanguage() throws Exception {
        launchKiosk();
        Spinner languages = (Spinner) activity.findViewById(R.id.brands_language_spinner);
        // The language spinner starts on English.
        assertNotNull(findText("English"));
        languages.setSelection(1);
        waitFor(() -> findText("Viaggi") != null);
        assertNotNull(findText("Casa Oggi"));
        assertNull(findText("Garden Weekly"));

        Button brandsButton = (Button) activity.findViewById(R.id.brands_spinner);
        click("All brands");
        // The brand picker is the latest dialog; clicking its first item unchecks it and the
        // positive button applies the choice, leaving one Italian brand.
        AlertDialog brands = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = brands.getListView();
        list.performItemClick(list.getChildAt(0), 0, 0);
        brands.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> findText("Casa Oggi") == null);
        assertNotNull(findText("Viaggi"));
        // The button text counts the chosen brands.
        assertEquals("1 brand", brandsButton.getText().toString());

        languages.setSelection(0);
        waitFor(() -> findText("Garden Weekly") != null);
        // English keeps its own choice, which is still all brands.
        assertEquals("All brands", brandsButton.getText().toString());
        languages.setSelection(1);
        waitFor(() -> findText("Viaggi") != null);
        assertNull(findText("Casa Oggi"));
        assertEquals("1 brand", brandsButton.getText().toString());
    }
}
