/*
 * Base for list screens that share a swipe-to-refresh RecyclerView layout and a user passed in the
 * fragment arguments. newInstance builds the argument bundle, onCreate reads the user back, and
 * onCreateView inflates the layout once and caches it along with the host's progress bar. A pull
 * gesture calls onRefresh, which hands off to the subclass's refreshList. Each load pairs
 * showPleasewaitDialog and hidePleasewaitDailog with the same flag.
 */
package com.almedor.zajel.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.almedor.zajel.R;
import com.almedor.zajel.listeners.ParentActivityListener;
import com.almedor.zajel.models.User;

public abstract class ParentListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    protected View fragmentView;
    protected Context containerActivity;
    protected View pleaseWait;
    protected RecyclerView recyclerView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected User user;

    /**
     * Returns a bundle rather than a fragment, so subclasses can add their own keys before calling
     * setArguments; the user is stored under USER_OBJECT, the key onCreate reads.
     */
    public static Bundle newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER_OBJECT", user);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            user = getArguments().getParcelable("USER_OBJECT");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only on the first call and reused afterwards, so the views and their
        // listeners are kept. The host must implement ParentActivityListener or the cast below
        // throws.
        if(fragmentView == null) {
            fragmentView = inflater.inflate(R.layout.fragment_with_recycler_view_only, container, false);
            containerActivity = getActivity();

            swipeRefreshLayout = fragmentView.findViewById(R.id.swiperefresh);
            swipeRefreshLayout.setOnRefreshListener(this);

            recyclerView= fragmentView.findViewById(R.id.recycler_view);
            configureRecyclerView(recyclerView);
            pleaseWait = ((ParentActivityListener)containerActivity).getProgressBar();
        }
        return fragmentView;
    }

    private void configureRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // The progress bar belongs to the host and is shared between screens, so it is hidden here
        // to keep it from staying visible after this fragment leaves.
        if(pleaseWait != null && pleaseWait.getVisibility() == View.VISIBLE) {
            pleaseWait.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        refreshList();
    }

    protected abstract void refreshList();

    /**
     * true drives the swipe layout's own spinner; false shows the host's progress bar.
     */
    protected void showPleasewaitDialog(boolean swipeRequest) {
        if(swipeRequest) swipeRefreshLayout.setRefreshing(true);
        else pleaseWait.setVisibility(View.VISIBLE);
    }

    /**
     * Must receive the same flag as the matching show call, or the other indicator is left
     * running.
     */
    protected void hidePleasewaitDailog(boolean swipeRequest) {
        if(swipeRequest) swipeRefreshLayout.setRefreshing(false);
        else pleaseWait.setVisibility(View.GONE);
    }

}
