// Stand-in for AndroidPdfViewer's LinkHandler (com.github.mhiew:android-pdf-viewer).
package com.github.barteksc.pdfviewer.link;

import com.github.barteksc.pdfviewer.model.LinkTapEvent;

/** Stand-in: handles a tap on a link in the document. */
public interface LinkHandler {
    void handleLinkEvent(LinkTapEvent event);
}
