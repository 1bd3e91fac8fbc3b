// Stand-in for AndroidPdfViewer's OnDrawListener (com.github.mhiew:android-pdf-viewer).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

/** Stand-in: draws over a shown page; the canvas is moved to the page's top left corner. */
public interface OnDrawListener {
    void onLayerDrawn(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
