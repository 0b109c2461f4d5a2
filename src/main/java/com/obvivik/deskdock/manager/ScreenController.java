/*
 * Dispatches mouse packets by type. Every move updates the pointer overlay. Button changes and
 * region packets are always sent over the bridge, and moves are sent only while a button is held.
 * On newer platform versions the overlay is service-backed; otherwise it draws windows directly.
 * File entries from startDrag wait until the next button release, cancelDrop or a disabled screen
 * mode. The constructor also binds a key that hides the overlay.
 */
package com.obvivik.deskdock.manager;

import android.content.Context;
import android.view.KeyEvent;

import com.obvivik.deskdock.bindings.ActionMapper;
import com.obvivik.deskdock.bindings.EventMapper;
import com.obvivik.deskdock.bindings.KeyBindings;
import com.obvivik.deskdock.bindings.KeyMatcher;
import com.obvivik.deskdock.drop.FileEntryList;
import com.obvivik.deskdock.helpers.DeviceUtils;
import com.obvivik.deskdock.helpers.Logger;
import com.obvivik.deskdock.input.MouseButtonPacket;
import com.obvivik.deskdock.input.MouseMovePacket;
import com.obvivik.deskdock.input.MousePacket;
import com.obvivik.deskdock.input.MouseRegionPacket;
import com.obvivik.deskdock.input.StatePacket;
import com.obvivik.deskdock.transport.NestedPacket;

/**
 * Routes mouse packets to the overlay and the bridge, and holds pending drop entries until the
 * next button release.
 */
public class ScreenController {
    private Context context;
    /**
     * Set by startDrag. Null means no drop is waiting.
     */
    private FileEntryList pendingDrop;
    private InputServiceBridge bridge;
    private OverlayUi overlay;
    private int screenWidth;
    private int screenHeight;
    /**
     * Starts false, so the first down is forwarded.
     */
    private boolean buttonDown;

    public ScreenController(Context context, InputServiceBridge bridge) {
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.buttonDown = false;
        this.pendingDrop = null;
        this.context = context;
        this.bridge = bridge;

        // supportsOverlayService is true from API 26, so older devices use windows drawn directly.
        overlay = ServiceOverlayUi.supportsOverlayService() ? new ServiceOverlayUi(context) : new OverlayUi(context);
        overlay.createViews();

        // The display size is read once here and only logged.
        screenHeight = DeviceUtils.getDisplaySize(context).y;
        screenWidth = DeviceUtils.getDisplaySize(context).x;

        // H together with the modifier mask hides the overlay until something calls
        // setVisible(true), such as an enabled StatePacket.
        KeyBindings.bind(new KeyMatcher(KeyEvent.KEYCODE_H, (char) 0, 0, KeyBindings.getModifierMask()), new EventMapper[]{new ActionMapper() {
            @Override
            public void execute() {
                if (overlay != null) {
                    overlay.setVisible(false);
                }
            }
        }});
        Logger.logObject(this, "Screen size: " + screenWidth + "x" + screenHeight);
    }

    private void handleButton(MouseButtonPacket packet) {

        if (overlay == null) {
            Logger.logObject(this, "GlobalUIManager is null");
            return;
        }

        // on button release, hand a pending drop to the drop manager
        if (!packet.isDown()) {
            // The drop is handed over on any release, even a repeated one that is not forwarded
            // below.
            if (pendingDrop != null) {
                DropDataManager.getInstance().handleDrop(pendingDrop);
                pendingDrop = null;
                overlay.showDragShadow(false);
            }
        }

        // forward button state changes
        if (buttonDown != packet.isDown()) {
            bridge.sendServiceMessage(new NestedPacket(packet));
            // buttonDown mirrors the last forwarded button state. Repeated downs or ups are not
            // forwarded, and moves are forwarded only while it is true.
            buttonDown = packet.isDown();
        }
    }

    private void handlePointerMove(MouseMovePacket packet) {
        overlay.updatePosition(packet.getX(), packet.getY());
        if (buttonDown)
            bridge.sendServiceMessage(new NestedPacket(packet));
    }

    private void forwardRegion(MouseRegionPacket packet) {
        bridge.sendServiceMessage(new NestedPacket(packet));
    }

    /**
     * Clears the pending drop and hides the drag shadow, and always returns false.
     */
    public boolean cancelDrop() {
        pendingDrop = null;
        overlay.showDragShadow(false);
        return false;
    }

    public void handleScreenMode(StatePacket packet) {

        overlay.setVisible(packet.isEnabled());

        // When enabled while the screen is off, the pointer is also refreshed.
        if (packet.isEnabled() && DeviceUtils.isScreenOff(context)) {
            overlay.resetPointer();
        }

        if (!packet.isEnabled()) {
            overlay.showDragShadow(false);
            this.pendingDrop = null;
        }
    }

    public void handleMessage(MousePacket message) {

        // Types 3, 4 and 5 are handled and others are ignored. Each cast assumes the type code
        // matches the packet class, and a mismatch throws ClassCastException.
        switch (message.getType()) {
            case 3:
                // pointer move
                handlePointerMove((MouseMovePacket) message);
                break;

            case 4:
                // button state
                handleButton((MouseButtonPacket) message);
                break;

            case 5:
                // region
                forwardRegion((MouseRegionPacket) message);
                break;
        }
    }

    /**
     * Entries stay pending until a button release hands them to DropDataManager, or until
     * cancelDrop or a disable clears them.
     */
    public void startDrag(FileEntryList entries) {
        this.pendingDrop = entries;
        // The shadow follows the pointer until the next release hides it in handleButton.
        overlay.showDragShadow(true);
    }

    public void setPointerSize(float size) {
        overlay.setScale(size);
    }

    public void destroy() {
        if (overlay != null)
            overlay.release();
    }
}
