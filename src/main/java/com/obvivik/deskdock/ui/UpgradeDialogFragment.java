package com.obvivik.deskdock.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.IntentHelper;

/**
 * Dialog to be shown when clicking on a pro feature
 */
public class UpgradeDialogFragment extends androidx.fragment.app.DialogFragment {

  // web view showing the upgrade text
  private WebView webView;

  // create view
  private View createWebView() {

    LayoutInflater inflater = LayoutInflater.from(getActivity());
    View view = inflater.inflate(R.layout.webview_dialog, null, false);


    // get view
    webView = view.findViewById(R.id.web_view);

    // don't follow any links
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true cancels every navigation, so links in the HTML never load inside the
        // dialog.
        return true;
      }
    });

    // done
    return view;
  }

  // load and show HTML in web view
  private void loadUpgradeHtml() {

    // webView is assigned only in createWebView, which runs from onCreateDialog. Calling this
    // before the dialog is built dereferences a null webView.
    webView.setVisibility(View.VISIBLE);

    // get display text
    String data = getString(R.string.upgrade_dialog_html);
    // There is no base URL, so relative links or resources in the string have nothing to resolve
    // against. The text is loaded as UTF-8 HTML.
    webView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null);
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return new androidx.appcompat.app.AlertDialog.Builder(getActivity())
      .setTitle(R.string.upgrade_dialog_title)
      .setPositiveButton(R.string.upgrade_dialog_ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

          // open the upgrade page
          Intent intent = IntentHelper.getUpgradeIntent();
          // Only the OK button opens the upgrade intent. Cancel just closes the dialog.
          getActivity().startActivity(intent);
        }
      })
      .setNegativeButton(R.string.upgrade_dialog_cancel, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // nothing
        }
      })
      .setIcon(R.mipmap.icon)
      .setView(createWebView())
      .create();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // load HTML into the dialog's web view
    loadUpgradeHtml();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }
}
