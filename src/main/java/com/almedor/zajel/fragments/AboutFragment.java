/*
 * Shows the about screen with the app's version name and turns on the action bar's up arrow. The
 * host activity must be a MainActivity and implement ParentActivityListener, because the fragment
 * casts to both. On resume it hides the host's please-wait dialog.
 */
package com.almedor.zajel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.almedor.zajel.R;
import com.almedor.zajel.activities.MainActivity;
import com.almedor.zajel.listeners.ParentActivityListener;

public class AboutFragment extends Fragment {

    public static String getAppVersionName() {
        return "3.9";
    }

    public static String getAppVersionCode() {
        // The version code is returned as text, so callers get "18" rather than a number.
        return String.valueOf(18);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        ((MainActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView txtAbout = view.findViewById(R.id.txt_app_version);
        // The label is the localized app_version string, a space, then the version name, e.g.
        // "<label> 3.9".
        txtAbout.setText(getString(R.string.app_version) + " " + getAppVersionName());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((ParentActivityListener) getActivity()).hidePleaseWaitDialog();
    }
}
