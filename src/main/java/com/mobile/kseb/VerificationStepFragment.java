/*
 * Fragment that only inflates the verification stepper layout and returns it as its view, with no
 * logic of its own.
 */
package com.mobile.kseb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public final class VerificationStepFragment extends Fragment {
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_verification_stepper, container, false);
        return  rootView;
    }
}
