/*
 * Decides where each key event from the remote keyboard goes: to the IME or to the system service.
 * handleEvent dispatches by packet type. handleKeyEvent first updates the modifier state in
 * keyboardState, then asks shouldSendToIme, whose rules read the preferences on every key.
 * Delivery to the IME needs the pro app and an active DebugState; without them, a throttled hint
 * appears and the key is not sent.
 */
package com.obvivik.deskdock.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.AppInfo;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.InputPacket;
import com.obvivik.deskdock.input.KeyPacket;
import com.obvivik.deskdock.input.StringFlagPacket;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.transport.NestedPacket;

public class KeyEventRouter {
    private Context context;
    private InputServiceBridge connector;
    private MetaState keyboardState;
    private AppPreferences preferences;
    /**
     * Time of the last hint, used to keep hints at least 2 seconds apart.
     */
    private long lastHintTime = 0;

    public KeyEventRouter(Context context, InputServiceBridge connector)
	{
	    this.connector = connector;
		this.context = context;
		keyboardState = new MetaState();
        preferences = new AppPreferences(this.context);
        preferences.initialize();
	}

	/**
	 * Text packets go to the IME wrapped in a NestedPacket, with no licence check.
	 */
	private void forwardImeEvent(StringFlagPacket event)
	{
		connector.sendImeMessage(new NestedPacket(event));
	}

	private void handleKeyEvent(KeyPacket event)
	{
        // Escape cancels a pending drop. cancelDrop returns false, so the key is still routed.
        if(event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE &&
                connector.cancelDrop())
            return;

        // The modifier state is updated before routing, so the decision below already sees this
        // key's own press or release.
        keyboardState.setModifier(event.getKeyCode(), event.isPressed());
        if (shouldSendToIme(event)) {
            if(AppInfo.isProInstalled(context) && DebugState.isActive())
                connector.sendImeMessage(new NestedPacket(event));
            else
            {
                // Hints appear at most every 2 seconds. The timestamp is set when the hint is
                // posted, so keys that follow before it runs post no second one.
                if(System.currentTimeMillis() - lastHintTime > 2000) {
                    lastHintTime = System.currentTimeMillis();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            int resId = R.string.upgrade_keyboard_hint;
                            if(AppInfo.isProInstalled(context))
                                resId = R.string.upgrade_hint_pro_unlicensed;

                            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } else {
            connector.sendServiceMessage(new NestedPacket(event));
        }
	}

    /**
     * Rules are checked in order and the first match wins. With compose support, every key goes to
     * the service. Enter with no modifiers goes to the IME, and keys without a character go to the
     * service. With report-all set, every remaining character goes to the IME. Next, the
     * meta-state mask check, Ctrl without Alt, and Alt when Alt shortcuts are enabled each send
     * the key to the service. Anything left goes to the IME.
     */
    private boolean shouldSendToIme(KeyPacket event)
    {
        boolean sendToIme;

        // inject all characters without special modifier states into keyboard buffer
        boolean reportAll = preferences.getBoolean(R.string.pref_key_report_all_characters);
        boolean redirectAltInput = preferences.getBoolean(R.string.pref_key_alt_shortcuts);

        boolean hasComposeSupport = preferences.getBoolean(R.string.pref_key_compose_text)
                && AppInfo.isProInstalled(context) && DebugState.isActive();

        if(hasComposeSupport) {
            sendToIme = false;
        } else if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyboardState.getMetaState() == 0) {
            sendToIme = true;
        } else if(event.getCharacter() == '\0') {
            sendToIme = false;
        } else if(reportAll) {
            sendToIme = true;
        } else if( (keyboardState.getMetaState() & 0x70008) > 1) {
            sendToIme = false;
        } else if(keyboardState.hasCtrlModifier() && !keyboardState.hasAltModifier()) {
            sendToIme = false;
        } else if(keyboardState.hasAltModifier() & redirectAltInput) {
            sendToIme = false;
        } else {
            sendToIme = true;
        }

        return sendToIme;
    }

    public MetaState getKeyboardState() {
        return keyboardState;
    }

    /**
     * Packets of type 2 are handled as keys and type 7 as text; other types are ignored.
     */
    public void handleEvent(InputPacket event)
	{
        if(event.getType() == 2)
            handleKeyEvent((KeyPacket) event);
        else if(event.getType() == 7)
            forwardImeEvent((StringFlagPacket) event);
	}

    /**
     * Releases nothing, though disconnect still calls it.
     */
    public void release() {

    }
}
