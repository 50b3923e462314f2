// Stand-in for the Radaee PDF library (com.radaee), which no registry here serves: only the
// members the app calls.
package com.radaee.view;

public class PDFVPage {
}
