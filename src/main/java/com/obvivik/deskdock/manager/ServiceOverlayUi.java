/*
 * Forwards each overlay call to the running MouseUiService instead of drawing windows itself.
 * Every method reads the static instance at call time and does nothing when it is null, so calls
 * made before the service runs are dropped. No override calls the parent, so the parent's view
 * fields stay unused.
 */
package com.obvivik.deskdock.manager;

import android.content.Context;
import android.os.Build;

import com.obvivik.deskdock.MouseUiService;

public class ServiceOverlayUi extends OverlayUi {

    /**
     * Kept here because the parent's context field is private.
     */
    private Context context;

    public ServiceOverlayUi(Context context) {
        super(context);
        this.context = context;
    }

    public static boolean supportsOverlayService() {
        // VERSION_CODES.O is API 26.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    @Override
    public void updatePosition(int x, int y) {
        MouseUiService service = MouseUiService.instance;
        if (service != null) {
            // forward position to service
            service.setPosition(x, y);
        }
    }

    @Override
    public void showDragShadow(boolean visible) {
        MouseUiService service = MouseUiService.instance;
        if (service != null) {
            // forward status to service
            service.showDragShadow(visible);
        }
    }

    @Override
    public void setScale(float scale) {
        MouseUiService service = MouseUiService.instance;
        if (service != null) {
            // forward size to service
            service.setScale(scale);
        }
    }

    @Override
    public void setVisible(boolean visible) {
        MouseUiService service = MouseUiService.instance;
        if (service != null) {
            // forward visibility to service
            service.setVisible(visible);
        }
    }

    @Override
    public void createViews() {
        MouseUiService service = MouseUiService.instance;
        // A running service starts its controller. Otherwise the service is asked to enable,
        // except on API level R, where nothing happens.
        if (service != null)
            service.startController();
        else {
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.R)
                MouseUiService.enableAccessibilityService(context);
        }
    }

    @Override
    public void release() {
        MouseUiService service = MouseUiService.instance;
        if (service != null)
            service.shutDown();
    }

    @Override
    public void resetPointer() {
        MouseUiService service = MouseUiService.instance;
        if (service != null)
            service.resetPointer();
    }
}
