/*
 * Wraps a side effect as a mapper: no packet's class can be ActionMapper, so map always reaches
 * mapOther, which runs execute and contributes no output packet.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.input.Packet;

public abstract class ActionMapper extends EventMapper<Packet> {

    @Override
    public Class getEventClass() {
        return ActionMapper.class;
    }

    @Override
    public Packet mapOther(Packet packet) {
        execute();
        return null;
    }

    @Override
    public Packet mapSame(Packet packet) {
        return null;
    }

    public abstract void execute();
}
