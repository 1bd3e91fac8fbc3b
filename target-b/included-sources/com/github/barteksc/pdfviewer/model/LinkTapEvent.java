// Stand-in for AndroidPdfViewer's LinkTapEvent (com.github.mhiew:android-pdf-viewer). The stand-in
// viewer reads no links from documents, so it never makes one.
package com.github.barteksc.pdfviewer.model;

/** Stand-in: a tap on a link, with the link's target. */
public class LinkTapEvent {
    private final Link link;

    public LinkTapEvent(Link link) {
        this.link = link;
    }

    public Link getLink() {
        return link;
    }

    /** A link's target URI. */
    public static class Link {
        private final String uri;

        public Link(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    }
}
