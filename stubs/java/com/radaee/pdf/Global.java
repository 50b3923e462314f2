// Stand-in for the Radaee PDF library (com.radaee), which no registry here serves: only the
// members the app calls.
package com.radaee.pdf;

import android.content.Context;

public class Global {

    /**
     * The library needs no set-up here: page counting hands on to PDFBox, which needs none.
     */
    public static void Init(Context context) {
    }
}
