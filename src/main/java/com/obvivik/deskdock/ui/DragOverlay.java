/*
 * Floats a drag-shadow image in an overlay window above other apps and can move, show or hide it.
 * The constructor adds the window at once, anchored top-left. Each later call posts its work to
 * the main thread, where the calls run in posting order. Once hide has removed the view, the catch
 * blocks absorb the errors from later moves or removals.
 */
package com.obvivik.deskdock.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.DeviceUtils;

public class DragOverlay {
    private WindowManager windowManager;
    private ImageView imageView;
    /**
     * Bound to the main looper, so the posted view changes below run on the UI thread whichever
     * thread calls.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DragOverlay(Context context) {
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        imageView = new ImageView(context);
        imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.drag_shadow));
        // The window takes neither focus nor touches, so input passes through to what lies below,
        // and it may extend past the screen edges.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                DeviceUtils.getOverlayWindowType(context),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // Top-left gravity makes params.x and params.y offsets from the screen's top-left corner.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 0;
        windowManager.addView(imageView, params);
    }

    public void hide() {
        if(imageView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Errors such as removing a view that is already gone are swallowed.
                        windowManager.removeView(imageView);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void moveTo(final int x, final int y) {
        if(imageView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WindowManager.LayoutParams params =
                                (WindowManager.LayoutParams)imageView.getLayoutParams();
                        // Puts the image's bottom-right corner at (x, y): with a 48x48 image,
                        // moveTo(200, 300) places its top-left at (152, 252).
                        params.x = x - imageView.getWidth();
                        params.y = y - imageView.getHeight();
                        imageView.setLayoutParams(params);
                        windowManager.updateViewLayout(imageView, params);
                    } catch (Exception e) {
                    }
                }
            });
        }
    }

    public void setVisible(final boolean visible) {
        if(imageView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // GONE hides the image, but the window stays added; only hide removes it.
                    imageView.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }
}
