/*
 * Fragment that only inflates a fixed layout and adds no behaviour of its own. When it is reported
 * visible to the user, it calls isResumed but does nothing with the returned value, so no state
 * changes.
 */
package com.j122010.regisli0n.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.j122010.regisli0n.R;

public class CamaraDefaultFragment extends Fragment {


    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camara_default, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            isResumed();
        }
    }





}
