/*
 * Base for turning one input packet into one output packet: map sends a packet whose exact runtime
 * class equals getEventClass to mapSame and every other packet to mapOther, so a subclass of that
 * packet type goes to mapOther.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.input.Packet;

public abstract class EventMapper<EventType extends Packet> {

    public abstract Class getEventClass();

    public abstract EventType mapOther(Packet packet);

    public abstract EventType mapSame(EventType packet);

    public Packet map(Packet packet) {
        if (packet.getClass() == this.getEventClass())
            return this.mapSame((EventType) packet);
        else
            return this.mapOther(packet);
    }
}
