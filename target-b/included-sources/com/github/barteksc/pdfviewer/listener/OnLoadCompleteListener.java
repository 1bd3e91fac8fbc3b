// Stand-in for AndroidPdfViewer's OnLoadCompleteListener (com.github.mhiew:android-pdf-viewer).
package com.github.barteksc.pdfviewer.listener;

/** Stand-in: told the page count once a document is loaded. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
