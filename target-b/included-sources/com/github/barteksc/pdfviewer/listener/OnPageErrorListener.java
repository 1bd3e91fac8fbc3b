// Stand-in for AndroidPdfViewer's OnPageErrorListener (com.github.mhiew:android-pdf-viewer).
package com.github.barteksc.pdfviewer.listener;

/** Stand-in: told when a page cannot be drawn. */
public interface OnPageErrorListener {
    void onPageError(int page, Throwable t);
}
