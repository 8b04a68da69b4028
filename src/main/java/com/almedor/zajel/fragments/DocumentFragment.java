/*
 * Shows a PDF document in a paged viewer. The PDF is either an attachment passed in directly or
 * the first attachment that a POST to the GetAttachment web service returns for an inbox item.
 * onCreate reads the arguments to pick the mode: OPEN_URL_ONLY true supplies an Attachment,
 * otherwise a user and InboxDetails are expected. Both paths end in downloadAttachments, whose
 * RemotePDFViewPager download reports back through onSuccess or onFailure here. onSuccess binds a
 * PDFPagerAdapter to the pager, and each page change then refreshes the arrow tints and the page
 * label through setPageNumber.
 */
package com.almedor.zajel.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.almedor.zajel.R;
import com.almedor.zajel.ZajelApp;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.customs.CustomJsonObjectRequest;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.Attachment;
import com.almedor.zajel.models.GetAttachmentServiceResponse;
import com.almedor.zajel.models.InboxDetails;
import com.almedor.zajel.models.User;
import com.almedor.zajel.utils.PDFViewPagerZoom;
import com.almedor.zajel.utils.SharedPreferneceSingleton;
import com.almedor.zajel.utils.UIUtils;
import com.google.gson.Gson;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must implement ParentActivityListener, which onAttach enforces, and the URL
 * mode also casts it to MainActivity.
 */
public class DocumentFragment extends Fragment implements DownloadFile.Listener, ViewPager.OnPageChangeListener {

    public static final String DOCUMENT_URL = "DOCUMENT_URL";
    public static final String INBOX_DETAILS = "INBOX_DETAILS";
    public static final String OPEN_URL_ONLY = "OPEN_URL_ONLY";
    private static final String ATTACHMENT_REQUEST = "ATTACHMENT_REQUEST";
    public PDFPagerAdapter adapter;
    /**
     * CONNECTION_ERROR has no initializer, so it holds 0; all three are non-final statics.
     */
    public static int SUCCESS = 200, CONNECTION_ERROR, FILE_NOT_FOUND = 404;
    protected InboxDetails inboxDetails;
    protected User user;
    protected View pleaseWait, fragmentView;
    protected Activity containerActivity;
    protected ParentActivityListener mListener;
    NestedScrollView mScrollView;
    RemotePDFViewPager remotePDFViewPager;
    ImageView upArrow;
    ImageView downArrow;
    private Attachment attachment;
    private PDFViewPagerZoom mPager;
    private RelativeLayout arrowsLayout;
    private int pagesCount;
    private TextView pageNumber;
    private JsonObjectRequest attachmentRequest;
    /**
     * Stays "" until onSuccess receives a non-empty destination path, so getPDFDocumentLocalPath
     * returns "" rather than null before a download.
     */
    private String downloadedPDFFilePath = "";
    private boolean openUrlOnly = false;
    /**
     * Starts true and is switched to false once, on detach, by compareAndSet.
     */
    private AtomicBoolean mIsAsycnReady = new AtomicBoolean(true);

