package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.StatePacket;

/**
 * Matches state packets (type 0). The packet's enabled flag has no wildcard and must equal
 * enabled; the meta state may be ANY.
 */
public class ToggleMatcher extends EventMatcher<StatePacket> {

    private int metaState;
    private boolean enabled;

    public ToggleMatcher(int metaState, boolean enabled) {
        this.metaState = metaState;
        this.enabled = enabled;
    }

    @Override
    protected boolean matchesType(int type) {
        return type == 0;
    }

    @Override
    protected boolean matchDetails(StatePacket packet, MetaState metaState) {
        boolean enabledMatches = packet.isEnabled() == this.enabled;
        boolean metaStateMatches = Matchers.matchesInt(this.metaState, metaState.getMetaState());

        return enabledMatches && metaStateMatches;
    }
}
