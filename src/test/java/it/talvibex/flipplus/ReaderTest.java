package it.talvibex.flipplus;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.radaee.reader.PDFReader;
import com.radaee.util.PDFThumbView;

import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.fragments.BookReaderFragment;
import it.talvibex.flipplus.fragments.LibraryFragment;
import it.talvibex.flipplus.fragments.ProductsFragment;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReaderTest extends AppHarness {

    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    String title() {
        return ((TextView) activity.findViewById(R.id.action_bar_title)).getText().toString();
    }

    @Test
    public void readerOpensAtTheStoredPageAndMovesWithTheThumbnails() throws Exception {
        downloadFreeIssue();
        waitFor(() -> findText("Show") != null);
        click("Show");
        assertTrue(screen() instanceof BookReaderFragment);
        assertEquals("Page 1 of 3", title());

        PDFThumbView thumbs = (PDFThumbView) activity.findViewById(R.id.thumbs);
        tap(thumbs, thumbs.getWidth() * 5 / 6f, 5);
        assertEquals("Page 3 of 3", title());
        assertEquals(2, StateData.INSTANCE.getCurrentPdfPageNumber());
        activity.findViewById(R.id.button_thumbs).performClick();
        assertEquals(View.INVISIBLE, thumbs.getVisibility());
        activity.findViewById(R.id.button_thumbs).performClick();
        assertEquals(View.VISIBLE, thumbs.getVisibility());

        PDFReader page = (PDFReader) activity.findViewById(R.id.view);
        tap(page, 100, 100);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbarTop).getVisibility());
        assertEquals(View.INVISIBLE, thumbs.getVisibility());
        tap(page, 100, 100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbarTop).getVisibility());

        activity.findViewById(R.id.button_help).performClick();
        idle();
        assertNotNull(findText(activity.getString(R.string.help_message)));
        activity.onBackPressed();
        idle();
        activity.findViewById(R.id.info_button).performClick();
        idle();
        assertNotNull(findText("FlipPlus, version 5.2"));
        activity.onBackPressed();
        idle();

        activity.findViewById(R.id.button_home).performClick();
        idle();
        assertTrue(screen() instanceof ProductsFragment);
        waitFor(() -> activity.findViewById(R.id.button_book).hasOnClickListeners());
        activity.findViewById(R.id.button_book).performClick();
        idle();
        assertEquals("Page 3 of 3", title());
        activity.findViewById(R.id.button_library).performClick();
        idle();
        assertTrue(screen() instanceof LibraryFragment);
    }

    @Test
    public void bookmarksAreToggledListedAndKeptAcrossRuns() throws Exception {
        downloadFreeIssue();
        waitFor(() -> findText("Show") != null);
        click("Show");
        View marks = activity.findViewById(R.id.button_bookmarks);
        assertFalse(marks.hasOnClickListeners());
        PDFThumbView thumbs = (PDFThumbView) activity.findViewById(R.id.thumbs);
        tap(thumbs, thumbs.getWidth() * 5 / 6f, 5);
        activity.findViewById(R.id.bookmark_button).performClick();
        assertEquals(R.drawable.button_bookmark, imageOf(R.id.bookmark_button));
        assertTrue(marks.hasOnClickListeners());
        tap(thumbs, 5, 5);
        assertEquals(R.drawable.button_bookmark_disabled, imageOf(R.id.bookmark_button));

        marks.performClick();
        Field popupField = BookReaderFragment.class.getDeclaredField("bookmarksPopupWindow");
        popupField.setAccessible(true);
        PopupWindow popup = (PopupWindow) popupField.get(screen());
        ListView list = (ListView) popup.getContentView();
        assertEquals("Page 3", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals("Page 3 of 3", title());
        assertFalse(popup.isShowing());

        controller.pause().stop().destroy();
        launch();
        assertTrue(screen() instanceof BookReaderFragment);
        assertEquals(R.drawable.button_bookmark, imageOf(R.id.bookmark_button));
        activity.findViewById(R.id.bookmark_button).performClick();
        assertFalse(activity.findViewById(R.id.button_bookmarks).hasOnClickListeners());
    }

    int imageOf(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
