package com.elnolio.commonapp.ui.other;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * The page of a section tab of type 2 ("其他"), which has no list: it shows the tab's name, given
 * in the "name" argument by IndicatorFragment.
 */
public class OtherFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(getActivity());
        view.setGravity(Gravity.CENTER);
        if (getArguments() != null && getArguments().getString("name") != null) {
            view.setText(getArguments().getString("name"));
        }
        return view;
    }
}
