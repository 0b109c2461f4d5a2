/*
 * Shows the About screen as a web view filled from a raw HTML resource. A background task reads
 * the resource and swaps its placeholders for localized strings. Taps on the page's links become
 * app actions instead of page loads. onCreateView inflates the layout and wires the link handler,
 * then onActivityCreated starts the load, so the views exist before onPostExecute touches them.
 * The progress bar stays until the text arrives, and onDestroy cancels a load that is still
 * running.
 */
package com.obvivik.deskdock.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.IntentHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutFragment extends Fragment {
    /**
     * Holds a load until its text is shown, then null; onDestroy cancels it only while it is
     * non-null.
     */
    private AsyncTask<Void, Void, String> loadTask;
    private WebView webView;
    private ProgressBar progressBar;

    private View createView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Inflated without a parent, because the fragment attaches the returned view itself.
        View contentView = inflater.inflate(R.layout.fragment_about, null, false);
        progressBar = contentView.findViewById(R.id.about_indeterminate_progress);

        webView = contentView.findViewById(R.id.about_web_view);
        // Links are matched by substring in the order contact, translate, rate, upgrade, and only
        // the first match acts, so a URL holding two keywords runs the earlier one. A URL with
        // none of them does nothing.
        webView.setWebViewClient(new WebViewClient() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("contact")) {
                    IntentHelper.openContact(getActivity());
                } else if(url.contains("translate")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Builds a mailto URI whose subject carries the app name, so an installed mail
                    // client opens a draft. With no client, startActivity throws and a short error
                    // toast is shown instead.
                    intent.setData(Uri.parse("mailto:" +
                            "contact@developer.example?subject=" + "Translate " +
                            AppInfo.getAppName(getActivity()) + "&body=" + "I want to help translate this " +
                            "app to"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                } else if(url.contains("rate")) {
                    IntentHelper.openRating(getActivity());
                } else if(url.contains("upgrade")) {
                    try {
                        startActivity(IntentHelper.getUpgradeIntent());
                    } catch(ActivityNotFoundException e) {
                        Toast.makeText(getActivity(),getString(R.string.error), Toast.LENGTH_SHORT).show();
                    }
                }
                // Returning true for every URL keeps the web view on the about page, so links act
                // only through the branches above.
                return true;
            }
        });
        return contentView;
    }

    private void loadAboutText() {
        // Taken while attached: the task may still run after the user has left this screen.
        final Context context = getActivity();
        loadTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String output;
                // The resource is read line by line, and a read error is swallowed, so the text
                // built so far is still used.
                InputStream stream = context.getResources().openRawResource(R.raw.about);
                BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder sb = new StringBuilder();
                // The app name with version goes first, directly ahead of the resource text.
                sb.append(AppInfo.getAppNameWithVersion(context));
                String line;
                try {
                    while((line = reader.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    reader.close();
                } catch (IOException e) {
                }
                output = sb.toString();
                int linkColor = context.getResources().getColor(R.color.colorAccent);
                // %X prints the ARGB color as hex, and substring(2) drops the two alpha digits to
                // leave an RGB value: 0xFF2196F3 gives FF2196F3, then 2196F3. replace changes
                // every occurrence of each placeholder.
                output = output.replace("%linkcolor%", String.format("%X", linkColor).substring(2));
                output = output.replace("%contact%", context.getString(R.string.about_contact));
                output = output.replace("%rate%", context.getString(R.string.about_rate));
                output = output.replace("%sentence%", context.getString(R.string.about_sentence));
                output = output.replace("%translate%", context.getString(R.string.about_translate));
                output = output.replace("%licensestitle%", context.getString(R.string.about_license_title));
                return output;
            }

            @Override
            protected void onPostExecute(String text) {
                super.onPostExecute(text);
                // getActivity() is null once the fragment is detached, and isCancelled() is true
                // after onDestroy's cancel. In either case the views are left alone.
                if (getActivity() != null && !isCancelled()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                    webView.loadDataWithBaseURL(null, text, "text/html", "utf-8", null);
                    // Cleared after display, so onDestroy skips a task that has already finished.
                    loadTask = null;
                }
            }
        };
        loadTask.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAboutText();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, so a load
            // that ends after destroy never touches the views.
            loadTask.cancel(true);
        }
    }
}
