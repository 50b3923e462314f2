// Stand-in for the Radaee PDF library (com.radaee), which no registry here serves: only the
// members the app calls. Drawing PDF pages is not rebuilt: the view draws a plain sheet with the
// current page's number.
package com.radaee.reader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.pdf.Page;
import com.radaee.view.PDFVPage;

/**
 * Shows one page at a time. A tap reports hideShowCommandViews; a horizontal swipe turns to the
 * next or previous page.
 */
public class PDFReader extends View {

    private Document mDocument;
    private PDFReaderListener mListener;
    private int m_pageno;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestures;

    public PDFReader(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (mListener != null) {
                    mListener.hideShowCommandViews();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) > Math.abs(velocityY)) {
                    PDFGotoPage(m_pageno + (velocityX < 0 ? 1 : -1));
                }
                return true;
            }
        });
    }

    /**
     * Opens the document on its first page. The flag is not used here.
     */
    public void PDFOpen(Document document, boolean flag, PDFReaderListener listener) {
        mDocument = document;
        mListener = listener;
        m_pageno = 0;
        invalidate();
    }

    /**
     * Lets the document and the listener go; the document itself is closed by its owner.
     */
    public void PDFClose() {
        mDocument = null;
        mListener = null;
    }

    public Document PDFGetDoc() {
        return mDocument;
    }

    /**
     * Moves to the page, kept inside the document, and reports OnPageChanged when it changed.
     */
    public void PDFGotoPage(int pageno) {
        pageno = Math.max(0, Math.min(pageno, mDocument.GetPageCount() - 1));
        if (pageno != m_pageno) {
            m_pageno = pageno;
            invalidate();
            if (mListener != null) {
                mListener.OnPageChanged(pageno);
            }
        }
    }

    public int getM_pageno() {
        return m_pageno;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestures.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int margin = getWidth() / 12;
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, mPaint);
        mPaint.setColor(Color.DKGRAY);
        mPaint.setTextSize(getWidth() / 6f);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(m_pageno + 1), getWidth() / 2f, getHeight() / 2f, mPaint);
    }

    public interface PDFReaderListener {
        void OnPageModified(int pageno);

        void OnPageChanged(int pageno);

        void OnAnnotClicked(PDFVPage vpage, Page.Annotation annot);

        void OnSelectEnd(String text);

        void OnOpenURI(String uri);

        void OnOpenMovie(String path);

        void OnOpenSound(int[] paras, String path);

        void OnOpenAttachment(String path);

        void OnOpen3D(String path);

        void hideShowCommandViews();
    }
}
