// Stand-in for the Radaee PDF library (com.radaee), which no registry here serves: only the
// members the app calls. Counting pages hands on to Apache PDFBox.
package com.radaee.pdf;

import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.File;
import java.io.IOException;

public class Document {

    private int mPageCount;

    /**
     * Returns 0 when the PDF at path opens, else -1 and the document has no pages.
     */
    public int Open(String path, String password) {
        try (PDDocument document = PDDocument.load(new File(path), password == null ? "" : password)) {
            mPageCount = document.getNumberOfPages();
            return 0;
        } catch (IOException e) {
            mPageCount = 0;
            return -1;
        }
    }

    public int GetPageCount() {
        return mPageCount;
    }

    /**
     * PDFBox has already let the file go when Open returned; the document has no pages after this.
     */
    public void Close() {
        mPageCount = 0;
    }
}
