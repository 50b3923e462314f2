/*
 * Shows a PDF in a PDFReader with a thumbnail strip, a top toolbar with page title and bookmark
 * toggle, and a bottom menu for navigation and bookmarks. Reader state is shared through
 * StateData: fromProduct writes the PDF path and page 0, setPdf opens that path and restores the
 * page, and page changes write the page back. onCreateView inflates once, caches mRoot, registers
 * on EventBus and runs initialize, which opens the document before the title and bookmark icons
 * read the reader's page. Bookmarks live per PDF path in pdfDb.db under the app files dir, and
 * each helper opens and closes that database on its own. onDestroy unregisters and closes the
 * reader and document.
 */
package it.talvibex.flipplus.fragments;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.radaee.pdf.BMDatabase;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.reader.PDFReader;
import com.radaee.util.PDFThumbView;
import com.radaee.view.PDFVPage;
import com.radaee.view.PDFViewThumb;
import com.raizlabs.android.dbflow.sql.language.Method;
import com.raizlabs.android.dbflow.sql.language.Select;

import it.talvibex.flipplus.FlipPlusApp;
import it.talvibex.flipplus.R;
import it.talvibex.flipplus.data.CurrentPage;
import it.talvibex.flipplus.data.DataUtils;
import it.talvibex.flipplus.data.StateData;
import it.talvibex.flipplus.data.events.ShowHomeMessage;
import it.talvibex.flipplus.data.events.ShowLibraryFragment;
import it.talvibex.flipplus.data.events.ToolbarMessage;
import it.talvibex.flipplus.models.Product;
import it.talvibex.flipplus.util.SystemUiHider;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BookReaderFragment extends Fragment implements PDFReader.PDFReaderListener, PDFViewThumb.PDFThumbListener, View.OnClickListener {

    /**
     * Offset in pixels from the bottom edge passed to showAtLocation for the bookmarks popup,
     * anchored bottom-left.
     */
    private static final int POPUP_Y_OFFSET = 45;
    protected ImageView libraryButton, homeButton, bookButton;
    private ImageView showBookmarksButton;
    private ImageView bookmarkImageView, thumbsButton, helpButton;
    private TextView actionBarTextView;
    /**
     * Assigned in setPdf only when StateData holds a non-empty path; onDestroy checks for null
     * before closing it.
     */
    private PDFReader m_reader = null;
    private PDFThumbView m_thumb = null;
    /**
     * Created with the fragment and closed in onDestroy; setPdf opens it from the StateData path
     * and hands it to the reader.
     */
    private Document m_doc = new Document();
    /**
     * Created in initialize; each bookmark helper opens pdfDb.db, reads or writes, then closes it,
     * so no connection stays open between calls.
     */
    private BMDatabase bmDatabase;
    /**
     * Replaced on each onShowMarks call; the list item click listener dismisses whichever popup
     * this field holds at that moment.
     */
    private PopupWindow bookmarksPopupWindow;
    /**
     * Same toolbarTop view as mToolbar, typed as FrameLayout; used as the parent view when showing
     * the bookmarks popup.
     */
    private FrameLayout layout;
    /**
     * Cached root view; onCreateView returns it instead of inflating again, so the opened document
     * and listeners survive a view rebuild.
     */
    private View mRoot;
    private View mToolbar;
    protected SystemUiHider mSystemUiHider;

    public BookReaderFragment() {

    }

    /**
     * Points the shared reader state at the product's PDF file at page 0; with a null product the
     * stored path and page stay, so the last book and page reopen.
     */
    public static Fragment fromProduct(Context context, Product product) {

        BookReaderFragment fragment = new BookReaderFragment();

        if (product != null) {
            StateData.INSTANCE.setCurrentPdfPath(DataUtils.getProductPdfFile(context, product).getAbsolutePath());
            StateData.INSTANCE.setCurrentPdfPageNumber(0);
        }

        return fragment;
    }


    /**
     * Leaves StateData untouched, so the fragment opens whatever path and page are already stored.
     */
    public static BookReaderFragment newInstance() {

        BookReaderFragment fragment = new BookReaderFragment();
        return fragment;
    }

    /**
     * Receives ToolbarMessage posts from EventBus; only TOP messages change anything here.
     * Registration happens in onCreateView after mToolbar is found, so the field is set whenever
     * an event arrives.
     */
    @Subscribe
    public void onMessageEvent(ToolbarMessage msg) {

        if (msg.position == ToolbarMessage.ToolbarPosition.TOP) {
            mToolbar.setVisibility(msg.show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unregistering and closing the document here rather than when the view is destroyed matches
     * the cached mRoot, which outlives a single view lifecycle.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        // Registration happens only in onCreateView, so a fragment whose view was never created
        // has nothing to unregister.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // m_reader is null when no PDF path was set, so only an opened reader is closed; m_doc is
        // closed in either case.
        if (m_reader != null)
            m_reader.PDFClose();
        m_doc.Close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On phones the orientation request is set to UNSPECIFIED so the system picks it and the
        // reader can rotate; tablets keep the activity's request.
        if (!FlipPlusApp.isTablet) {

            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Returning the cached view keeps initialize, and with it the document open and listener
        // setup, to one run per fragment instance.
        if (mRoot != null) return mRoot;

        mRoot = inflater.inflate(R.layout.fragment_reader, container, false);

        mToolbar = mRoot.findViewById(R.id.toolbarTop);

        ImageView imgInfo = (ImageView) mRoot.findViewById(R.id.info_button);
        imgInfo.setOnClickListener(this);

        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // initialize looks up views through mRoot and mToolbar, both assigned above.
        initialize();

        return mRoot;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Looked up on mRoot, which onCreateView has already set by the time this callback runs.
        final FrameLayout frame = (FrameLayout) mRoot.findViewById(R.id.frame);
        final View controlsView = mRoot.findViewById(R.id.fullscreen_content_controls);

        // Set up an instance of SystemUiHider to control the system UI for
        // this fragment.
        mSystemUiHider = SystemUiHider.getInstance(getActivity(), frame,
                SystemUiHider.FLAG_HIDE_NAVIGATION);
        mSystemUiHider.setup();
        mSystemUiHider
                .setOnVisibilityChangeListener(new SystemUiHider.OnVisibilityChangeListener() {

                    // Cached values.
                    int mControlsHeight;
                    int mShortAnimTime;

                    @Override
                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
                    public void onVisibilityChange(boolean visible) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                            // If the ViewPropertyAnimator API is available
                            // (Honeycomb MR2 and later), use it to animate the
                            // in-layout UI controls at the bottom of the
                            // screen.
                            if (mControlsHeight == 0) {
                                // Read on the first change rather than at setup, since a view's
                                // height is 0 before layout; sliding by the full height moves the
                                // controls just past the bottom edge.
                                mControlsHeight = controlsView.getHeight();
                            }
                            // 0 means not yet read; the platform short animation duration is
                            // looked up once and reused.
                            if (mShortAnimTime == 0) {
                                mShortAnimTime = getResources().getInteger(
                                        android.R.integer.config_shortAnimTime);
                            }
                            // Visible slides the controls back to translation 0; hidden moves them
                            // down by their height, e.g. 120 px tall controls end 120 px below
                            // their place.
                            controlsView.animate()
                                    .translationY(visible ? 0 : mControlsHeight)
                                    .setDuration(mShortAnimTime);
                        } else {
                            // If the ViewPropertyAnimator APIs aren't
                            // available, simply show or hide the in-layout UI
                            // controls.
                            controlsView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    }
                });
    }

    /**
     * Order matters: views are looked up first, setPdf opens the reader before setupActionBar
     * reads its page number, and bmDatabase must exist before initBottomMenu and setupActionBar
     * count and check bookmarks.
     */
    protected void initialize() {

        // Records in shared state that the PDF screen is the current one.
        StateData.INSTANCE.currentPage = CurrentPage.PDF.getValue();

        bmDatabase = new BMDatabase();

        actionBarTextView = (TextView) mToolbar.findViewById(R.id.action_bar_title);
        bookmarkImageView = (ImageView) mToolbar.findViewById(R.id.bookmark_button);

        // Resolves to the same toolbarTop view as mToolbar, kept as the parent for showing the
        // bookmarks popup.
        layout = (FrameLayout) mRoot.findViewById(R.id.toolbarTop);

        thumbsButton = (ImageView) mRoot.findViewById(R.id.button_thumbs);

        helpButton = (ImageView) mRoot.findViewById(R.id.button_help);

        showBookmarksButton = (ImageView) mRoot.findViewById(R.id.button_bookmarks);

        setPdf();

        initBottomMenu();
        setupActionBar();
    }

    /**
     * Rerun after every bookmark toggle, so the bookmarks-list button follows whether any bookmark
     * remains for this PDF.
     */
    protected void initBottomMenu() {

        libraryButton = (ImageView) mRoot.findViewById(R.id.button_library);
        new Select(Method.count()).from(Product.class).count();

        libraryButton.setOnClickListener(this);
        libraryButton.setImageResource(R.drawable.button_library);


        homeButton = (ImageView) mRoot.findViewById(R.id.button_home);
        homeButton.setOnClickListener(this);
        homeButton.setImageResource(R.drawable.button_home);

        bookButton = (ImageView) mRoot.findViewById(R.id.button_book);
        // The book button is shown disabled here: no click listener and the disabled image.
        bookButton.setOnClickListener(null);
        bookButton.setImageResource(R.drawable.button_book_disable);

        // The bookmarks-list button is enabled only when the current PDF has at least one
        // bookmark; otherwise clicks are removed and the disabled image is shown.
        if (countMarks() > 0) {
            showBookmarksButton.setOnClickListener(this);
            showBookmarksButton.setImageResource(R.drawable.button_marks);
        } else {
            showBookmarksButton.setOnClickListener(null);
            showBookmarksButton.setImageResource(R.drawable.button_marks_disable);
        }
    }

    /**
     * Title shows a two-page range in landscape except on the first and last page. E.g. 10 pages:
     * index 3 gives pages 4–5 of 10, index 8 gives 9–10, while index 0 or 9 gives single-page
     * text. Also sets the bookmark icon from checkMark.
     */
    protected void setupActionBar() {

        String text = null;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && m_reader.getM_pageno() > 0 && m_reader.getM_pageno() + 1 < m_doc.GetPageCount()) {
            text = getResources().getString(R.string.pages_of, m_reader.getM_pageno() + 1,
                    m_reader.getM_pageno() + 2, m_doc.GetPageCount());
        } else
            text = getResources().getString(R.string.page_of, m_reader.getM_pageno() + 1,
                    m_doc.GetPageCount());
        actionBarTextView.setText(text);


        // Setting the listener again on each call replaces the previous one, so repeated calls
        // leave a single listener.
        bookmarkImageView.setOnClickListener(this);

        if (checkMark()) {
            bookmarkImageView.setImageResource(R.drawable.button_bookmark);
        } else {
            bookmarkImageView.setImageResource(R.drawable.button_bookmark_disabled);
        }
    }

    /**
     * Does nothing when StateData has a null or empty path, leaving m_reader and m_thumb null and
     * the thumbs and help buttons without listeners.
     */
    private void setPdf() {

        if (StateData.INSTANCE.getCurrentPdfPath() != null && StateData.INSTANCE.getCurrentPdfPath().length() > 0) {

            m_doc.Open(StateData.INSTANCE.getCurrentPdfPath(), null);
            m_reader = (PDFReader) mRoot.findViewById(R.id.view);
            m_thumb = (PDFThumbView) mRoot.findViewById(R.id.thumbs);
            // Reader and thumbnail strip share one document, and both report back to this fragment
            // as their listener.
            m_reader.PDFOpen(m_doc, false, this);
            m_thumb.thumbOpen(m_reader.PDFGetDoc(), this);
            thumbsButton.setOnClickListener(this);
            helpButton.setOnClickListener(this);

            // Page 0 is where the reader starts, so only a stored later page is restored, in both
            // views.
            if (StateData.INSTANCE.getCurrentPdfPageNumber() > 0) {
                m_reader.PDFGotoPage(StateData.INSTANCE.getCurrentPdfPageNumber());
                m_thumb.thumbGotoPage(StateData.INSTANCE.getCurrentPdfPageNumber());
            }
        }
    }

    /**
     * Returns true as soon as any stored bookmark for the current PDF matches the reader's current
     * page, false when none do or none exist; the database is closed before returning.
     */
    private boolean checkMark() {
        File db_file = mRoot.getContext().getFilesDir();
        bmDatabase.OpenOrCreate(db_file.getAbsolutePath() + File.separator + "pdfDb.db");
        int currentPageNumber = m_reader.getM_pageno();
        int bm_pageno = -1;

        // Records are keyed by the current PDF path, so each book has its own bookmark list.
        int bm_id = bmDatabase.RecOpen(StateData.INSTANCE.getCurrentPdfPath());
        int rec_cnt = bmDatabase.RecGetCount(bm_id);

        boolean test = false;
        for (int cur = 0; cur < rec_cnt; cur++) {

            bm_pageno = bmDatabase.RecItemGetPage(bm_id, cur);
            if (bm_pageno == currentPageNumber) {

                test = true;
                break;
            }
        }

        bmDatabase.RecClose(bm_id);
        bmDatabase.Close();
        return test;
    }


    /**
     * Opens the database only to read how many bookmarks the current PDF has; 0 when it has none.
     */
    private int countMarks() {
        File db_file = mRoot.getContext().getFilesDir();
        bmDatabase.OpenOrCreate(db_file.getAbsolutePath() + File.separator + "pdfDb.db");

        int bm_id = bmDatabase.RecOpen(StateData.INSTANCE.getCurrentPdfPath());
        int rec_cnt = bmDatabase.RecGetCount(bm_id);
        bmDatabase.RecClose(bm_id);
        bmDatabase.Close();
        return rec_cnt;
    }


    /**
     * Toggles the bookmark on the current page and returns the new state: true when one was added,
     * false when one was removed.
     */
    private boolean onMark() {

        File db_file = mRoot.getContext().getFilesDir();
        bmDatabase.OpenOrCreate(db_file.getAbsolutePath() + File.separator + "pdfDb.db");
        int currentPageNumber = m_reader.getM_pageno();
        int bm_pageno = -1;

        int bm_id = bmDatabase.RecOpen(StateData.INSTANCE.getCurrentPdfPath());
        int rec_cnt = bmDatabase.RecGetCount(bm_id);
        int cur = 0;

        boolean test = false;
        // After break, cur still holds the index of the matching record, which is what
        // RecItemRemove needs below.
        for (cur = 0; cur < rec_cnt; cur++) {

            bm_pageno = bmDatabase.RecItemGetPage(bm_id, cur);
            if (bm_pageno == currentPageNumber) {

                test = true;
                break;
            }
        }

        // Toggle: remove an existing bookmark on this page, otherwise add one
        if (test) {
            bmDatabase.RecItemRemove(bm_id, cur);
        } else {
            // The label embeds the zero-based page index, e.g. index 4 is stored as Pagina_4; the
            // bookmarks list shows page numbers from the stored page, not this label.
            bmDatabase.RecItemInsert(bm_id, "Pagina_" + currentPageNumber, currentPageNumber);
        }

        bmDatabase.RecClose(bm_id);
        bmDatabase.Close();

        return !test;
    }

    /**
     * Collects every bookmarked page index for the current PDF in database order, builds a fresh
     * popup, and shows it only when the list is non-empty.
     */
    private void onShowMarks() {


        File db_file = mRoot.getContext().getFilesDir();
        bmDatabase.OpenOrCreate(db_file.getAbsolutePath() + File.separator + "pdfDb.db");

        int bm_id = bmDatabase.RecOpen(StateData.INSTANCE.getCurrentPdfPath());
        int rec_cnt = bmDatabase.RecGetCount(bm_id);

        ArrayList<Integer> pages = new ArrayList<>();

        int bm_pageno;
        for (int cur = 0; cur < rec_cnt; cur++) {

            bm_pageno = bmDatabase.RecItemGetPage(bm_id, cur);
            pages.add(bm_pageno);
        }

        bmDatabase.RecClose(bm_id);
        bmDatabase.Close();

        bookmarksPopupWindow = getBookmarksPopup(pages);

        // Anchored to the bottom-left of the window, offset from the bottom edge by
        // POPUP_Y_OFFSET.
        if (pages.size() > 0)
            bookmarksPopupWindow.showAtLocation(layout, Gravity.BOTTOM | Gravity.LEFT, 0, POPUP_Y_OFFSET);
    }


    /**
     * Moves the reader to the clicked page and stores it in StateData, so a fragment built later
     * without a product reopens there.
     */
    @Override
    public void OnPageClicked(int pageno) {

        m_reader.PDFGotoPage(pageno);
        StateData.INSTANCE.setCurrentPdfPageNumber(pageno);
    }

    @Override
    public void OnPageModified(int pageno) {

    }

    /**
     * Keeps the thumbnail strip, title, stored page and bookmark icon in step with the reader's
     * new page.
     */
    @Override
    public void OnPageChanged(int pageno) {

        m_thumb.thumbGotoPage(pageno);
        setupActionBar();
        StateData.INSTANCE.setCurrentPdfPageNumber(pageno);

        if (checkMark()) {
            bookmarkImageView.setImageResource(R.drawable.button_bookmark);
        } else {
            bookmarkImageView.setImageResource(R.drawable.button_bookmark_disabled);
        }
    }

    @Override
    public void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot) {

    }

    @Override
    public void OnSelectEnd(String text) {

    }

    @Override
    public void OnOpenURI(String uri) {

    }

    @Override
    public void OnOpenMovie(String path) {

    }

    @Override
    public void OnOpenSound(int[] paras, String path) {

    }

    @Override
    public void OnOpenAttachment(String path) {

    }

    @Override
    public void OnOpen3D(String path) {

    }

    /**
     * Toggles the system UI through mSystemUiHider, set in onActivityCreated, and hides the
     * thumbnail strip if it is showing; it never shows the strip.
     */
    @Override
    public void hideShowCommandViews() {


        Log.e("T", "tapped...");
        Log.e("T", "p");

        mSystemUiHider.toggle();

        if (m_thumb.getVisibility() == View.VISIBLE)
            m_thumb.setVisibility(View.INVISIBLE);
    }

    private void showHelp() {
        HelpDialogFragment.show((AppCompatActivity) getActivity());
    }

    /**
     * Dispatches every button click of this fragment by view id; ids without a case are ignored.
     */
    @Override
    public void onClick(View view) {

        boolean result;
        switch (view.getId()) {

            case R.id.info_button:

                InfoDialogFragment.show((AppCompatActivity) getActivity());
                break;

            case R.id.bookmark_button:

                // onMark returns the new state, so the icon turns enabled after adding a bookmark
                // and disabled after removing one.
                result = onMark();

                if (result) {
                    bookmarkImageView.setImageResource(R.drawable.button_bookmark);
                } else {
                    bookmarkImageView.setImageResource(R.drawable.button_bookmark_disabled);
                }

                // Refreshes the bottom menu so the bookmarks-list button enables on the first
                // bookmark and disables after the last is removed.
                initBottomMenu();
                break;

            case R.id.button_library:

                // The screen change itself is left to whichever EventBus subscriber handles these
                // events.
                EventBus.getDefault().post(new ShowLibraryFragment());
                break;

            case R.id.button_home:

                EventBus.getDefault().post(new ShowHomeMessage());
                break;

            case R.id.button_bookmarks:

                onShowMarks();
                break;

            case R.id.button_thumbs:

                // The thumbs button is the only control here that can show the strip again after
                // hideShowCommandViews hides it.
                if (m_thumb.getVisibility() == View.VISIBLE)
                    m_thumb.setVisibility(View.INVISIBLE);
                else m_thumb.setVisibility(View.VISIBLE);
                break;

            case R.id.button_help:

                showHelp();
                break;
        }

    }

    /**
     * Builds a new TextView for each row, ignoring convertView; labels are one-based, e.g. stored
     * page index 4 shows as page 5.
     */
    private ArrayAdapter<Integer> getListAdapter(ArrayList<Integer> pagesNumber) {

        ArrayAdapter<Integer> adapter = new ArrayAdapter<Integer>(getActivity(),
                android.R.layout.simple_list_item_1, pagesNumber) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView listItem = new TextView(getActivity());

                listItem.setText(getResources().getString(R.string.bookmark_page, getItem(position) + 1));
                listItem.setTag(position);
                listItem.setTextSize(22);
                listItem.setPadding(10, 10, 10, 10);
                listItem.setTextColor(Color.WHITE);

                return listItem;
            }
        };
        return adapter;
    }

    /**
     * Focusable so the list takes key and touch focus; width is fixed at 300 px and height wraps
     * the list.
     */
    public PopupWindow getBookmarksPopup(ArrayList<Integer> pages) {

        PopupWindow popupWindow = new PopupWindow(getActivity());
        ListView listView = new ListView(getActivity());
        listView.setAdapter(getListAdapter(pages));

        setonItemPopupClick(listView, pages);

        popupWindow.setFocusable(true);

        popupWindow.setWidth(300);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setContentView(listView);

        return popupWindow;
    }

    private void setonItemPopupClick(ListView listView, final ArrayList<Integer> pagesNumber) {

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // position indexes the same list the adapter shows, so it maps straight to a
                // stored page index; dismissal goes through the field that onShowMarks set to this
                // popup.
                m_reader.PDFGotoPage(pagesNumber.get(position));
                bookmarksPopupWindow.dismiss();

            }
        });

    }
}
