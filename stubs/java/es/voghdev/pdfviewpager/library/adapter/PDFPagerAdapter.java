/*
 * Part of the replacement for the PDFViewPager library (see RemotePDFViewPager): a pager adapter
 * over a PDF file. PDFBox counts the pages and renders each one, as the pager asks for it, into a
 * bitmap shown in an ImageView.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The PDF opens once in the constructor, a load failure surfacing as UncheckedIOException, and
 * stays open until close(); the public constructor renders at scale 1, the Builder at its own
 * scale. No bitmap is kept, so a page that leaves the pager and returns is rendered again.
 */
public class PDFPagerAdapter extends PagerAdapter {
    private final Context context;
    private final PDDocument document;
    private final PDFRenderer renderer;
    private final float scale;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this(context, pdfPath, 1f);
    }

    private PDFPagerAdapter(Context context, String pdfPath, float scale) {
        this.context = context;
        this.scale = scale;
        try {
            document = Loader.loadPDF(new File(pdfPath));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        renderer = new PDFRenderer(document);
    }

    @Override
    public int getCount() {
        return document.getNumberOfPages();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setImageBitmap(render(position));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private Bitmap render(int position) {
        try {
            BufferedImage image = renderer.renderImage(position, scale);
            int width = image.getWidth();
            int height = image.getHeight();
            int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void close() {
        try {
            document.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final Context context;
        private String pdfPath = "";
        private float scale = 1f;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPdfPath(String pdfPath) {
            this.pdfPath = pdfPath;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        /** Pages are rendered only as the pager asks for them, so its own limit bounds them. */
        public Builder setOffScreenSize(int offScreenSize) {
            return this;
        }

        public PDFPagerAdapter create() {
            return new PDFPagerAdapter(context, pdfPath, scale);
        }
    }
}
