package com.obvivik.deskdock.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.obvivik.deskdock.free.R;

/**
 * Draw the pointer as a system overlay on top of the screen
 */
public class PointerOverlay {

  private WindowManager windowManager;
  private PointerImageView pointerView;
  /**
   * Bound to the looper of the thread that builds the overlay. Every posted view change runs on
   * that thread.
   */
  private Handler handler = new Handler();

  // default size offsets (hot spots)
  private int offsetX = 0;
  private int offsetY = 0;
  private float scale = 1f;

  // constructor
  public PointerOverlay(Context context, int windowType) {

    // create the window manager
    windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

    // get pointer drawable
    pointerView = new PointerImageView(context);
    pointerView.setImageDrawable(context.getResources().getDrawable(R.drawable.pointer_arrow_large));

    // define window parameters
    WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
      WindowManager.LayoutParams.WRAP_CONTENT,
      WindowManager.LayoutParams.WRAP_CONTENT,
      windowType,
      WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE   // allow touches to be passed on to layer below
        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
      PixelFormat.TRANSLUCENT
    );
    // With TOP|LEFT gravity, lp.x and lp.y are pixel offsets from the screen's top-left corner.
    lp.gravity = Gravity.TOP|Gravity.LEFT;

    // initial position
    lp.x = 0;   // used as initial window location
    lp.y = 0;

    // add pointer to window
    windowManager.addView(pointerView, lp);
  }

  // hide overlay
  public void hide() {

    // remove
    if (pointerView != null) {
      handler.post(
        new Runnable() {
          public void run() {
            try {
              // Throws if the view was never added or was already removed. The exception is
              // swallowed, so hide() may be called more than once.
              windowManager.removeView(pointerView);
            } catch (Exception e) {
              // if already removed
            }
          }
        }
      );
    }
  }

  // visible?
  public boolean isVisible() {
    // Reads the view directly instead of posting. It reflects only visibility changes that have
    // already run on the handler, not pending ones.
    return pointerView.getVisibility() == View.VISIBLE;
  }

  // keep the screen on while the pointer is shown
  public void updateLayoutFlags() {
    handler.post(
      new Runnable() {
        @Override
        public void run() {
          WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pointerView.getLayoutParams();
          lp.flags = lp.flags
            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
          pointerView.setLayoutParams(lp);
        }
      });
  }

  // position
  public void moveTo(final int x, final int y) {

    if (pointerView != null) {
      handler.post(new Runnable() {
        public void run() {
          try {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pointerView.getLayoutParams();
            // Shifts the window so the pointer's hot spot lands on (x, y). The offset is in
            // unscaled drawable pixels, so it is multiplied by scale. Example: offsetX 4, scale
            // 1.5, x 100 gives lp.x = 94.
            lp.x = (int) (x - (offsetX * scale));
            lp.y = (int) (y - (offsetY * scale));
            pointerView.setLayoutParams(lp);
            windowManager.updateViewLayout(pointerView, lp);
          } catch (Exception e) {
            // ignore failed layout updates
          }
        }
      });
    }
    // Runs on every move, so FLAG_KEEP_SCREEN_ON is added again after each position update.
    updateLayoutFlags();
  }

  // set pointer drawable hot spot
  public void setOffsetX(int offset) {
    this.offsetX = offset;
  }

  public void setOffsetY(int offset) {
    this.offsetY = offset;
  }

  // set scale
  public void setScale(float scale) {
    // This scale drives the hot spot math in moveTo, and the view's scale drives drawing. Both are
    // set together so they stay equal.
    this.scale = scale;
    pointerView.setScale(scale);
  }

  // set visibility
  public void setVisible(final boolean visible) {

    if (pointerView != null) {
      handler.post(new Runnable() {
        public void run() {
          pointerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
      });
    }
  }

  // turn the screen on and re-show the overlay
  public void refresh() {

    handler.post(new Runnable() {
      @Override
      public void run() {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) pointerView.getLayoutParams();
        lp.flags = lp.flags |
          WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        pointerView.setLayoutParams(lp);

        // hide and show
        pointerView.setVisibility(View.GONE);
        pointerView.setVisibility(View.VISIBLE);
      }
    });
  }
}
