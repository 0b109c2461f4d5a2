/*
 * Tracks which modifier keys are held as a bit set in Android's KeyEvent meta-state format:
 * setModifier turns each key press or release into flags via toMetaFlag and sets or clears them,
 * and the getters test or return the combined bits.
 */
package com.obvivik.deskdock.helpers;

import android.view.KeyEvent;

public class MetaState {
    private int metaState = 0;

    public int getMetaState() {
        return metaState;
    }

    public boolean hasAltModifier() {
        // Any of the three alt bits counts, so holding either side is enough.
        return (metaState & (KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON | KeyEvent.META_ALT_RIGHT_ON)) > 0;
    }

    public boolean hasCtrlModifier() {
        return (metaState & (KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON | KeyEvent.META_CTRL_RIGHT_ON)) > 0;
    }

    public void setModifier(int keyCode, boolean active) {

        int metaFlag = toMetaFlag(keyCode);

        // Keys that are not modifiers map to 0 and leave the state unchanged.
        if (metaFlag > 0) {
            // Release clears the shared bit too: press left alt then right alt, release left, and
            // META_ALT_ON plus META_ALT_LEFT_ON go while META_ALT_RIGHT_ON stays, so
            // hasAltModifier still returns true.
            if (active)
                metaState = metaState | metaFlag;
            else
                metaState = metaState & ~metaFlag ;
        }
    }

    /**
     * Each side-specific key maps to the general flag plus its side flag; lock keys, sym and
     * function map to one flag; any other key code returns 0.
     */
    public static int toMetaFlag(int keyCode) {
        int metaFlag = 0;

        switch(keyCode) {
            case KeyEvent.KEYCODE_ALT_LEFT:
                metaFlag = KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON;
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
                metaFlag = KeyEvent.META_ALT_ON | KeyEvent.META_ALT_RIGHT_ON;
                break;
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                metaFlag = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON;
                break;
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                metaFlag = KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_RIGHT_ON;
                break;
            case KeyEvent.KEYCODE_SYM:
                metaFlag = KeyEvent.META_SYM_ON;
                break;
            case KeyEvent.KEYCODE_CTRL_LEFT:
                metaFlag = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_LEFT_ON;
                break;
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                metaFlag = KeyEvent.META_CTRL_ON | KeyEvent.META_CTRL_RIGHT_ON;
                break;
            case KeyEvent.KEYCODE_CAPS_LOCK:
                metaFlag = KeyEvent.META_CAPS_LOCK_ON;
                break;
            case KeyEvent.KEYCODE_SCROLL_LOCK:
                metaFlag = KeyEvent.META_SCROLL_LOCK_ON;
                break;
            case KeyEvent.KEYCODE_META_LEFT:
                metaFlag = KeyEvent.META_META_ON | KeyEvent.META_META_LEFT_ON;
                break;
            case KeyEvent.KEYCODE_META_RIGHT:
                metaFlag = KeyEvent.META_META_ON | KeyEvent.META_META_RIGHT_ON;
                break;
            case KeyEvent.KEYCODE_FUNCTION:
                metaFlag = KeyEvent.META_FUNCTION_ON;
                break;
            case KeyEvent.KEYCODE_NUM_LOCK:
                metaFlag = KeyEvent.META_NUM_LOCK_ON;
                break;
        }

        return metaFlag;
    }
}
