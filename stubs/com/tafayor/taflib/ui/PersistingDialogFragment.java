/*
 * Stand-in for com.tafayor.taflib.ui.PersistingDialogFragment of the maker's helper library: a
 * dialog fragment that keeps its instance, and so its settings, across activity recreation.
 */
package com.tafayor.taflib.ui;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class PersistingDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
