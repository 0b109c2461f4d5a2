/*
 * Tests a packet against one binding: matchesType checks the numeric packet type first, and the &&
 * stops before the cast and matchDetails when that type does not match.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.helpers.MetaState;
import com.obvivik.deskdock.input.Packet;

public abstract class EventMatcher<EventClass extends Packet> {

    protected abstract boolean matchesType(int type);

    protected abstract boolean matchDetails(EventClass packet, MetaState metaState);

    public boolean matches(Packet packet, MetaState metaState) {

        return this.matchesType(packet.getType()) && this.matchDetails((EventClass) packet, metaState);
    }
}
