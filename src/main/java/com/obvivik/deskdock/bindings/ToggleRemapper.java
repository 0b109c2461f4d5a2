/*
 * Emits a state packet whose enabled flag comes from the constructor when the input is some other
 * packet, or from the input itself when it is a state packet.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.input.Packet;
import com.obvivik.deskdock.input.StatePacket;

public class ToggleRemapper extends EventMapper<StatePacket> {

    private boolean enabled;

    public ToggleRemapper(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Class getEventClass() {
        return StatePacket.class;
    }

    @Override
    public StatePacket mapOther(Packet packet) {
        // enabled is used only when the input is not a state packet.
        return new StatePacket(this.enabled);
    }

    @Override
    public StatePacket mapSame(StatePacket packet) {
        // Returns a new packet instead of the input object.
        return new StatePacket(packet.isEnabled());
    }
}
