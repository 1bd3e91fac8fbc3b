// Stand-in for AndroidPdfViewer's PDFView (com.github.mhiew:android-pdf-viewer). The real view
// renders pages with the pdfium native library, which ships for Android devices only and cannot
// load here. This view reads the document itself for its page count and page size (the first
// MediaBox) and shows the current page as a blank sheet of that shape, on which the draw listener
// draws; listeners are called as the real view calls them. No text or images are rendered, and
// there is no scrolling or zoom: pages change through jumpTo.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in: a PDF view showing the current page's outline, with the real view's listeners. */
public class PDFView extends View {
    private static final String TAG = "PDFView";
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint pagePaint = new Paint();
    private OnPageChangeListener onPageChangeListener;
    private OnDrawListener onDrawListener;
    private int pageCount;
    private int currentPage;
    private float pageRatio = 792f / 612f;
    private float spacingPx;
    private float zoom = 1f;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagePaint.setColor(Color.WHITE);
    }

    /** Starts configuring the display of a document file; load() opens it. */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Draws the shown pages again. */
    public void loadPages() {
        invalidate();
    }

    public float getZoom() {
        return zoom;
    }

    /** Shows a page (from 0), kept within the document. */
    public void jumpTo(int page) {
        if (pageCount == 0) {
            return;
        }
        currentPage = Math.max(0, Math.min(page, pageCount - 1));
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(currentPage, pageCount);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageCount == 0 || getWidth() == 0) {
            return;
        }
        float pageWidth = getWidth() * zoom;
        float pageHeight = pageWidth * pageRatio;
        int save = canvas.save();
        canvas.translate(0f, spacingPx);
        canvas.drawRect(0f, 0f, pageWidth, pageHeight, pagePaint);
        if (onDrawListener != null) {
            onDrawListener.onLayerDrawn(canvas, pageWidth, pageHeight, currentPage);
        }
        canvas.restoreToCount(save);
    }

    private void loaded(int pages, float ratio, int defaultPage, OnLoadCompleteListener onLoad) {
        pageCount = pages;
        pageRatio = ratio;
        if (onLoad != null) {
            onLoad.loadComplete(pageCount);
        }
        jumpTo(defaultPage);
    }

    /** The display settings and listeners for one document. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private int spacing;
        private OnPageChangeListener onPageChange;
        private OnDrawListener onDraw;
        private OnLoadCompleteListener onLoad;
        private OnPageErrorListener onPageError;
        private LinkHandler linkHandler;
        private boolean annotationRendering;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enabled) {
            this.annotationRendering = enabled;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            this.onDraw = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        /** Space above each page, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator onPageError(OnPageErrorListener listener) {
            this.onPageError = listener;
            return this;
        }

        public Configurator linkHandler(LinkHandler handler) {
            this.linkHandler = handler;
            return this;
        }

        /**
         * Reads the document and, on the main thread afterwards, reports it loaded and shows the
         * default page. A file that cannot be read, is no PDF or has no pages is logged and shows
         * nothing, as the real view does with no error listener.
         */
        public void load() {
            onPageChangeListener = onPageChange;
            onDrawListener = onDraw;
            spacingPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, getResources().getDisplayMetrics());
            pageCount = 0;
            String text;
            try {
                text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "load pdf error", e);
                invalidate();
                return;
            }
            int pages = 0;
            Matcher page = PAGE.matcher(text);
            while (page.find()) {
                pages++;
            }
            if (!text.startsWith("%PDF-") || pages == 0) {
                Log.e(TAG, "load pdf error: no pages found in " + file);
                invalidate();
                return;
            }
            float ratio = pageRatio;
            Matcher box = MEDIA_BOX.matcher(text);
            if (box.find()) {
                float width = Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1));
                float height = Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2));
                if (width > 0 && height > 0) {
                    ratio = height / width;
                }
            }
            final int count = pages;
            final float pageShape = ratio;
            mainHandler.post(() -> loaded(count, pageShape, defaultPage, onLoad));
        }
    }
}
