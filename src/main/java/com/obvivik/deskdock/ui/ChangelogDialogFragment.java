/*
 * Shows the changelog HTML string resource in a web view inside an AlertDialog. onCreateDialog
 * builds the content view and sets webView. onActivityCreated runs after it and loads the text
 * into that view.
 */
package com.obvivik.deskdock.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvivik.deskdock.free.R;

public class ChangelogDialogFragment extends DialogFragment {
    private WebView webView;

    private View createWebView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.webview_dialog, null,
                false);
        webView = contentView.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true for every URL stops changelog links from opening anything.
                return true;
            }
        });
        return contentView;
    }

    private void loadChangelog() {
        webView.setVisibility(View.VISIBLE);
        webView.loadDataWithBaseURL(null, getString(R.string.changelog), "text/html", "utf-8", null);
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        loadChangelog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedState) {
        // A null listener on the positive button still closes the dialog when OK is tapped, which
        // is its only action.
        return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setTitle(R.string.changelog_title)
                .setPositiveButton(R.string.ok, null)
                .setView(createWebView())
                .create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
