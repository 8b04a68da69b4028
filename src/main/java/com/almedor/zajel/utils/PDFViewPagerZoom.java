/*
 * Vertical PDF pager that builds its page adapter from a file path, either passed in code or read
 * from the PDFViewPager layout attributes. In the layout editor it shows a placeholder drawable
 * instead. Touch interception is wrapped so that an argument error inside the base pager does not
 * propagate.
 */
package com.almedor.zajel.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.almedor.zajel.R;

import es.voghdev.pdfviewpager.library.VerticalPDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class PDFViewPagerZoom extends VerticalPDFViewPager {
    public PDFViewPagerZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected void initAdapter(final Context context, final String pdfPath) {
        // The adapter keeps as many pages off screen as the pager's current offscreen limit. No
        // scale is set on this path, unlike in init, so scale is left to the builder.
        PDFPagerAdapter adapter = new PDFPagerAdapter.Builder(context)
                .setPdfPath(pdfPath)
                .setOffScreenSize(getOffscreenPageLimit())
                .create();

        setAdapter(adapter);
    }

    protected void init(AttributeSet attributes) {
        // In the layout editor no PDF is loaded; the static drawable is shown and attributes are
        // not read.
        if (isInEditMode()) {
            setBackgroundResource(R.drawable.flaticon_pdf_dummy);
            return;
        }
        if (attributes != null) {
            TypedArray styledAttributes = this.getContext().obtainStyledAttributes(attributes, R.styleable.PDFViewPager);
            // The scale defaults to 1.
            final String pdfPath = styledAttributes.getString(R.styleable.PDFViewPager_pdfFile);
            final float pageScale = styledAttributes.getFloat(R.styleable.PDFViewPager_pdfScale, 1);
            // A missing or empty pdfFile attribute leaves the pager without an adapter.
            if (pdfPath != null && pdfPath.length() > 0) {
                PDFPagerAdapter adapter = new PDFPagerAdapter.Builder(getContext())
                        .setPdfPath(pdfPath)
                        .setScale(pageScale)
                        .setOffScreenSize(getOffscreenPageLimit())
                        .create();

                setAdapter(adapter);
            }
            // Recycled whether or not an adapter was created, since the styled attributes are not
            // read after this point.
            styledAttributes.recycle();
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }


}
