/*
 * Stand-in for com.tafayor.taflib.ui.windows.WebDialog of the maker's helper library: a dialog
 * that shows an HTML page from the app's assets.
 */
package com.tafayor.taflib.ui.windows;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class WebDialog extends DialogFragment {
    public static final int SRC_TYPE_ASSET = 1;
    public static String TAG = "WebDialog";

    private String mTitle;
    private String mFile;

    public WebDialog() {
    }

    public WebDialog(Context context, String title, String file, int srcType) {
        mTitle = title;
        mFile = file;
    }

    public String getUrl() {
        return "file:///android_asset/" + mFile;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.loadUrl(getUrl());
        return new AlertDialog.Builder(requireContext())
                .setTitle(mTitle)
                .setView(webView)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
