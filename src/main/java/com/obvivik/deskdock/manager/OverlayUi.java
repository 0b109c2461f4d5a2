package com.obvivik.deskdock.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.ui.DragOverlay;
import com.obvivik.deskdock.ui.PointerOverlay;

/**
 * Draws the pointer and drag windows directly. The views are built in tasks posted to the main
 * looper, so pointerView is null until the task posted by createViews has run; calls before that
 * leave the pointer alone.
 */
public class OverlayUi {
    private int pointerX;
    private int pointerY;
    private DragOverlay overlayView;
    private PointerOverlay pointerView;
    private volatile boolean overlayWanted;
    private Context context;

    public OverlayUi(Context context) {
        this.context = context;
    }

    public void updatePosition(int x, int y) {
        // The position is stored so that a drag overlay created later starts at the pointer.
        pointerX = x;
        pointerY = y;
        if (pointerView == null)
            return;
        // The pointer is created hidden and appears on the first move.
        if (!pointerView.isVisible())
            pointerView.setVisible(true);
        pointerView.moveTo(x, y);

        if (overlayView != null) {
            overlayView.moveTo(x, y);
        }
    }

    public void showDragShadow(boolean visible) {

        // Creation is posted to the main looper. The inner null check stops a second queued task
        // from creating a second overlay when several calls arrive before the first one runs, and
        // overlayWanted stops it when a hide came before it ran.
        overlayWanted = visible;
        if (visible && overlayView == null) {
            new Handler(Looper.getMainLooper()).post(new java.lang.Runnable() {
                public void run() {
                    if (overlayView == null && overlayWanted) {
                        overlayView = new DragOverlay(context);
                        overlayView.setVisible(true);
                        overlayView.moveTo(pointerX, pointerY);
                    }
                }
            });
        } else {
            if (overlayView != null) {
                overlayView.hide();
                overlayView = null;
            }
        }
    }

    public void setScale(float scale) {
        if (pointerView != null)
            pointerView.setScale(scale);
    }

    public void setVisible(boolean visible) {
        if (pointerView != null)
            pointerView.setVisible(visible);
        if (overlayView != null)
            overlayView.setVisible(visible);
    }

    public void createViews() {

        new Handler(Looper.getMainLooper()).post(new java.lang.Runnable() {
            public void run() {
                pointerView = new PointerOverlay(context, DeviceUtils.getOverlayWindowType(context));
                pointerView.setOffsetX((int) context.getResources().getDimension(R.dimen.pointer_point_offset_x));
                pointerView.setOffsetY((int) context.getResources().getDimension(R.dimen.pointer_point_offset_y));
                pointerView.setVisible(false);

                // The stored size is a percentage: 150 gives a scale of 1.5.
                float scale = new AppPreferences(context).getInt(R.string.pref_key_pointer_size) / 100.0f;
                pointerView.setScale(scale);
            }
        });


    }

    public void release() {
        if (pointerView != null)
            pointerView.hide();
        if (overlayView != null) {
            overlayView.hide();
            overlayView = null;
        }
    }

    public void resetPointer() {
        if (pointerView != null)
            pointerView.refresh();
    }
}
