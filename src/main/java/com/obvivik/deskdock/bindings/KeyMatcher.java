/*
 * Matches key packets (type 2) on key code, character, press direction and modifier state, and all
 * four must agree. Key code, direction and meta state take Matchers.ANY as a wildcard, while the
 * character uses 0. The one-argument constructor wildcards everything except the key code. Meta
 * state is compared for equality, so a binding for Ctrl alone does not fire for Ctrl plus Shift.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.KeyPacket;

public class KeyMatcher extends EventMatcher<KeyPacket> {

    private final int keyCode;
    private final int direction;
    private final char character;
    private final int metaState;

    public KeyMatcher(int keyCode) {
        this(keyCode, (char) 0, Matchers.ANY, Matchers.ANY);
    }

    public KeyMatcher(int keyCode, char character, int direction, int metaState) {
        this.keyCode = keyCode;
        this.character = character;
        this.direction = direction;
        this.metaState = metaState;
    }

    @Override
    protected boolean matchesType(int type) {
        return type == 2;
    }

    @Override
    protected boolean matchDetails(KeyPacket packet, MetaState metaState) {
        boolean characterMatches = Matchers.matchesChar(this.character, packet.getCharacter());
        boolean keyCodeMatches = Matchers.matchesInt(this.keyCode, packet.getKeyCode());
        boolean directionMatches = Matchers.matchesSign(this.direction, packet.isPressed());
        boolean metaStateMatches = Matchers.matchesInt(this.metaState, metaState.getMetaState());

        return characterMatches && keyCodeMatches && directionMatches && metaStateMatches;
    }
}
