// Stand-in for the Radaee PDF library (com.radaee), which no registry here serves: only the
// members the app calls. Thumbnails are not drawn: each page is a plain numbered cell.
package com.radaee.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

/**
 * One cell per page across the view's width; the current page's cell is marked. A tap on a cell
 * reports OnPageClicked with its page.
 */
public class PDFThumbView extends View {

    private Document mDocument;
    private PDFViewThumb.PDFThumbListener mListener;
    private int mPageno;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PDFThumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void thumbOpen(Document document, PDFViewThumb.PDFThumbListener listener) {
        mDocument = document;
        mListener = listener;
        invalidate();
    }

    public void thumbGotoPage(int pageno) {
        mPageno = pageno;
        invalidate();
    }

    private int pageCount() {
        return mDocument == null ? 0 : mDocument.GetPageCount();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageCount() == 0) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && mListener != null) {
            int page = (int) (event.getX() * pageCount() / Math.max(1, getWidth()));
            mListener.OnPageClicked(Math.max(0, Math.min(page, pageCount() - 1)));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = getWidth() / (float) Math.max(1, pageCount());
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(getHeight() / 3f);
        for (int page = 0; page < pageCount(); page++) {
            mPaint.setColor(page == mPageno ? Color.rgb(255, 111, 0) : Color.LTGRAY);
            canvas.drawRect(page * cell + 2, 2, (page + 1) * cell - 2, getHeight() - 2, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(String.valueOf(page + 1), (page + 0.5f) * cell, getHeight() * 0.6f, mPaint);
        }
    }
}
