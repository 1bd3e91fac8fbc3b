// Stand-in for AndroidPdfViewer's OnPageChangeListener (com.github.mhiew:android-pdf-viewer).
package com.github.barteksc.pdfviewer.listener;

/** Stand-in: told the page shown (from 0) and the page count. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
