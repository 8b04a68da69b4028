/*
 * Downloads a help manual PDF and shows it in a vertical pager with a page label and up/down
 * arrows. onCreateView starts the download by constructing a RemotePDFViewPager with this fragment
 * as listener, and it asks the host activity to show its wait dialog. onSuccess hides the dialog
 * and binds a PDFPagerAdapter to the pager, while onFailure and onStop only hide the dialog. The
 * host is cast to both MainActivity and ParentActivityListener, so it must be both.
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
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.VerticalPDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class HelpDocument extends Fragment implements DownloadFile.Listener, ViewPager.OnPageChangeListener {

    private static final String ENGLISH_HELP = "https://api.example/mobile/user%20manuals/en.pdf";
    private static final String ARABIC_HELP = "https://api.example/mobile/user%20manuals/ar.pdf";
    private PDFPagerAdapter adapter;
    private RemotePDFViewPager remotePDFViewPager;
    private VerticalPDFViewPager mPager;
    private TextView pageNumber;
    private RelativeLayout arrowsLayout;
    private int pagesCount;
    ImageView upArrow, downArrow;


    public HelpDocument() {
        // Required empty public constructor
    }

    public static HelpDocument newInstance() {
        return new HelpDocument();
    }


    /**
     * Each call inflates a new view and starts a new download, so a recreated view downloads the
     * manual again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_help_document, container, false);
        pageNumber = fragmentView.findViewById(R.id.page_number);
        // The download starts here, and its result arrives in onSuccess or onFailure on this
        // fragment.
        remotePDFViewPager = new
                RemotePDFViewPager(getContext(), getHelpDocumentUrl(), this);
        arrowsLayout=fragmentView.findViewById(R.id.arrows);
        pageNumber=fragmentView.findViewById(R.id.page_number);
        upArrow=fragmentView.findViewById(R.id.up_arrow);
        downArrow=fragmentView.findViewById(R.id.down_arrow);
        mPager = fragmentView.findViewById(R.id.pager);
        mPager.setScrollContainer(true);
        // Page changes drive setPageNumber, which needs adapter and pagesCount set by onSuccess.
        mPager.setOnPageChangeListener(this);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((ParentActivityListener) getActivity()).showPleaseWaitDialog();
        return fragmentView;
    }


    /**
     * Single page is checked first because item 0 is then both first and last. Otherwise the last
     * item greys down, item 0 greys up and middle items leave both black.
     */
    private void setPageNumber() {
        if(pagesCount==1){
            upArrow.getDrawable().setTint(Color.GRAY);
            downArrow.getDrawable().setTint(Color.GRAY);
        }
       else if(mPager.getCurrentItem()==pagesCount-1){
            upArrow.getDrawable().setTint(Color.BLACK);
            downArrow.getDrawable().setTint(Color.GRAY);
        }else  if(mPager.getCurrentItem()==0){
            upArrow.getDrawable().setTint(Color.GRAY);
            downArrow.getDrawable().setTint(Color.BLACK);
        }
        else{
            upArrow.getDrawable().setTint(Color.BLACK);
            downArrow.getDrawable().setTint(Color.BLACK);
        }


        // Loads preferences so the static appLanguage is set; "ar" builds "(page/count)" through
        // arabicToDecimal, other languages use page_counter.
        SharedPreferneceSingleton.getInstance(getActivity().getApplicationContext());
        String lang = SharedPreferneceSingleton.appLanguage;
        if (lang.equalsIgnoreCase("ar")) {
            pageNumber.setText("("+UIUtils.arabicToDecimal(mPager.getCurrentItem()+1 + "") + "/" +UIUtils.arabicToDecimal(adapter.getCount() + "")+")");
        } else {
            pageNumber.setText(String.format(getString(R.string.page_counter), mPager.getCurrentItem() + 1, adapter.getCount()));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
    }

    @Override
    public void onPageSelected(int i) {

        setPageNumber();

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // If the fragment has no activity by the time the download finishes, the result is
        // ignored.
        if (null != getActivity()) {
            ((ParentActivityListener) getActivity()).hidePleaseWaitDialog();
            // Any previous adapter is closed before it is replaced, so repeated successes do not
            // leave one open.
            if (adapter != null)
                adapter.close();
            adapter = new PDFPagerAdapter(getContext(),
                    destinationPath);
            mPager.setAdapter(adapter);
            pagesCount = adapter.getCount();
            // The arrows are shown only for two or more pages.
            if (pagesCount > 1)
                arrowsLayout.setVisibility(View.VISIBLE);
            setPageNumber();
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
    }



    /**
     * Hides the wait dialog when the fragment stops, which covers a download still running.
     */
    @Override
    public void onStop() {
        super.onStop();
        ((ParentActivityListener) getActivity()).hidePleaseWaitDialog();
    }

    @Override
    public void onFailure(Exception e) {
        // A failed download only hides the dialog; the pager stays empty.
        if (null != getActivity())
            ((ParentActivityListener) getActivity()).hidePleaseWaitDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's open document if a download ever succeeded.
        if (adapter != null)
            adapter.close();
    }

    /**
     * Returns the English manual URL for every language setting.
     */
    private String getHelpDocumentUrl() {
        return ENGLISH_HELP;
    }
}
