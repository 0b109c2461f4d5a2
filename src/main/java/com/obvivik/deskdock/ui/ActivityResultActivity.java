/*
 * Launches an intent held in a static field for a result, passes the result to a listener held in
 * another static field, then finishes. onCreate acts only when both are set. It moves the listener
 * into an instance field and clears both statics, so each pair is used once.
 */
package com.obvivik.deskdock.ui;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityResultActivity extends AppCompatActivity {
    private static ResultListener pendingListener;
    private static Intent pendingIntent;
    private ResultListener resultListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultListener != null) {
            resultListener.onResult(requestCode, resultCode, data);
        }
        // Finishes after any result, with or without a listener.
        finish();
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        if (pendingIntent != null && pendingListener != null) {
            resultListener = pendingListener;
            startActivityForResult(pendingIntent, 1);
            pendingListener = null;
            pendingIntent = null;
        }
    }

    public interface ResultListener {
        boolean onResult(int requestCode, int resultCode, Intent data);
    }
}
