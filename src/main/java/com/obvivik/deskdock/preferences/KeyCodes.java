/*
 * Builds the list of input codes that can be bound, along with a readable name and description for
 * each. Mouse clicks are encoded above 10000 (long clicks above 11000), and every KEYCODE constant
 * that reflection finds on Android's KeyEvent follows them. getKeyCodes fills one static list on
 * its first call and returns that same list on every later call. getKeyInfoList walks that list
 * and pairs each code with a name from getKeyName and a text from getKeyDescription. encodeKeyCode
 * and decodeKeyCode convert between mouse button numbers and stored codes, and isMouseCode
 * separates the two ranges with the same 10000 threshold.
 */
package com.obvivik.deskdock.preferences;

import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members; its one piece of state is the cached code list, which is filled through
 * getKeyCodes and shared by every caller.
 */
public class KeyCodes {
    /**
     * Lazily filled cache of every code offered for binding. An empty list is the signal that it
     * has not been built yet, so nothing else should add to it before getKeyCodes has run.
     */
    private static final ArrayList<Integer> keyCodes = new ArrayList<>();
    /**
     * Appends the value of each public KEYCODE constant on KeyEvent to the cache. It is called
     * only from getKeyCodes, after the mouse entries are added, so the platform codes always come
     * after the mouse codes. Their order among themselves is whatever Class.getFields returns, and
     * Java does not promise that this order is sorted.
     */
    private static void loadKeyCodeFields() {
        // getFields returns only public fields, including inherited ones, which is enough here
        // because the KeyEvent key constants are public static fields.
        Field[] keyCodeFields = KeyEvent.class.getFields();
        for (Field keycodeField: keyCodeFields) {
            // The prefix test keeps the key-code constants and skips the other public fields of
            // KeyEvent, such as action values and meta-state flags, which are not keys.
            if (keycodeField.getName().startsWith("KEYCODE")) {
                try {
                    // Passing null as the receiver works because these fields are static.
                    // Field.get boxes the int value to an Integer, so the cast does not convert
                    // anything.
                    Integer keyCode = (Integer) keycodeField.get(null);
                    keyCodes.add(keyCode);
                } catch (IllegalAccessException e) {
                    // A field that cannot be read is left out, its stack trace is printed, and the
                    // loop moves on to the rest; the list is simply one entry shorter.
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Returns a fixed English description for a KeyEvent code by matching it against the platform
     * constants. Any code without a case returns the empty string, and that includes every mouse
     * code from getKeyCodes, so getKeyInfoList shows blank descriptions for mouse entries. The
     * case labels are compile-time constants, so the set of codes that are recognised is fixed
     * when the class is built.
     */
    public static String getKeyDescription(int keyCode) {
        // Each case returns directly, so no break statements are needed and no case falls through
        // into the next one.
        switch (keyCode) {
            case KeyEvent.KEYCODE_UNKNOWN:
                return "Unknown key code.";
            case KeyEvent.KEYCODE_SOFT_LEFT:
                return "Soft Left key. Usually situated below the display on phones and used as a" +
                        " multi-function feature key for selecting a software defined function shown" +
                        " on the bottom left of the display.";
            case KeyEvent.KEYCODE_SOFT_RIGHT:
                return "Soft Right key. Usually situated below the display on phones and used as a" +
                        " multi-function feature key for selecting a software defined function" +
                        " shown on the bottom right of the display.";
            case KeyEvent.KEYCODE_HOME:
                // Only the text is returned here. Whether the platform really withholds this key
                // from applications is decided outside this class.
                return "Home key. This key is handled by the framework and is never delivered to applications.";
            case KeyEvent.KEYCODE_BACK:
                return "Back key.";
            case KeyEvent.KEYCODE_CALL:
                return "Call key.";
            case KeyEvent.KEYCODE_ENDCALL:
                return "End Call key.";
            case KeyEvent.KEYCODE_0:
                return "'0' key.";
            case KeyEvent.KEYCODE_1:
                return "'1' key.";
            case KeyEvent.KEYCODE_2:
                return "'2' key.";
            case KeyEvent.KEYCODE_3:
                return "'3' key.";
            case KeyEvent.KEYCODE_4:
                return "'4' key.";
            case KeyEvent.KEYCODE_5:
                return "'5' key.";
            case KeyEvent.KEYCODE_6:
                return "'6' key.";
            case KeyEvent.KEYCODE_7:
                return "'7' key.";
            case KeyEvent.KEYCODE_8:
                return "'8' key.";
            case KeyEvent.KEYCODE_9:
                return "'9' key.";
            case KeyEvent.KEYCODE_STAR:
                return "'*' key.";
            case KeyEvent.KEYCODE_POUND:
                return "'#' key.";
            case KeyEvent.KEYCODE_DPAD_UP:
                return "Directional Pad Up key. May also be synthesized from trackball motions.";
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return "Directional Pad Down key. May also be synthesized from trackball motions.";
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return "Directional Pad Left key. May also be synthesized from trackball motions.";
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return "Directional Pad Right key. May also be synthesized from trackball motions.";
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return "Directional Pad Center key. May also be synthesized from trackball motions.";
            case KeyEvent.KEYCODE_VOLUME_UP:
                return "Volume Up key. Adjusts the speaker volume up.";
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return "Volume Down key. Adjusts the speaker volume down.";
            case KeyEvent.KEYCODE_POWER:
                return "Power key.";
            case KeyEvent.KEYCODE_CAMERA:
                return "Camera key. Used to launch a camera application or take pictures.";
            case KeyEvent.KEYCODE_CLEAR:
                return "Clear key.";
            case KeyEvent.KEYCODE_A:
                return "'A' key.";
            case KeyEvent.KEYCODE_B:
                return "'B' key.";
            case KeyEvent.KEYCODE_C:
                return "'C' key.";
            case KeyEvent.KEYCODE_D:
                return "'D' key.";
            case KeyEvent.KEYCODE_E:
                return "'E' key.";
            case KeyEvent.KEYCODE_F:
                return "'F' key.";
            case KeyEvent.KEYCODE_G:
                return "'G' key.";
            case KeyEvent.KEYCODE_H:
                return "'H' key.";
            case KeyEvent.KEYCODE_I:
                return "'I' key.";
            case KeyEvent.KEYCODE_J:
                return "'J' key.";
            case KeyEvent.KEYCODE_K:
                return "'K' key.";
            case KeyEvent.KEYCODE_L:
                return "'L' key.";
            case KeyEvent.KEYCODE_M:
                return "'M' key.";
            case KeyEvent.KEYCODE_N:
                return "'N' key.";
            case KeyEvent.KEYCODE_O:
                return "'O' key.";
            case KeyEvent.KEYCODE_P:
                return "'P' key.";
            case KeyEvent.KEYCODE_Q:
                return "'Q' key.";
            case KeyEvent.KEYCODE_R:
                return "'R' key.";
            case KeyEvent.KEYCODE_S:
                return "'S' key.";
            case KeyEvent.KEYCODE_T:
                return "'T' key.";
            case KeyEvent.KEYCODE_U:
                return "'U' key.";
            case KeyEvent.KEYCODE_V:
                return "'V' key.";
            case KeyEvent.KEYCODE_W:
                return "'W' key.";
            case KeyEvent.KEYCODE_X:
                return "'X' key.";
            case KeyEvent.KEYCODE_Y:
                return "'Y' key.";
            case KeyEvent.KEYCODE_Z:
                return "'Z' key.";
            case KeyEvent.KEYCODE_COMMA:
                return "',' key.";
            case KeyEvent.KEYCODE_PERIOD:
                return "'.' key.";
            case KeyEvent.KEYCODE_ALT_LEFT:
                return "Left Alt modifier key.";
            case KeyEvent.KEYCODE_ALT_RIGHT:
                return "Right Alt modifier key.";
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                return "Left Shift modifier key.";
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                return "Right Shift modifier key.";
            case KeyEvent.KEYCODE_TAB:
                return "Tab key.";
            case KeyEvent.KEYCODE_SPACE:
                return "Space key.";
            case KeyEvent.KEYCODE_SYM:
                return "Symbol modifier key. Used to enter alternate symbols.";
            case KeyEvent.KEYCODE_EXPLORER:
                return "Explorer special function key. Used to launch a browser application.";
            case KeyEvent.KEYCODE_ENVELOPE:
                return "Envelope special function key. Used to launch a mail application.";
            case KeyEvent.KEYCODE_ENTER:
                return "Enter key.";
            case KeyEvent.KEYCODE_DEL:
                // This text and the one for KEYCODE_FORWARD_DEL refer to each other by constant
                // name, so a change to one should be checked against the other.
                return "Backspace key. Deletes characters before the insertion point, unlike " +
                        "KEYCODE_FORWARD_DEL.";
            case KeyEvent.KEYCODE_GRAVE:
                return "'`' (backtick) key.";
            case KeyEvent.KEYCODE_MINUS:
                return "'-'.";
            case KeyEvent.KEYCODE_EQUALS:
                return "'=' key.";
            case KeyEvent.KEYCODE_LEFT_BRACKET:
                return "'[' key.";
            case KeyEvent.KEYCODE_RIGHT_BRACKET:
                return "']' key.";
            case KeyEvent.KEYCODE_BACKSLASH:
                return "'\\' key.";
            case KeyEvent.KEYCODE_SEMICOLON:
                return "';' key.";
            case KeyEvent.KEYCODE_APOSTROPHE:
                return "''' (apostrophe) key.";
            case KeyEvent.KEYCODE_SLASH:
                return "'/' key.";
            case KeyEvent.KEYCODE_AT:
                return "'@' key.";
            case KeyEvent.KEYCODE_NUM:
                // This text refers to KEYCODE_ALT_LEFT and KEYCODE_NUM_LOCK only as words inside a
                // string, so renaming those constants would not update it.
                return "Number modifier key. Used to enter numeric symbols. This key is not Num " +
                        "Lock; it is more like KEYCODE_ALT_LEFT and is interpreted as an ALT key " +
                        "by MetaKeyKeyListener.";
            case KeyEvent.KEYCODE_HEADSETHOOK:
                return "Headset Hook key. Used to hang up calls and stop media.";
            case KeyEvent.KEYCODE_FOCUS:
                return "Camera Focus key. Used to focus the camera.";
            case KeyEvent.KEYCODE_PLUS:
                return "'+' key.";
            case KeyEvent.KEYCODE_MENU:
                return "Menu key.";
            case KeyEvent.KEYCODE_NOTIFICATION:
                return "Notification key.";
            case KeyEvent.KEYCODE_SEARCH:
                return "Search key.";
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return "Play/Pause media key.";
            case KeyEvent.KEYCODE_MEDIA_STOP:
                return "Stop media key.";
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                return "Play Next media key.";
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                return "Play Previous media key.";
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                return "Rewind media key.";
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                return "Fast Forward media key.";
            case KeyEvent.KEYCODE_MUTE:
                // This one and KEYCODE_VOLUME_MUTE are a matched pair that tell microphone mute
                // from speaker mute, so their texts should stay consistent.
                return "Mute key. Mutes the microphone, unlike KEYCODE_VOLUME_MUTE.";
            case KeyEvent.KEYCODE_PAGE_UP:
                return "Page Up key.";
            case KeyEvent.KEYCODE_PAGE_DOWN:
                return "Page Down key.";
            case KeyEvent.KEYCODE_PICTSYMBOLS:
                return "Picture Symbols modifier key. Used to switch symbol sets (Emoji, Kao-moji).";
            case KeyEvent.KEYCODE_SWITCH_CHARSET:
                return "Switch Charset modifier key. Used to switch character sets (Kanji, Katakana).";
            case KeyEvent.KEYCODE_BUTTON_A:
                return "A Button key. On a game controller, the A button should be either the " +
                        "button labeled A or the first button on the bottom row of controller buttons.";
            case KeyEvent.KEYCODE_BUTTON_B:
                return "B Button key. On a game controller, the B button should be either the " +
                        "button labeled B or the second button on the bottom row of controller buttons.";
            case KeyEvent.KEYCODE_BUTTON_C:
                return "C Button key. On a game controller, the C button should be either the " +
                        "button labeled C or the third button on the bottom row of controller buttons.";
            case KeyEvent.KEYCODE_BUTTON_X:
                return "X Button key. On a game controller, the X button should be either the " +
                        "button labeled X or the first button on the upper row of controller buttons.";
            case KeyEvent.KEYCODE_BUTTON_Y:
                return "Y Button key. On a game controller, the Y button should be either the " +
                        "button labeled Y or the second button on the upper row of controller buttons.";
            case KeyEvent.KEYCODE_BUTTON_Z:
                return "Z Button key. On a game controller, the Z button should be either the " +
                        "button labeled Z or the third button on the upper row of controller buttons.";
            case KeyEvent.KEYCODE_BUTTON_L1:
                return "L1 Button key. On a game controller, the L1 button should be either the button " +
                        "labeled L1 (or L) or the top left trigger button.";
            case KeyEvent.KEYCODE_BUTTON_R1:
                return "R1 Button key. On a game controller, the R1 button should be either the " +
                        "button labeled R1 (or R) or the top right trigger button.";
            case KeyEvent.KEYCODE_BUTTON_L2:
                return "L2 Button key. On a game controller, the L2 button should be either the " +
                        "button labeled L2 or the bottom left trigger button.";
            case KeyEvent.KEYCODE_BUTTON_R2:
                return "R2 Button key. On a game controller, the R2 button should be either the " +
                        "button labeled R2 or the bottom right trigger button.";
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return "Left Thumb Button key. On a game controller, the left thumb button " +
                        "indicates that the left (or only) joystick is pressed.";
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return "Right Thumb Button key. On a game controller, the right thumb button " +
                        "indicates that the right joystick is pressed.";
            case KeyEvent.KEYCODE_BUTTON_START:
                return "Start Button key. On a game controller, the button labeled Start.";
            case KeyEvent.KEYCODE_BUTTON_SELECT:
                return "Select Button key. On a game controller, the button labeled Select.";
            case KeyEvent.KEYCODE_BUTTON_MODE:
                return "Mode Button key. On a game controller, the button labeled Mode.";
            case KeyEvent.KEYCODE_ESCAPE:
                return "Escape key.";
            case KeyEvent.KEYCODE_FORWARD_DEL:
                return "Forward Delete key. Deletes characters ahead of the insertion point, " +
                        "unlike KEYCODE_DEL.";
            case KeyEvent.KEYCODE_CTRL_LEFT:
                return "Left Control modifier key.";
            case KeyEvent.KEYCODE_CTRL_RIGHT:
                return "Right Control modifier key.";
            case KeyEvent.KEYCODE_CAPS_LOCK:
                return "Caps Lock key.";
            case KeyEvent.KEYCODE_SCROLL_LOCK:
                return "Scroll Lock key.";
            case KeyEvent.KEYCODE_META_LEFT:
                return "Left Meta modifier key.";
            case KeyEvent.KEYCODE_META_RIGHT:
                return "Right Meta modifier key.";
            case KeyEvent.KEYCODE_FUNCTION:
                return "Function modifier key.";
            case KeyEvent.KEYCODE_SYSRQ:
                return "System Request / Print Screen key.";
            case KeyEvent.KEYCODE_BREAK:
                return "Break / Pause key.";
            case KeyEvent.KEYCODE_MOVE_HOME:
                return "Home Movement key. Used for scrolling or moving the cursor around to the " +
                        "start of a line or to the top of a list.";
            case KeyEvent.KEYCODE_MOVE_END:
                return "End Movement key. Used for scrolling or moving the cursor around to the " +
                        "end of a line or to the bottom of a list.";
            case KeyEvent.KEYCODE_INSERT:
                return "Insert key. Toggles insert / overwrite edit mode.";
            case KeyEvent.KEYCODE_FORWARD:
                return "Forward key. Navigates forward in the history stack. Complement of KEYCODE_BACK.";
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                return "Play media key.";
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                return "Pause media key.";
            case KeyEvent.KEYCODE_MEDIA_CLOSE:
                return "Close media key. May be used to close a CD tray, for example.";
            case KeyEvent.KEYCODE_MEDIA_EJECT:
                return "Eject media key. May be used to eject a CD tray, for example.";
            case KeyEvent.KEYCODE_MEDIA_RECORD:
                return "Record media key.";
            case KeyEvent.KEYCODE_F1:
                return "F1 key.";
            case KeyEvent.KEYCODE_F2:
                return "F2 key.";
            case KeyEvent.KEYCODE_F3:
                return "F3 key.";
            case KeyEvent.KEYCODE_F4:
                return "F4 key.";
            case KeyEvent.KEYCODE_F5:
                return "F5 key.";
            case KeyEvent.KEYCODE_F6:
                return "F6 key.";
            case KeyEvent.KEYCODE_F7:
                return "F7 key.";
            case KeyEvent.KEYCODE_F8:
                return "F8 key.";
            case KeyEvent.KEYCODE_F9:
                return "F9 key.";
            case KeyEvent.KEYCODE_F10:
                return "F10 key.";
            case KeyEvent.KEYCODE_F11:
                return "F11 key.";
            case KeyEvent.KEYCODE_F12:
                return "F12 key.";
            case KeyEvent.KEYCODE_NUM_LOCK:
                return "Num Lock key. This is the Num Lock key; it is different from KEYCODE_NUM. " +
                        "This key alters the behavior of other keys on the numeric keypad.";
            case KeyEvent.KEYCODE_NUMPAD_0:
                return "Numeric keypad '0' key.";
            case KeyEvent.KEYCODE_NUMPAD_1:
                return "Numeric keypad '1' key.";
            case KeyEvent.KEYCODE_NUMPAD_2:
                return "Numeric keypad '2' key.";
            case KeyEvent.KEYCODE_NUMPAD_3:
                return "Numeric keypad '3' key.";
            case KeyEvent.KEYCODE_NUMPAD_4:
                return "Numeric keypad '4' key.";
            case KeyEvent.KEYCODE_NUMPAD_5:
                return "Numeric keypad '5' key.";
            case KeyEvent.KEYCODE_NUMPAD_6:
                return "Numeric keypad '6' key.";
            case KeyEvent.KEYCODE_NUMPAD_7:
                return "Numeric keypad '7' key.";
            case KeyEvent.KEYCODE_NUMPAD_8:
                return "Numeric keypad '8' key.";
            case KeyEvent.KEYCODE_NUMPAD_9:
                return "Numeric keypad '9' key.";
            case KeyEvent.KEYCODE_NUMPAD_DIVIDE:
                return "Numeric keypad '/' key (for division).";
            case KeyEvent.KEYCODE_NUMPAD_MULTIPLY:
                return "Numeric keypad '*' key (for multiplication).";
            case KeyEvent.KEYCODE_NUMPAD_SUBTRACT:
                return "Numeric keypad '-' key (for subtraction).";
            case KeyEvent.KEYCODE_NUMPAD_ADD:
                return "Numeric keypad '+' key (for addition).";
            case KeyEvent.KEYCODE_NUMPAD_DOT:
                return "Numeric keypad '.' key (for decimals or digit grouping).";
            case KeyEvent.KEYCODE_NUMPAD_COMMA:
                return "Numeric keypad ',' key (for decimals or digit grouping).";
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return "Numeric keypad Enter key.";
            case KeyEvent.KEYCODE_NUMPAD_EQUALS:
                return "Numeric keypad '=' key.";
            case KeyEvent.KEYCODE_NUMPAD_LEFT_PAREN:
                return "Numeric keypad '(' key.";
            case KeyEvent.KEYCODE_NUMPAD_RIGHT_PAREN:
                return "Numeric keypad ')' key.";
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                return "Volume Mute key. Mutes the speaker, unlike KEYCODE_MUTE. This key should " +
                        "normally be implemented as a toggle such that the first press mutes the " +
                        "speaker and the second press restores the original volume.";
            case KeyEvent.KEYCODE_INFO:
                return "Info key. Common on TV remotes to show additional information related to " +
                        "what is currently being viewed.";
            case KeyEvent.KEYCODE_CHANNEL_UP:
                return "Channel up key. On TV remotes, increments the television channel.";
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                return "Channel down key. On TV remotes, decrements the television channel.";
            case KeyEvent.KEYCODE_ZOOM_IN:
                return "Zoom in key.";
            case KeyEvent.KEYCODE_ZOOM_OUT:
                return "Zoom out key.";
            case KeyEvent.KEYCODE_TV:
                return "TV key. On TV remotes, switches to viewing live TV.";
            case KeyEvent.KEYCODE_WINDOW:
                return "Window key. On TV remotes, toggles picture-in-picture mode or other " +
                        "windowing functions.";
            case KeyEvent.KEYCODE_GUIDE:
                return "Guide key. On TV remotes, shows a programming guide.";
            case KeyEvent.KEYCODE_DVR:
                return "DVR key. On some TV remotes, switches to a DVR mode for recorded shows.";
            case KeyEvent.KEYCODE_BOOKMARK:
                return "Bookmark key. On some TV remotes, bookmarks content or web pages.";
            case KeyEvent.KEYCODE_CAPTIONS:
                return "Toggle captions key. Switches the mode for closed-captioning text, for " +
                        "example during television shows.";
            case KeyEvent.KEYCODE_SETTINGS:
                return "Settings key. Starts the system settings activity.";
            case KeyEvent.KEYCODE_TV_POWER:
                return "TV power key. On TV remotes, toggles the power on a television screen.";
            case KeyEvent.KEYCODE_TV_INPUT:
                return "TV input key. On TV remotes, switches the input on a television screen.";
            case KeyEvent.KEYCODE_STB_POWER:
                return "Set-top-box power key. On TV remotes, toggles the power on an external Set-" +
                        "top-box.";
            case KeyEvent.KEYCODE_STB_INPUT:
                return "Set-top-box input key. On TV remotes, switches the input mode on an " +
                        "external Set-top-box.";
            case KeyEvent.KEYCODE_AVR_POWER:
                return "A/V Receiver power key. On TV remotes, toggles the power on an external " +
                        "A/V Receiver.";
            case KeyEvent.KEYCODE_AVR_INPUT:
                return "A/V Receiver input key. On TV remotes, switches the input mode on an " +
                        "external A/V Receiver.";
            case KeyEvent.KEYCODE_PROG_RED:
                return "Red \"programmable\" key. On TV remotes, acts as a contextual/programmable key.";
            case KeyEvent.KEYCODE_PROG_GREEN:
                return "Green \"programmable\" key. On TV remotes, actsas a contextual/programmable key.";
            case KeyEvent.KEYCODE_PROG_YELLOW:
                return "Yellow \"programmable\" key. On TV remotes, acts as a contextual/programmable key.";
            case KeyEvent.KEYCODE_PROG_BLUE:
                return "Blue \"programmable\" key. On TV remotes, acts as a contextual/programmable key.";
            case KeyEvent.KEYCODE_APP_SWITCH:
                return "App switch key. Should bring up the application switcher dialog.";
            // Generic buttons 1 through 16 have their own cases; any other gamepad code that has
            // no case falls to the empty-string result.
            case KeyEvent.KEYCODE_BUTTON_1:
                return "Generic Game Pad Button #1.";
            case KeyEvent.KEYCODE_BUTTON_2:
                return "Generic Game Pad Button #2.";
            case KeyEvent.KEYCODE_BUTTON_3:
                return "Generic Game Pad Button #3.";
            case KeyEvent.KEYCODE_BUTTON_4:
                return "Generic Game Pad Button #4.";
            case KeyEvent.KEYCODE_BUTTON_5:
                return "Generic Game Pad Button #5.";
            case KeyEvent.KEYCODE_BUTTON_6:
                return "Generic Game Pad Button #6.";
            case KeyEvent.KEYCODE_BUTTON_7:
                return "Generic Game Pad Button #7.";
            case KeyEvent.KEYCODE_BUTTON_8:
                return "Generic Game Pad Button #8.";
            case KeyEvent.KEYCODE_BUTTON_9:
                return "Generic Game Pad Button #9.";
            case KeyEvent.KEYCODE_BUTTON_10:
                return "Generic Game Pad Button #10.";
            case KeyEvent.KEYCODE_BUTTON_11:
                return "Generic Game Pad Button #11.";
            case KeyEvent.KEYCODE_BUTTON_12:
                return "Generic Game Pad Button #12.";
            case KeyEvent.KEYCODE_BUTTON_13:
                return "Generic Game Pad Button #13.";
            case KeyEvent.KEYCODE_BUTTON_14:
                return "Generic Game Pad Button #14.";
            case KeyEvent.KEYCODE_BUTTON_15:
                return "Generic Game Pad Button #15.";
            case KeyEvent.KEYCODE_BUTTON_16:
                return "Generic Game Pad Button #16.";
            case KeyEvent.KEYCODE_LANGUAGE_SWITCH:
                return "Language Switch key. Toggles the current input language such as switching " +
                        "between English and Japanese on a QWERTY keyboard. On some devices, the " +
                        "same function may be performed by pressing Shift+Spacebar.";
            case KeyEvent.KEYCODE_MANNER_MODE:
                return "Manner Mode key. Toggles silent or vibrate mode on and off to make the " +
                        "device behave more politely in certain settings such as on a crowded " +
                        "train. On some devices, the key may only operate when long-pressed.";
            case KeyEvent.KEYCODE_3D_MODE:
                return "3D Mode key. Toggles the display between 2D and 3D mode.";
            case KeyEvent.KEYCODE_CONTACTS:
                return "Contacts special function key. Used to launch an address book application.";
            case KeyEvent.KEYCODE_CALENDAR:
                return "Calendar special function key. Used to launch a calendar application.";
            case KeyEvent.KEYCODE_MUSIC:
                return "Music special function key. Used to launch a music player application.";
            case KeyEvent.KEYCODE_CALCULATOR:
                return "Calculator special function key. Used to launch a calculator application.";
            case KeyEvent.KEYCODE_ZENKAKU_HANKAKU:
                return "Japanese full-width / half-width key.";
            case KeyEvent.KEYCODE_EISU:
                return "Japanese alphanumeric key.";
            case KeyEvent.KEYCODE_MUHENKAN:
                return "Japanese non-conversion key.";
            case KeyEvent.KEYCODE_HENKAN:
                return "Japanese conversion key.";
            case KeyEvent.KEYCODE_KATAKANA_HIRAGANA:
                return "Japanese katakana / hiragana key.";
            case KeyEvent.KEYCODE_YEN:
                return "Japanese Yen key.";
            case KeyEvent.KEYCODE_RO:
                return "Japanese Ro key.";
            case KeyEvent.KEYCODE_KANA:
                return "Japanese kana key.";
            case KeyEvent.KEYCODE_ASSIST:
                return "Assist key. Launches the global assist activity. Not delivered to applications.";
            case KeyEvent.KEYCODE_BRIGHTNESS_DOWN:
                return "Brightness Down key. Adjusts the screen brightness down.";
            case KeyEvent.KEYCODE_BRIGHTNESS_UP:
                return "Brightness Up key. Adjusts the screen brightness up.";
            case KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK:
                return "Audio Track key. Switches the audio tracks.";
            case KeyEvent.KEYCODE_SLEEP:
                return "Sleep key. Puts the device to sleep. Behaves somewhat like KEYCODE_POWER " +
                        "but it has no effect if the device is already asleep.";
            case KeyEvent.KEYCODE_WAKEUP:
                return "Wakeup key. Wakes up the device. Behaves somewhat like KEYCODE_POWER but " +
                        "it has no effect if the device is already awake.";
            case KeyEvent.KEYCODE_PAIRING:
                return "Pairing key. Initiates peripheral pairing mode. Useful for pairing remote " +
                        "control devices or game controllers, especially if no other input mode " +
                        "is available.";
            case KeyEvent.KEYCODE_MEDIA_TOP_MENU:
                return "Media Top Menu key. Goes to the top of media menu.";
            case KeyEvent.KEYCODE_11:
                return "'11' key.";
            case KeyEvent.KEYCODE_12:
                return "'12' key.";
            case KeyEvent.KEYCODE_LAST_CHANNEL:
                return "Last Channel key. Goes to the last viewed channel.";
            case KeyEvent.KEYCODE_TV_DATA_SERVICE:
                return "TV data service key. Displays data services like weather, sports.";
            case KeyEvent.KEYCODE_VOICE_ASSIST:
                return "Voice Assist key. Launches the global voice assist activity. Not delivered " +
                        "to applications.";
            case KeyEvent.KEYCODE_TV_RADIO_SERVICE:
                return "Radio key. Toggles TV service / Radio service.";
            case KeyEvent.KEYCODE_TV_TELETEXT:
                return "Teletext key. Displays Teletext service.";
            case KeyEvent.KEYCODE_TV_NUMBER_ENTRY:
                // The hexadecimal values in this and the other CEC-related texts are display text
                // only; no code here reads or checks them.
                return "Number entry key. Initiates to enter multi-digit channel nubmber when " +
                        "each digit key is assigned for selecting separate channel. Corresponds " +
                        "to Number Entry Mode (0x1D) of CEC User Control Code.";
            case KeyEvent.KEYCODE_TV_TERRESTRIAL_ANALOG:
                return "Analog Terrestrial key. Switches to analog terrestrial broadcast service.";
            case KeyEvent.KEYCODE_TV_TERRESTRIAL_DIGITAL:
                return "Digital Terrestrial key. Switches to digital terrestrial broadcast service.";
            case KeyEvent.KEYCODE_TV_SATELLITE:
                return "Satellite key. Switches to digital satellite broadcast service.";
            case KeyEvent.KEYCODE_TV_SATELLITE_BS:
                return "BS key. Switches to BS digital satellite broadcasting service available in Japan.";
            case KeyEvent.KEYCODE_TV_SATELLITE_CS:
                return "CS key. Switches to CS digital satellite broadcasting service available in Japan.";
            case KeyEvent.KEYCODE_TV_SATELLITE_SERVICE:
                return "BS/CS key. Toggles between BS and CS digital satellite services.";
            case KeyEvent.KEYCODE_TV_NETWORK:
                return "Toggle Network key. Toggles selecting broacast services.";
            case KeyEvent.KEYCODE_TV_ANTENNA_CABLE:
                return "Antenna/Cable key. Toggles broadcast input source between antenna and cable.";
            case KeyEvent.KEYCODE_TV_INPUT_HDMI_1:
                return "HDMI #1 key. Switches to HDMI input #1.";
            case KeyEvent.KEYCODE_TV_INPUT_HDMI_2:
                return "HDMI #2 key. Switches to HDMI input #2.";
            case KeyEvent.KEYCODE_TV_INPUT_HDMI_3:
                return "HDMI #3 key. Switches to HDMI input #3.";
            case KeyEvent.KEYCODE_TV_INPUT_HDMI_4:
                return "HDMI #4 key. Switches to HDMI input #4.";
            case KeyEvent.KEYCODE_TV_INPUT_COMPOSITE_1:
                return "Composite #1 key. Switches to composite video input #1.";
            case KeyEvent.KEYCODE_TV_INPUT_COMPOSITE_2:
                return "Composite #2 key. Switches to composite video input #2.";
            case KeyEvent.KEYCODE_TV_INPUT_COMPONENT_1:
                return "Component #1 key. Switches to component video input #1.";
            case KeyEvent.KEYCODE_TV_INPUT_COMPONENT_2:
                return "Component #2 key. Switches to component video input #2.";
            case KeyEvent.KEYCODE_TV_INPUT_VGA_1:
                return "VGA #1 key. Switches to VGA (analog RGB) input #1.";
            case KeyEvent.KEYCODE_TV_AUDIO_DESCRIPTION:
                return "Audio description key. Toggles audio description off / on.";
            case KeyEvent.KEYCODE_TV_AUDIO_DESCRIPTION_MIX_UP:
                return "Audio description mixing volume up key. Louden audio description volume " +
                        "as compared with normal audio volume.";
            case KeyEvent.KEYCODE_TV_AUDIO_DESCRIPTION_MIX_DOWN:
                return "Audio description mixing volume down key. Lessen audio description volume " +
                        "as compared with normal audio volume.";
            case KeyEvent.KEYCODE_TV_ZOOM_MODE:
                return "Zoom mode key. Changes Zoom mode (Normal, Full, Zoom, Wide-zoom, etc.)";
            case KeyEvent.KEYCODE_TV_CONTENTS_MENU:
                return "Contents menu key. Goes to the title list. Corresponds to Contents Menu " +
                        "(0x0B) of CEC User Control Code";
            case KeyEvent.KEYCODE_TV_MEDIA_CONTEXT_MENU:
                return "Media context menu key. Goes to the context menu of media contents. " +
                        "Corresponds to Media Context-sensitive Menu (0x11) of CEC User Control Code.";
            case KeyEvent.KEYCODE_TV_TIMER_PROGRAMMING:
                return "Timer programming key. Goes to the timer recording menu. Corresponds to " +
                        "Timer Programming (0x54) of CEC User Control Code.";
            case KeyEvent.KEYCODE_HELP:
                return "Help key.";
            case KeyEvent.KEYCODE_NAVIGATE_PREVIOUS:
                return "Navigate to previous key. Goes backward by one item in an ordered collection " +
                        "of items.";
            case KeyEvent.KEYCODE_NAVIGATE_NEXT:
                return "Navigate to next key. Advances to the next item in an ordered collection " +
                        "of items.";
            case KeyEvent.KEYCODE_NAVIGATE_IN:
                return "Navigate in key. Activates the item that currently has focus or expands " +
                        "to the next level of a navigation hierarchy.";
            case KeyEvent.KEYCODE_NAVIGATE_OUT:
                return "Navigate out key. Backs out one level of a navigation hierarchy or " +
                        "collapses the item that currently has focus.";
            case KeyEvent.KEYCODE_STEM_PRIMARY:
                return "Primary stem key for Wear Main power/reset button on watch.";
            case KeyEvent.KEYCODE_STEM_1:
                return "Generic stem key 1 for Wear";
            case KeyEvent.KEYCODE_STEM_2:
                return "Generic stem key 2 for Wear";
            case KeyEvent.KEYCODE_STEM_3:
                return "Generic stem key 3 for Wear";
            case KeyEvent.KEYCODE_DPAD_UP_LEFT:
                return "Directional Pad Up-Left";
            case KeyEvent.KEYCODE_DPAD_DOWN_LEFT:
                return "Directional Pad Down-Left";
            case KeyEvent.KEYCODE_DPAD_UP_RIGHT:
                return "Directional Pad Up-Right";
            case KeyEvent.KEYCODE_DPAD_DOWN_RIGHT:
                return "Directional Pad Down-Right";
            case KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD:
                return "Skip forward media key.";
            case KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD:
                return "Skip backward media key.";
            case KeyEvent.KEYCODE_MEDIA_STEP_FORWARD:
                return "Step forward media key. Steps media forward, one frame at a time.";
            case KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD:
                return "Step backward media key. Steps media backward, one frame at a time.";
            case KeyEvent.KEYCODE_SOFT_SLEEP:
                return "put device to sleep unless a wakelock is held.";
            case KeyEvent.KEYCODE_CUT:
                return "Cut key.";
            case KeyEvent.KEYCODE_COPY:
                return "Copy key.";
            case KeyEvent.KEYCODE_PASTE:
                return "Paste key.";
            case KeyEvent.KEYCODE_SYSTEM_NAVIGATION_UP:
                return "Consumed by the system for navigation up";
            case KeyEvent.KEYCODE_SYSTEM_NAVIGATION_DOWN:
                return "Consumed by the system for navigation down";
            case KeyEvent.KEYCODE_SYSTEM_NAVIGATION_LEFT:
                return "Consumed by the system for navigation left";
            case KeyEvent.KEYCODE_SYSTEM_NAVIGATION_RIGHT:
                return "Consumed by the system for navigation right";
                
        }
        // This is reached for every code no case matched, including negative values and the
        // 10000-plus mouse codes, so callers get an empty string rather than null.
        return "";
    }

    // Mouse clicks are stored above 10000, long clicks above 11000, followed by all KeyEvent codes
    public static ArrayList<Integer> getKeyCodes() {
        // Checking for an empty list makes the build run only once, and every later call returns
        // the same filled instance. Callers get the shared list itself, so anything they add or
        // remove stays in the list for later calls, including getKeyInfoList.
        if (keyCodes.size() == 0) {
            // The wheel button (2) and right button (3) come first, each followed by its
            // long-click code, and they use the same numbers that encodeKeyCode produces for
            // buttons 2, 1002, 3 and 1003.
            keyCodes.add(10002);
            keyCodes.add(11002);
            keyCodes.add(10003);
            keyCodes.add(11003);
            // Covers buttons 4 through 10 inclusive. For example, i=4 adds 10004 and 11004, and
            // i=10 adds 10010 and 11010. Together with the four entries above, that gives 18 mouse
            // codes, two for each of buttons 2 to 10.
            for (int i=4; i<=10; i++) {
                keyCodes.add(i + 10000);
                keyCodes.add(i + 11000);
            }
            // The platform codes are added after the mouse codes, so in every list built from this
            // one the mouse entries come first and the KeyEvent codes follow.
            loadKeyCodeFields();
        }
        return keyCodes;
    }

    /**
     * Turns a mouse button number into a stored code by adding 10000. Long clicks arrive already
     * offset by 1000, so 1005 becomes 11005 and lands in the long-click range that getKeyName and
     * decodeKeyCode expect.
     */
    public static int encodeKeyCode(int button) {
        // The explicit branches give the same values as the general rule in the final branch. For
        // example, 2 + 10000 = 10002 and 1003 + 10000 = 11003.
        if (button == 2) {
            return 10002;
        } else if (button == 1002) {
            return 11002;
        } else if (button == 1003) {
            return 11003;
        } else if (button == 3) {
            return 10003;
        } else {
            // For example, button 7 gives 10007 and button 1007 gives 11007. A button of 0 or
            // below gives 10000 or less, which isMouseCode reports as not a mouse code and
            // decodeKeyCode turns into -1.
            return button + 10000;
        }
    }

    /**
     * Turns a stored code back into a mouse button number, the reverse of encodeKeyCode: a long
     * click keeps its offset of 1000, so 11005 gives 1005. Returns -1 for any code at or below
     * 10000, which covers every plain KeyEvent code, so a negative result marks a code that is not
     * a mouse click.
     */
    public static int decodeKeyCode(int code) {
        // These explicit cases give the same results as the general branches below. They decode
        // 11002 and 11003 to 1002 and 1003, keeping the long-click offset.
        if (code == 10002) {
            // Together with the three branches below it, these results are exactly the button
            // numbers that encodeKeyCode maps to these codes, so encoding and then decoding gives
            // the button back.
            return 2;
        } else if (code == 11002) {
            return 1002;
        } else if (code == 10003) {
            return 3;
        } else if (code == 11003) {
            return 1003;
        } else if (code > 11000) { // long clicks keep their offset of 1000
            return code - 10000;
        } else if (code > 10000) {
            return code - 10000;
        }
        return -1;
    }

    /**
     * Uses the same threshold as decodeKeyCode, so a code is a mouse code exactly when
     * decodeKeyCode returns something other than -1. Android KeyEvent codes are far below 10000,
     * so the two ranges do not meet.
     */
    public static boolean isMouseCode(int code) {
        return code > 10000;
    }

    /**
     * Builds a display name. The four wheel and right-button codes have fixed names, other mouse
     * codes get a name built from their button number, and everything else goes through
     * KeyEvent.keyCodeToString. The ordering matters because 11002 and 11003 are also above 11000
     * and 10002 and 10003 are also above 10000, so the fixed names must be checked before the
     * range tests.
     */
    public static String getKeyName(int code) {
        // Only the fixed-name branches and the KeyEvent branch assign this; the two mouse-range
        // branches return on their own.
        String name;
        if (code == 10002) {
            // Like the other three fixed names, this goes through the underscore replacement at
            // the end, so the caller sees "MOUSE WHEEL CLICK".
            name = "MOUSE_WHEEL_CLICK";
        } else if (code == 11002) {
            name = "MOUSE_WHEEL_LONG_CLICK";
        } else if (code == 10003) {
            name = "MOUSE_RIGHT_CLICK";
        } else if (code == 11003) {
            name = "MOUSE_RIGHT_LONG_CLICK";
        } else if (code > 11000) { // long clicks
            // Subtracting 11000 gives the button number. These branches return before the
            // replacement at the end, so their underscores stay: 11005 gives
            // MOUSE_BUTTON_5_LONG_CLICK.
            return "MOUSE_BUTTON_" + (code - 11000) + "_LONG_CLICK";
        } else if (code > 10000) {
            // For example, 10007 gives MOUSE_BUTTON_7_CLICK. The code 11000 also lands here, as
            // button 1000.
            return "MOUSE_BUTTON_" + (code - 10000) + "_CLICK";
        } else {
            // keyCodeToString gives the constant's name, for example KEYCODE_A for the A key, and
            // that becomes "KEYCODE A" after the replacement below.
            name = KeyEvent.keyCodeToString(code);
        }
        // Replaces every underscore with a space, but only for names that reach this line, which
        // are the four fixed mouse names and the KeyEvent names.
        return name.replace("_", " ");
    }

    /**
     * Produces one map per code, with the keys "code", "name" and "description", in the order
     * getKeyCodes returns them, so the mouse entries come first. Calling it builds the shared code
     * cache if that has not happened yet, and each call creates a new outer list and new maps.
     */
    public static ArrayList<Map<String, String>> getKeyInfoList() {
        ArrayList<Map<String, String>> list = new ArrayList<>();
        // Goes through getKeyCodes rather than the field, so that the lazy build runs before the
        // loop reads anything.
        for (Integer keyCode: getKeyCodes()) {
            Map<String, String> map = new HashMap<>();
            // The code is stored as decimal text, for example "10002", so a reader has to parse it
            // back to an int.
            map.put("code", keyCode.toString());
            map.put("name", getKeyName(keyCode));
            // For mouse codes and any KeyEvent code that has no case, this stores an empty string,
            // not null.
            map.put("description", getKeyDescription(keyCode));
            list.add(map);
        }
        return list;
    }
}
