/*
 * Mirrors clipboard text: changes to the primary clip go to the listener, and setText writes text
 * without it being reported back. The ClipboardManager is fetched in a task posted to the main
 * looper, so until that task runs, stop() and setText() do nothing. The clip-changed listener is
 * attached by whichever of that task or setListener() runs once both the manager and the listener
 * exist.
 */
package com.obvivik.deskdock.manager;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the clipboard and reports changed text to a listener.
 * Text can also be put on the clipboard without being reported back.
 */
public class ClipboardSync {
    private ClipboardManager clipboardManager;
    private ClipboardListener listener;
    private Context context;
    /**
     * Holds the last text seen or set. It starts empty, so an empty first clip is not reported.
     */
    private String lastText = "";
    private android.content.ClipboardManager.OnPrimaryClipChangedListener clipListener =
            new android.content.ClipboardManager.OnPrimaryClipChangedListener() {
                @Override
                public void onPrimaryClipChanged() {
                    if (clipboardManager == null) return;

                    // Only the first item's text is read. Clips with no items, or whose first item
                    // has no text, are skipped and leave lastText unchanged.
                    if (clipboardManager.hasPrimaryClip()
                            // Quick check
                            && clipboardManager.getPrimaryClip().getItemCount() > 0
                            // Extensive check
                            && clipboardManager.getPrimaryClip().getItemAt(0) != null
                            && clipboardManager.getPrimaryClip().getItemAt(0).getText() != null) {
                        String text = clipboardManager.getPrimaryClip().getItemAt(0).getText().toString();

                        // Reporting only on a difference suppresses the callback caused by
                        // setText, which stored the same text beforehand.
                        if (!text.equals(lastText) && listener != null) {
                            listener.onClipboardChanged(text);
                        }
                        lastText = text;
                    }
                }
            };

    public ClipboardSync(Context context) {
        this.context = context;

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                clipboardManager = (ClipboardManager) ClipboardSync.this.context.getSystemService(Context.CLIPBOARD_SERVICE);

                if (listener != null) {
                    clipboardManager.addPrimaryClipChangedListener(clipListener);
                }
            }
        });
    }

    public void stop() {
        if (clipboardManager == null) return;
        clipboardManager.removePrimaryClipChangedListener(clipListener);
    }

    public void setText(String text) {
        if (clipboardManager == null) return;

        // Stored before the clip is set, so the change callback that follows compares equal and is
        // not sent back.
        lastText = text;
        // The text also serves as the clip's label.
        clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public void setListener(ClipboardListener listener) {
        this.listener = listener;

        if (clipboardManager == null) return;
        clipboardManager.addPrimaryClipChangedListener(clipListener);
    }

    public interface ClipboardListener {
        void onClipboardChanged(String text);
    }
}
