package com.obvivik.deskdock.helpers;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ValidationTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private WeakReference<ResultListener> listenerRef;

    public interface ResultListener {
        void onResult(int result);
    }

    /**
     * The context is held strongly for as long as the task is referenced. It is only passed to
     * DebugState.init.
     */
    public ValidationTask(Context context) {
        this.context = context;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        // result: 1 = active, 2 = not active, 3 = timeout

        if (DebugState.isActive()) {
            // Return positive result immediately
            return 1;
        }

        if (DebugState.isReady()) {
            return 2;
        }

        /*
        * Connection might be slow. Loop for 10 seconds and check state.
        * Return 1 when ready and active.
        * Return 2 when ready but not active.
        * Return timeout after 10 seconds.
        * */
        for (int i = 0; i < 20; i++) {
            // Runs init again on each pass, since DebugState.reset can clear initialized while
            // this loop waits.
            if (!DebugState.isInitialized())
                DebugState.init(context);

            try {
                // An interrupt is only printed, and the loop keeps polling.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (DebugState.isReady() && DebugState.isActive()) {
                return 1;
            }
            else if (DebugState.isReady() && !DebugState.isActive()) {
                return 2;
            }
        }

        // No result within 10 seconds
        return 3;
    }

    @Override
    protected void onPostExecute(Integer result) {
        // The listener is weakly held, so a collected listener silently misses the result.
        if (listenerRef != null && listenerRef.get() != null) {
            listenerRef.get().onResult(result);
        }
    }

    public void setResultListener(ResultListener listener) {
        listenerRef = new WeakReference<>(listener);
    }
}
