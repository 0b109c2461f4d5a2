/*
 * Shows the setup instructions in a web view. A background task wraps an HTML string resource in a
 * page whose style colors links with the accent color. onCreateView wires the views, shows the
 * spinner and starts the task, and onPostExecute loads the page and hides the spinner. Link taps
 * never navigate inside the web view; they open developer settings, a share sheet or an outside
 * viewer.
 */
package com.obvivik.deskdock.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.obvivik.deskdock.free.R;

public class InstructionsFragment extends Fragment {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Built once per fragment instance and run from onCreateView.
     */
    private AsyncTask<Void, Void, String> loadTask = new AsyncTask<Void, Void, String>() {
        @Override
        protected String doInBackground(Void... voids) {
            // Any exception, for example getActivity() returning null after detach, yields an
            // empty page instead of a crash.
            try {
                String html = getActivity().getString(R.string.instructions_html);
                int color = getActivity().getResources().getColor(R.color.colorAccent);
                // Drops the alpha digits: 0xFF4CAF50 formats as FF4CAF50, which leaves
                // a{color:#4CAF50;}.
                String colorString = String.format("%X", color).substring(2);
                String style = "a{color:#" + colorString + ";}";
                StringBuilder sb = new StringBuilder("<html><head><style>");
                sb.append(style);
                sb.append("</style></head><body>");
                sb.append(html);
                sb.append("</body></html>");
                return sb.toString();
            } catch(Exception e) {
                return "";
            }
        }

        @Override
        protected void onPostExecute(String html) {
            webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "utf8", null);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View instructionsView = inflater.inflate(R.layout.fragment_instructions, container, false);
        webView = instructionsView.findViewById(R.id.webview);
        progressBar = instructionsView.findViewById(R.id.progress);
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Intent intent;
                // A URL containing usbdebugging opens the system developer options screen.
                if(url.contains("usbdebugging")) {
                    intent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                    startActivity(intent);
                    return true;
                } else if(url.contains("share")) {
                    int pathSlash = url.indexOf("/", 8);
                    url = url.substring(pathSlash+1);
                    url = "http://" + url;
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, url);
                    startActivity(intent);
                    return true;
                }
                // Any other link opens in an outside app through ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                return true;
            }
        });
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        // An ARGB value: fully opaque, with RGB fafafa.
        webView.setBackgroundColor(Color.parseColor("#fffafafa"));
        loadTask.execute();
        return instructionsView;
    }
}