    /**
     * Returns only the argument Bundle, not a fragment, so the caller must attach it with
     * setArguments. OPEN_URL_ONLY is not put, so onCreate reads it as false and takes the user and
     * inbox path.
     */
    public static Bundle newInstance(User user, InboxDetails inboxDetails) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER_OBJECT", user);
        bundle.putParcelable(INBOX_DETAILS, inboxDetails);
        return bundle;

    }

    /**
     * Builds a fragment in URL mode: the Attachment is stored under DOCUMENT_URL and OPEN_URL_ONLY
     * is true, so onCreate reads the Attachment instead of a user.
     */
    public static DocumentFragment newInstance(Attachment attachment) {
        DocumentFragment f = new DocumentFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(DOCUMENT_URL, attachment);
        bundle.putBoolean(OPEN_URL_ONLY, true);
        f.setArguments(bundle);

        return f;

    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, openUrlOnly stays false and attachment, user and inboxDetails all
        // stay null.
        if (null != getArguments()) {
            openUrlOnly = getArguments().getBoolean(OPEN_URL_ONLY);
            if (openUrlOnly) {
                attachment = getArguments().getParcelable(DOCUMENT_URL);
            } else {
                user = getArguments().getParcelable("USER_OBJECT");
                inboxDetails = getArguments().getParcelable(INBOX_DETAILS);

            }
        }
    }

    public String getPDFDocumentLocalPath() {
        return downloadedPDFFilePath;
    }

    /**
     * Needs user and inboxDetails from the arguments and pleaseWait from onCreateView before it
     * runs, since all three are dereferenced directly.
     */
    protected void getPDFDocument() {

        pleaseWait.setVisibility(View.VISIBLE);
        JSONObject inboxObj = new JSONObject();
        try {
            inboxObj.put("employeeNumber", user.loginName);
            inboxObj.put("docId", inboxDetails.docId);
            inboxObj.put("token", user.token);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        attachmentRequest = new CustomJsonObjectRequest(Request.Method.POST,
                "https://api.example/uaepass/CtsServicesService.svc/GetAttachment", inboxObj,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Gson gson = new Gson();
                        System.out.println("PDF:  " + response.toString());
                        GetAttachmentServiceResponse attachmentResponse = gson.fromJson(response.toString(), GetAttachmentServiceResponse.class);
                        // Only the first attachment is shown. A null or empty array shows the error
                        // dialog and pops this fragment.
                        if (attachmentResponse.attachments != null && attachmentResponse.attachments.length > 0) {
                            downloadAttachments(attachmentResponse.attachments[0]);
                        } else {
                            fileNotFound();
                            pleaseWait.setVisibility(View.GONE);
                        }

                    }
                }

                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                pleaseWait.setVisibility(View.GONE);

            }
        });
        // The tag is what lets onDetach cancel this request with cancelAll.
        attachmentRequest.setTag(ATTACHMENT_REQUEST);
        ZajelApp.requestQueue.add(attachmentRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated once and kept, so when the view is created again the same view and
        // already loaded pager are returned and no second download is posted.
        if (fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_document_details, container, false);
            upArrow = fragmentView.findViewById(R.id.up_arrow);
            downArrow = fragmentView.findViewById(R.id.down_arrow);
            mPager = fragmentView.findViewById(R.id.pager);
            arrowsLayout = fragmentView.findViewById(R.id.arrows);
            containerActivity = getActivity();
            pageNumber = fragmentView.findViewById(R.id.page_number);
            // The progress view belongs to the activity rather than this layout, so every exit
            // path here has to hide it again.
            pleaseWait = ((ParentActivityListener) containerActivity).getProgressBar();
            if (openUrlOnly) {
                ((MainActivity) containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                if (attachment != null) {
                    // Posted, because the fragment is not visible before its view is attached.
                    fragmentView.post(() -> downloadAttachments(attachment));
                }
            }
        }

        // Repeated outside the first-inflation block so the up button is enabled again each time
        // the cached view is returned.
        if (openUrlOnly) {
            ((MainActivity) containerActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        return fragmentView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mIsAsycnReady.compareAndSet(true, false);
        // Cancels any GetAttachment request still queued or running, so its listeners are not
        // delivered to a detached fragment.
        ZajelApp.requestQueue.cancelAll(ATTACHMENT_REQUEST);
        if (pleaseWait != null && pleaseWait.getVisibility() == View.VISIBLE)
            pleaseWait.setVisibility(View.GONE);
    }

    /**
     * isVisible is true only once the fragment is added, attached and shown, so an earlier call
     * does nothing and no download starts. Constructing RemotePDFViewPager with this fragment as
     * listener starts the download.
     */
    private void downloadAttachments(Attachment attachment) {
        // Excute Async task to download the file to the local drive
        boolean isViewItem = isVisible();
        Log.d("Test url", attachment.InitialFileUrl);
        if (isViewItem) {
            remotePDFViewPager = new RemotePDFViewPager(getActivity(), attachment.InitialFileUrl, this);
        }
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    protected void onProgressUpdate(String... progress) {

    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        Log.d("Download success", destinationPath);
        pleaseWait.setVisibility(View.GONE);
        try {

            // A null or empty path stores "", but the raw value is still passed to the adapter,
            // and any exception from building it is caught below.
            if (null == destinationPath || destinationPath.isEmpty()) {
                downloadedPDFFilePath = "";
            } else {
                downloadedPDFFilePath = destinationPath;
            }
            adapter = new PDFPagerAdapter(getActivity(), destinationPath);
            mPager.setAdapter(adapter);
            pagesCount = adapter.getCount();
            // The arrows are shown only for two or more pages and are never hidden again here.
            if (pagesCount > 1)
                arrowsLayout.setVisibility(View.VISIBLE);
            setPageNumber();
            mPager.setOnPageChangeListener(this);
        } catch (Exception exception) {
            Log.d("Download fail", String.valueOf(exception.getMessage()));
            // closeAdapter acts only if remotePDFViewPager was also created, and it nulls the
            // adapter.
            closeAdapter();
        }

    }

    /**
     * The order of checks matters because with one page item 0 is both first and last. pagesCount
     * 1 greys both arrows, the last item greys only down, item 0 greys only up, and any middle
     * item leaves both black. For 5 pages at item 4, up is black and down is gray.
     */
    private void setPageNumber() {
        if (pagesCount == 1) {
            upArrow.getDrawable().setTint(Color.GRAY);
            downArrow.getDrawable().setTint(Color.GRAY);
        } else if (mPager.getCurrentItem() == pagesCount - 1) {
            upArrow.getDrawable().setTint(Color.BLACK);
            downArrow.getDrawable().setTint(Color.GRAY);
        } else if (mPager.getCurrentItem() == 0) {
            upArrow.getDrawable().setTint(Color.GRAY);
            downArrow.getDrawable().setTint(Color.BLACK);
        } else {
            upArrow.getDrawable().setTint(Color.BLACK);
            downArrow.getDrawable().setTint(Color.BLACK);
        }


        // Called for its side effect of loading preferences before the static appLanguage field is
        // read.
        SharedPreferneceSingleton.getInstance(getActivity().getApplicationContext());
        String lang = SharedPreferneceSingleton.appLanguage;
        // For "ar" the label is assembled by hand, so item 2 of 7 gives "(3/7)" with each number
        // passed through UIUtils.arabicToDecimal. Other languages use the page_counter format with
        // the same 1-based page and count.
        if (lang.equalsIgnoreCase("ar")) {
            pageNumber.setText("(" + UIUtils.arabicToDecimal(mPager.getCurrentItem() + 1 + "") + "/" + UIUtils.arabicToDecimal(adapter.getCount() + "") + ")");
        } else {
            pageNumber.setText(String.format(getString(R.string.page_counter), mPager.getCurrentItem() + 1, adapter.getCount()));
        }
    }


    @Override
    public void onFailure(Exception e) {
        Log.d("Download fail", String.valueOf(e.getMessage()));
        pleaseWait.setVisibility(View.GONE);

    }

    /**
     * The dialog cannot be dismissed by back or an outside touch, and OK only cancels it. It is
     * built on containerActivity, which onCreateView sets.
     */
    protected void showMessageAndTitleDialog(int title, int message) {
        // Create dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(containerActivity);
        builder.setTitle(title);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert = builder.create();
        UIUtils.setDialogLAyoutDirection(alert);
        alert.show();
    }

    /**
     * The dialog is shown first, then the fragment is removed by a back-stack name chosen by mode,
     * using mListener from onAttach.
     */
    private void fileNotFound() {
        showMessageAndTitleDialog(R.string.error, R.string.document_error);
        if (openUrlOnly) {
            mListener.removeFragmentFromBackStack("DOCUMENT_FRAGMENT");
        } else {
            mListener.removeFragmentFromBackStack("DOCUMENT_DETAILS_FRAGMENT");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof ParentActivityListener) {
            mListener = (ParentActivityListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Refreshes arrow tints and the label for the newly selected page.
        setPageNumber();
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the adapter's open document when the fragment is destroyed.
        closeAdapter();
    }

    private void closeAdapter() {
        // Both must be non-null, and nulling the adapter makes a second call do nothing.
        if (remotePDFViewPager != null && adapter != null) {
            adapter.close();
            adapter = null;
        }
    }

}
