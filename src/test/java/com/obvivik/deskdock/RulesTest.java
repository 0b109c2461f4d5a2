/*
 * Checks the input rules in isolation, with no service or desktop involved. Covered are mouse key
 * code encoding and naming, bindings read from the stored event map, matcher conditions on meta
 * state and press direction, the key remapper, and the byte layout and parsing of transport
 * frames. Robolectric supplies the Context for preferences. KeyBindings is used through static
 * calls, so dispatch acts on whatever load last read.
 */
package com.obvivik.deskdock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;

import com.obvivik.deskdock.bindings.KeyBindings;
import com.obvivik.deskdock.bindings.KeyMatcher;
import com.obvivik.deskdock.bindings.KeyRemapper;
import com.obvivik.deskdock.bindings.ScrollMatcher;
import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.KeyPacket;
import com.obvivik.deskdock.input.MouseButtonPacket;
import com.obvivik.deskdock.input.Packet;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.preferences.KeyCodes;
import com.obvivik.deskdock.transport.NestedPacket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
/** The rules that the control jobs rest on: key codes, matchers, meta state and frame parsing. */
public class RulesTest {

    private static KeyPacket key(int code, char c, boolean pressed) {
        return new KeyPacket(code, c, pressed);
    }

    @Test
    public void keyCodesDecodeWhatEncodeGivesAndLongClicksBindTheirOwnButton() {
        // Buttons and their long-click forms (1000 + n) must survive an encode and decode round
        // trip. The names asserted below show the encoded range: 10003 names the right click and
        // 11003 its long click.
        for (int button : new int[] {2, 3, 5, 10}) {
            assertEquals(button, KeyCodes.decodeKeyCode(KeyCodes.encodeKeyCode(button)));
            assertEquals(1000 + button, KeyCodes.decodeKeyCode(KeyCodes.encodeKeyCode(1000 + button)));
            assertTrue(KeyCodes.isMouseCode(KeyCodes.encodeKeyCode(button)));
        }
        // A code outside that range is not a mouse code, and a plain Android key code such as
        // ENTER decodes to -1.
        assertFalse(KeyCodes.isMouseCode(10000));
        assertEquals(-1, KeyCodes.decodeKeyCode(KeyEvent.KEYCODE_ENTER));
        assertEquals("MOUSE RIGHT CLICK", KeyCodes.getKeyName(10003));
        assertEquals("MOUSE RIGHT LONG CLICK", KeyCodes.getKeyName(11003));

        Context context = RuntimeEnvironment.getApplication();
        // The event map binds 11005, the encoded long click of button 5, to key 4, which is
        // KEYCODE_BACK. Each entry ends with ';'.
        new AppPreferences(context).setString(R.string.pref_key_eventmap, "11005,4;");
        KeyBindings.load(context);
        // Button 1005, the long-click form of 5, dispatches as BACK with the same direction on
        // press and release. The plain press of 5 has no binding, so dispatch returns null.
        List<Packet> down = KeyBindings.dispatch(new MouseButtonPacket(1005, true, 0, 0), new MetaState());
        List<Packet> up = KeyBindings.dispatch(new MouseButtonPacket(1005, false, 0, 0), new MetaState());
        assertEquals(KeyEvent.KEYCODE_BACK, ((KeyPacket) down.get(0)).getKeyCode());
        assertTrue(((KeyPacket) down.get(0)).isPressed());
        assertFalse(((KeyPacket) up.get(0)).isPressed());
        assertNull(KeyBindings.dispatch(new MouseButtonPacket(5, true, 0, 0), new MetaState()));
    }

    @Test
    public void keyMatcherNeedsTheExactMetaStateAndDirection() {
        // Matches H only when the meta state equals the modifier mask. The third argument 0 limits
        // matches to releases, as the checks below show.
        KeyMatcher ctrlShiftH = new KeyMatcher(KeyEvent.KEYCODE_H, (char) 0, 0, KeyBindings.getModifierMask());
        MetaState meta = new MetaState();
        meta.setModifier(KeyEvent.KEYCODE_CTRL_LEFT, true);
        // Ctrl alone fails because every modifier in the mask is required.
        assertFalse(ctrlShiftH.matches(key(KeyEvent.KEYCODE_H, 'h', false), meta));
        meta.setModifier(KeyEvent.KEYCODE_SHIFT_LEFT, true);
        assertTrue(ctrlShiftH.matches(key(KeyEvent.KEYCODE_H, 'H', false), meta));
        assertFalse(ctrlShiftH.matches(key(KeyEvent.KEYCODE_H, 'H', true), meta));
        // An extra modifier also fails, so the rule is equality, not containment.
        meta.setModifier(KeyEvent.KEYCODE_ALT_LEFT, true);
        assertFalse(ctrlShiftH.matches(key(KeyEvent.KEYCODE_H, 'H', false), meta));
        meta.setModifier(KeyEvent.KEYCODE_ALT_LEFT, false);
        // A non-modifier key code leaves the meta state unchanged, so ctrl and shift alone still
        // equal the mask.
        meta.setModifier(KeyEvent.KEYCODE_H, true);
        assertEquals(KeyBindings.getModifierMask(), meta.getMetaState());

        // Button 3 with direction 1 matches only a press of that button. A release, another
        // button, or a key packet with the same number does not match.
        ScrollMatcher rightDown = new ScrollMatcher(3, 1);
        assertTrue(rightDown.matches(new MouseButtonPacket(3, true, 0, 0), meta));
        assertFalse(rightDown.matches(new MouseButtonPacket(3, false, 0, 0), meta));
        assertFalse(rightDown.matches(new MouseButtonPacket(2, true, 0, 0), meta));
        assertFalse(rightDown.matches(key(3, (char) 0, true), meta));

        // The remapper replaces only the key code. The character and the direction carry over.
        KeyPacket ctrl = (KeyPacket) new KeyRemapper(KeyEvent.KEYCODE_CTRL_LEFT).map(key(KeyEvent.KEYCODE_META_LEFT, 'x', false));
        assertEquals(KeyEvent.KEYCODE_CTRL_LEFT, ctrl.getKeyCode());
        assertEquals('x', ctrl.getCharacter());
        assertFalse(ctrl.isPressed());
    }

    @Test
    public void unknownOrTruncatedFramesParseToNull() {
        // Empty input, an unknown first byte, an unknown inner type and a key frame cut short all
        // give null instead of throwing.
        assertNull(com.obvivik.deskdock.transport.Packet.parse(new byte[0]));
        assertNull(com.obvivik.deskdock.transport.Packet.parse(new byte[] {9}));
        assertNull(com.obvivik.deskdock.transport.Packet.parse(new byte[] {2, 9, 0}));
        assertNull(com.obvivik.deskdock.transport.Packet.parse(new byte[] {2, 2, 0, 0}));
        byte[] key = new NestedPacket(key(0x41, 'a', true)).toBytes();
        // Layout of a nested key frame: outer type 2, inner type 2, key code 0x41 as a big-endian
        // int (0, 0, 0, 65), the character as two bytes (0, 97), and 1 for pressed.
        assertEquals("[2, 2, 0, 0, 0, 65, 0, 97, 1]", java.util.Arrays.toString(key));
        assertEquals('a', ((KeyPacket) ((NestedPacket) com.obvivik.deskdock.transport.Packet.parse(key)).getInner()).getCharacter());
    }
}
