/*
 * Holds one process-wide table from matchers to ordered mapper arrays and uses it to rewrite
 * incoming packets. The static initializer and load fill it; load first re-adds the built-in
 * bindings, which exist only while debug state is active, then adds one binding per entry of the
 * stored event map. dispatch finds an accepting matcher and runs its mappers in order to build the
 * output packets. migrate and resetDefaults rewrite only the stored event map string, and the
 * table reflects that after the next load.
 */
package com.obvivik.deskdock.bindings;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.helpers.DebugState;
import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.Packet;
import com.obvivik.deskdock.manager.CommunicationManager;
import com.obvivik.deskdock.preferences.AppPreferences;
import com.obvivik.deskdock.preferences.KeyCodes;
import com.obvivik.deskdock.transport.ValuePacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class KeyBindings {

    /**
     * None of the matcher classes override equals or hashCode, so every new matcher is its own
     * key; HashMap iteration order is unspecified, so when two matchers accept the same packet,
     * which one dispatch applies is not defined.
     */
    private static Map<EventMatcher, EventMapper[]> bindings = new HashMap<>();

    /**
     * Replaces the mappers only when the very same matcher object is bound again; a freshly built
     * matcher with identical settings adds a second entry.
     */
    public static void bind(EventMatcher matcher, EventMapper[] mappers) {
        KeyBindings.bindings.put(matcher, mappers);
    }

    /**
     * Flags for left Ctrl and left Shift held together; meta state is compared for exact equality,
     * so bindings using this mask do not fire while any further modifier is also held.
     */
    public static int getModifierMask() {
        return MetaState.toMetaFlag(KeyEvent.KEYCODE_CTRL_LEFT) | MetaState.toMetaFlag(KeyEvent.KEYCODE_SHIFT_LEFT);
    }

    static {
        // Runs once when the class is first used, so the built-in bindings are present even before
        // load is ever called.
        KeyBindings.loadDefaults();
    }

    /**
     * Returns null when no matcher accepts the packet, otherwise a fresh list of what that
     * matcher's mappers produced, in array order; the list is empty when every mapper returns
     * null, as an ActionMapper does, which separates a consumed packet from an unbound one.
     */
    public static ArrayList<Packet> dispatch(Packet packet, MetaState metaState) {

        ArrayList<Packet> output;

        for (Map.Entry<EventMatcher, EventMapper[]> entry: KeyBindings.bindings.entrySet()) {

            if (entry.getKey().matches(packet, metaState)) {

                output = new ArrayList<>();

                for (EventMapper mapper: entry.getValue()) {
                    // Every mapper receives the original input packet, not the previous mapper's
                    // output.
                    Packet mapped = mapper.map(packet);

                    if (mapped != null) {
                        output.add(mapped);
                    }
                }

                // Only the first accepting entry in iteration order is applied; the search ends
                // here.
                return output;
            }
        }
        return null;
    }

    /**
     * The stored map is a semicolon-separated list of integer pairs written as input,output, for
     * example "12,34;56,78;". A non-numeric part makes Integer.parseInt throw
     * NumberFormatException, and a piece without a comma throws ArrayIndexOutOfBoundsException at
     * item[1], leaving the table partly rebuilt.
     */
    public static void load(Context context) {

        AppPreferences prefs = new AppPreferences(context);

        prefs.initialize();

        // Clearing first drops bindings from an earlier load, so an entry removed from the
        // preference stops taking effect.
        KeyBindings.bindings.clear();
        KeyBindings.loadDefaults();

        String mappings = prefs.getString(R.string.pref_key_eventmap);

        for (String mapping: mappings.split(";")) {

            // Splitting an empty string yields one empty piece, and two adjacent semicolons leave
            // an empty piece between them; both are skipped.
            if (mapping.length() == 0) {
                continue;
            }

            String[] item = mapping.split(",");

            int inputCode = Integer.parseInt(item[0]);
            int outputCode = Integer.parseInt(item[1]);

            // A mouse-code input becomes two bindings on the decoded button: direction 1 matches
            // the button going down and emits the output key pressed, direction 0 matches it going
            // up and emits it released. The input is a MouseButtonPacket, so KeyRemapper builds
            // the KeyPacket through mapOther.
            if (KeyCodes.isMouseCode(inputCode)) {
                KeyBindings.bindings.put(new ScrollMatcher(KeyCodes.decodeKeyCode(inputCode), 0), new EventMapper[]{new KeyRemapper(outputCode, 0)});
                KeyBindings.bindings.put(new ScrollMatcher(KeyCodes.decodeKeyCode(inputCode), 1), new EventMapper[]{new KeyRemapper(outputCode, 1)});
            } else {
                // Matches the input key code with any character, direction and modifiers;
                // KeyRemapper(outputCode) replaces only the key code and keeps the packet's
                // character and press state.
                KeyBindings.bindings.put(new KeyMatcher(inputCode), new EventMapper[]{new KeyRemapper(outputCode)});
            }
        }
    }

    /**
     * Called from the static initializer and after every clear in load; it adds nothing unless
     * DebugState reports active.
     */
    private static void loadDefaults() {

        if (!DebugState.isActive()) {
            return;
        }

        // Because meta state must match exactly, ctrlMask means Ctrl alone and ctrlMask | altMask
        // means Ctrl and Alt together with nothing else.
        final int ctrlMask = MetaState.toMetaFlag(KeyEvent.KEYCODE_CTRL_LEFT);
        final int altMask = MetaState.toMetaFlag(KeyEvent.KEYCODE_ALT_LEFT);

        // A state packet with enabled false while only Ctrl is held yields, in this order, power
        // pressed, power released, Ctrl released, and a state packet carrying the input's own
        // enabled flag.
        KeyBindings.bindings.put(new ToggleMatcher(ctrlMask, false), new EventMapper[]{
                new KeyRemapper(KeyEvent.KEYCODE_POWER, 1),
                new KeyRemapper(KeyEvent.KEYCODE_POWER, 0),
                new KeyRemapper(KeyEvent.KEYCODE_CTRL_LEFT, 0),
                new ToggleRemapper(false)});

        // Any motion with a positive end Y, whatever its X, while only Ctrl is held becomes a
        // volume-up press followed by its release; the next binding does the same for a negative
        // end Y.
        KeyBindings.bindings.put(new MotionMatcher(1, ctrlMask), new EventMapper[]{
                new KeyRemapper(KeyEvent.KEYCODE_VOLUME_UP, 1),
                new KeyRemapper(KeyEvent.KEYCODE_VOLUME_UP, 0),
        });

        KeyBindings.bindings.put(new MotionMatcher(-1, ctrlMask), new EventMapper[]{
                new KeyRemapper(KeyEvent.KEYCODE_VOLUME_DOWN, 1),
                new KeyRemapper(KeyEvent.KEYCODE_VOLUME_DOWN, 0),
        });

        // With only Alt held, every motion packet, in any direction including none, is passed
        // through MotionRemapper.
        KeyBindings.bindings.put(new MotionMatcher(Matchers.ANY, altMask), new EventMapper[]{
                new MotionRemapper()
        });

        // The brightness key codes exist from API level 18 (JELLY_BEAN_MR2) onward, so these two
        // bindings are added only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            KeyBindings.bindings.put(new MotionMatcher(1, ctrlMask | altMask), new EventMapper[]{
                    new KeyRemapper(KeyEvent.KEYCODE_BRIGHTNESS_UP, 1),
                    new KeyRemapper(KeyEvent.KEYCODE_BRIGHTNESS_UP, 0),
            });

            KeyBindings.bindings.put(new MotionMatcher(-1, ctrlMask | altMask), new EventMapper[]{
                    new KeyRemapper(KeyEvent.KEYCODE_BRIGHTNESS_DOWN, 1),
                    new KeyRemapper(KeyEvent.KEYCODE_BRIGHTNESS_DOWN, 0),
            });
        }

        // Ctrl+Tab is caught two ways, by the Tab key code with any character and by character 9
        // with any key code; both become the app-switch key with the input's character and press
        // state kept.
        KeyBindings.bindings.put(new KeyMatcher(KeyEvent.KEYCODE_TAB, (char) 0, Matchers.ANY, MetaState.toMetaFlag(KeyEvent.KEYCODE_CTRL_LEFT)), new EventMapper[]{new KeyRemapper(KeyEvent.KEYCODE_APP_SWITCH)});

        KeyBindings.bindings.put(new KeyMatcher(Matchers.ANY, (char) 9, Matchers.ANY, MetaState.toMetaFlag(KeyEvent.KEYCODE_CTRL_LEFT)), new EventMapper[]{new KeyRemapper(KeyEvent.KEYCODE_APP_SWITCH)});

        // With exactly Ctrl and Shift held, vertical motion becomes a zoom tap: both modifiers are
        // released, zoom is pressed and released, then both are pressed again, so the zoom key is
        // emitted without modifiers and the held state is restored afterwards.
        KeyBindings.bindings.put(new MotionMatcher(1, MetaState.toMetaFlag(KeyEvent.KEYCODE_CTRL_LEFT) | MetaState.toMetaFlag(KeyEvent.KEYCODE_SHIFT_LEFT)), new EventMapper[]{
                new KeyRemapper(KeyEvent.KEYCODE_CTRL_LEFT, 0),
                new KeyRemapper(KeyEvent.KEYCODE_SHIFT_LEFT, 0),
                new KeyRemapper(KeyEvent.KEYCODE_ZOOM_IN, 1),
                new KeyRemapper(KeyEvent.KEYCODE_ZOOM_IN, 0),
                new KeyRemapper(KeyEvent.KEYCODE_CTRL_LEFT, 1),
                new KeyRemapper(KeyEvent.KEYCODE_SHIFT_LEFT, 1),
        });

        KeyBindings.bindings.put(new MotionMatcher(-1, MetaState.toMetaFlag(KeyEvent.KEYCODE_CTRL_LEFT) | MetaState.toMetaFlag(KeyEvent.KEYCODE_SHIFT_LEFT)), new EventMapper[]{
                new KeyRemapper(KeyEvent.KEYCODE_CTRL_LEFT, 0),
                new KeyRemapper(KeyEvent.KEYCODE_SHIFT_LEFT, 0),
                new KeyRemapper(KeyEvent.KEYCODE_ZOOM_OUT, 1),
                new KeyRemapper(KeyEvent.KEYCODE_ZOOM_OUT, 0),
                new KeyRemapper(KeyEvent.KEYCODE_CTRL_LEFT, 1),
                new KeyRemapper(KeyEvent.KEYCODE_SHIFT_LEFT, 1),
        });

        // Releasing S (direction 0) with exactly Ctrl and Shift held sends a value packet through
        // CommunicationManager and emits nothing, so dispatch returns an empty list for that
        // packet.
        KeyBindings.bindings.put(new KeyMatcher(KeyEvent.KEYCODE_S, (char) 0, 0, KeyBindings.getModifierMask()), new EventMapper[]{new ActionMapper() {
            @Override
            public void execute() {
                CommunicationManager.getInstance().sendPacket(new ValuePacket(5));
            }
        }});
    }

    /**
     * Rewrites the stored map, replacing four old input codes that sit just above
     * KeyEvent.getMaxKeyCode() with encoded codes and keeping every other pair as is. Empty pieces
     * are dropped and each pair is written back as input,output; so a non-empty result ends with a
     * semicolon. A malformed entry throws as in load before setString runs, leaving the stored map
     * untouched.
     */
    public static void migrate(AppPreferences preferences) {

        int oldWheelClick = KeyEvent.getMaxKeyCode() + 1;
        int oldRightClick = KeyEvent.getMaxKeyCode() + 3;
        int oldWheelLongClick = KeyEvent.getMaxKeyCode() + 2;
        int oldRightLongClick = KeyEvent.getMaxKeyCode() + 4;

        String mappings = preferences.getString(R.string.pref_key_eventmap);

        StringBuilder replacementString = new StringBuilder();

        for (String mapping: mappings.split(";")) {

            if (mapping.length() == 0) {
                continue;
            }

            String[] item = mapping.split(",");

            int inputCode = Integer.parseInt(item[0]);
            int outputCode = Integer.parseInt(item[1]);

            // The four old codes are distinct, so the order of these checks does not change the
            // result; the output code is never altered.
            if (inputCode == oldWheelClick) {
                inputCode = KeyCodes.encodeKeyCode(2);
            } else if (inputCode == oldRightClick) {
                inputCode = KeyCodes.encodeKeyCode(3);
            } else if (inputCode == oldWheelLongClick) {
                inputCode = KeyCodes.encodeKeyCode(1002);
            } else if (inputCode == oldRightLongClick) {
                inputCode = KeyCodes.encodeKeyCode(1003);
            }

            replacementString.append(inputCode + "," + outputCode + ";");
        }

        // Only the preference string changes; the live table follows on the next load.
        preferences.setString(R.string.pref_key_eventmap, replacementString.toString());
    }

    /**
     * Overwrites the stored map with five fixed pairs, discarding every user entry; like migrate,
     * it leaves the live table alone until load runs.
     */
    public static void resetDefaults(AppPreferences preferences) {

        StringBuilder defaultString = new StringBuilder();

        defaultString.append(KeyCodes.encodeKeyCode(3) + ",4;");
        defaultString.append(KeyCodes.encodeKeyCode(2) + ",3;");
        defaultString.append(KeyCodes.encodeKeyCode(1002) + ",187;");
        defaultString.append(KeyCodes.encodeKeyCode(1003) + ",82;");
        defaultString.append(KeyEvent.KEYCODE_META_LEFT + ",113;");

        preferences.setString(R.string.pref_key_eventmap, defaultString.toString());
    }

}
