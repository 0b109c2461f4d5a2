package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.StatePacket;

/**
 * Matches state packets (type 0). The enabled flag has no wildcard and must equal pressed; the
 * meta state may be ANY.
 */
public class ToggleMatcher extends EventMatcher<StatePacket> {

    private int metaState;
    private boolean pressed;

    public ToggleMatcher(int metaState, boolean pressed) {
        this.metaState = metaState;
        this.pressed = pressed;
    }

    @Override
    protected boolean matchesType(int type) {
        return type == 0;
    }

    @Override
    protected boolean matchDetails(StatePacket packet, MetaState metaState) {
        boolean a = packet.isEnabled() == this.pressed;
        boolean b = Matchers.matchesInt(this.metaState, metaState.getMetaState());

        return a && b;
    }
}
