/*
 * Shows one attachment's PDF as a paged view with a page counter and up and down arrows.
 * newInstance always stores the Attachment with OPEN_URL_ONLY set to true, and onCreate reads the
 * attachment back only when that flag is set. onCreateView starts the download with
 * RemotePDFViewPager. The downloaded file is shown in mPager through a PDFPagerAdapter that
 * onSuccess builds. After that, each page change calls setPageNumber to retint the arrows and
 * rewrite the counter, and onDestroy closes the adapter.
 */
package com.almedor.zajel.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.almedor.zajel.R;
import com.almedor.zajel.models.Attachment;
import com.almedor.zajel.utils.PDFViewPagerZoom;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class NewDocumentFragment extends Fragment implements DownloadFile.Listener, ViewPager.OnPageChangeListener {

    private RemotePDFViewPager remotePDFViewPager;
    private PDFPagerAdapter adapter;
    private PDFViewPagerZoom mPager;
    public static final String DOCUMENT_URL = "DOCUMENT_URL";
    public static final String OPEN_URL_ONLY = "OPEN_URL_ONLY";
    private RelativeLayout arrowsLayout;
    private TextView pageNumber;
    /**
     * Stays 0 until onSuccess sets it from the adapter's page count.
     */
    private int pagesCount;
    ImageView upArrow;
    ImageView downArrow;

    private boolean openUrlOnly = false;
    private Attachment attachment;

    public static NewDocumentFragment newInstance(Attachment attachment) {
        NewDocumentFragment fragment = new NewDocumentFragment();
        Bundle args = new Bundle();
        args.putParcelable(DOCUMENT_URL, attachment);
        args.putBoolean(OPEN_URL_ONLY, true);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            openUrlOnly = getArguments().getBoolean(OPEN_URL_ONLY);
            if (openUrlOnly) {
                attachment = getArguments().getParcelable(DOCUMENT_URL);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_new_document, container, false);
        // attachment must be set here, which holds for instances built by newInstance. Creating
        // the viewer with this as listener starts fetching InitialFileUrl, and the result arrives
        // in onSuccess or onFailure. The viewer is not added to the layout; the pages show in
        // mPager.
        remotePDFViewPager = new RemotePDFViewPager(getContext(), attachment.InitialFileUrl, this);
        arrowsLayout = view.findViewById(R.id.arrows);
        pageNumber = view.findViewById(R.id.page_number);
        upArrow = view.findViewById(R.id.up_arrow);
        downArrow = view.findViewById(R.id.down_arrow);
        mPager = view.findViewById(R.id.pager);
        mPager.setScrollContainer(true);
        // Page changes reach onPageSelected, which refreshes the counter.
        mPager.setOnPageChangeListener(this);

        return view;
    }

    /**
     * The single-page case is tested first, because page 0 is then both the first and the last
     * page. An arrow turns gray when there is no page in its direction. With 3 pages, item 2 gives
     * up black and down gray, item 0 gives up gray and down black, and item 1 gives both black.
     */
    private void setPageNumber() {
        if (pagesCount == 1) {
            upArrow.getDrawable()
                    .setTint(Color.GRAY);
            downArrow.getDrawable()
                    .setTint(Color.GRAY);
        } else if (mPager.getCurrentItem() == pagesCount - 1) {
            upArrow.getDrawable()
                    .setTint(Color.BLACK);
            downArrow.getDrawable()
                    .setTint(Color.GRAY);
        } else if (mPager.getCurrentItem() == 0) {
            upArrow.getDrawable()
                    .setTint(Color.GRAY);
            downArrow.getDrawable()
                    .setTint(Color.BLACK);
        } else {
            upArrow.getDrawable()
                    .setTint(Color.BLACK);
            downArrow.getDrawable()
                    .setTint(Color.BLACK);
        }

        SharedPreferneceSingleton.getInstance(getActivity().getApplicationContext());
        if (SharedPreferneceSingleton.appLanguage.equalsIgnoreCase("ar")) {
            // In Arabic, the one-based page and the count are each passed through
            // UIUtils.arabicToDecimal and written as "(page/count)". Item 0 of 4 thus yields the
            // converted form of "(1/4)".
            pageNumber.setText("(" + UIUtils.arabicToDecimal("" + (mPager.getCurrentItem() + 1)) + "/" + UIUtils.arabicToDecimal("" + adapter.getCount()) + ")");
        } else {
            // Otherwise the page_counter string resource formats the one-based page and the count,
            // for example 1 and 4 for the first of four pages.
            pageNumber.setText(String.format(getString(R.string.page_counter), mPager.getCurrentItem() + 1, adapter.getCount()));
        }
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // adapter and pagesCount must be set before setPageNumber, which reads both. The arrows
        // appear only for more than one page. A download that ends after detach is dropped.
        if (getActivity() == null) {
            return;
        }
        adapter = new PDFPagerAdapter(getContext(), destinationPath);
        mPager.setAdapter(adapter);
        pagesCount = adapter.getCount();
        if (pagesCount > 1) {
            arrowsLayout.setVisibility(View.VISIBLE);
        }
        setPageNumber();
    }

    @Override
    public void onFailure(Exception e) {
        // On a failed download only the trace is logged, and the pager stays without an adapter.
        e.printStackTrace();
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // adapter is null when no download succeeded, and then there is nothing to close.
        if (adapter != null) {
            adapter.close();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Fires only after onSuccess has set an adapter, since the pager has no pages before that.
     */
    @Override
    public void onPageSelected(int position) {
        setPageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
