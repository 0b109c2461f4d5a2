package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.input.Packet;
import com.obvivik.deskdock.input.StatePacket;

public class ToggleRemapper extends EventMapper<StatePacket> {

    private boolean pressed;

    public ToggleRemapper(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public Class getEventClass() {
        return StatePacket.class;
    }

    @Override
    public StatePacket mapOther(Packet packet) {
        // pressed is used only when the input is not a state packet.
        return new StatePacket(this.pressed);
    }

    @Override
    public StatePacket mapSame(StatePacket packet) {
        // A state packet keeps its own enabled flag.
        return new StatePacket(packet.isEnabled());
    }
}
