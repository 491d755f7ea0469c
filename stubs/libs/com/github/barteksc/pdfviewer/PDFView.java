/*
 * Replacement for the PDF viewer view (com.github.barteksc.pdfviewer.PDFView), which no registry
 * serves. Written from the app's calls: fromStream(InputStream) gives a Configurator with
 * defaultPage, enableAnnotationRendering, spacing and load. load() reads the document with
 * pdfbox-android, renders every page to a Bitmap and shows the pages one under the other in a
 * vertical list of ImageViews inside this ScrollView. getPageCount() tells how many are shown.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.AnnotationFilter;
import com.tom_roush.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's view, this one has no pinch or double-tap zoom.
 */
public class PDFView extends ScrollView {

    private static final String TAG = "PDFView";

    private final LinearLayout pagine;
    private int pageCount = 0;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagine = new LinearLayout(context);
        pagine.setOrientation(LinearLayout.VERTICAL);
        addView(pagine, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    /** The number of pages shown (0 until a document has been loaded). */
    public int getPageCount() {
        return pageCount;
    }

    private void mostraPagine(final List<Bitmap> bitmaps, final int defaultPage, final int spacingDp) {
        pagine.removeAllViews();
        int spazio = (int) (spacingDp * getResources().getDisplayMetrics().density);
        for (int i = 0; i < bitmaps.size(); i++) {
            ImageView pagina = new ImageView(getContext());
            pagina.setAdjustViewBounds(true);
            pagina.setScaleType(ImageView.ScaleType.FIT_CENTER);
            pagina.setImageBitmap(bitmaps.get(i));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i > 0) params.topMargin = spazio;
            pagine.addView(pagina, params);
        }
        pageCount = bitmaps.size();
        if (defaultPage > 0 && defaultPage < pageCount) {
            final ImageView pagina = (ImageView) pagine.getChildAt(defaultPage);
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(0, pagina.getTop());
                }
            });
        }
    }

    /**
     * Only these three options exist here; the library's Configurator also takes listeners such as
     * onLoad and onError, and options such as swipeHorizontal.
     */
    public class Configurator {
        private final InputStream stream;
        private int defaultPage = 0;
        private boolean annotationRendering = false;
        private int spacing = 0;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.annotationRendering = annotationRendering;
            return this;
        }

        /** Space between pages, in dp. */
        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * Reads and renders the document: on the calling thread when that is a background one,
         * else on a new thread. The pages are then shown on the main thread.
         */
        public void load() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        carica();
                    }
                }).start();
            } else {
                // Off the main thread this blocks until every page is rendered, whereas the
                // library's load() always returns at once and decodes in the background.
                carica();
            }
        }

        private void carica() {
            PDFBoxResourceLoader.init(getContext().getApplicationContext());
            final List<Bitmap> bitmaps = new ArrayList<>();
            try (InputStream in = stream; PDDocument document = PDDocument.load(in)) {
                PDFRenderer renderer = new PDFRenderer(document);
                if (!annotationRendering) {
                    renderer.setAnnotationsFilter(new AnnotationFilter() {
                        @Override
                        public boolean accept(PDAnnotation annotation) {
                            return false;
                        }
                    });
                }
                // Each page is rendered as wide as the screen, the width the ImageView shows it at.
                int larghezza = getResources().getDisplayMetrics().widthPixels;
                for (int i = 0; i < document.getNumberOfPages(); i++) {
                    float scala = larghezza / document.getPage(i).getCropBox().getWidth();
                    // Every page stays in memory as a full-width bitmap for the life of the view,
                    // while the library renders only the visible parts on demand.
                    bitmaps.add(renderer.renderImage(i, scala));
                }
            } catch (IOException e) {
                Log.e(TAG, "PDF non leggibile", e);
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mostraPagine(bitmaps, defaultPage, spacing);
                }
            });
        }
    }
}
