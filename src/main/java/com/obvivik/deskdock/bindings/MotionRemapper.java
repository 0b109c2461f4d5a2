/*
 * A non-region packet becomes an all-zero region; a region packet is rebuilt with its start values
 * passed X then Y and its end values passed Y then X.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.input.MouseRegionPacket;
import com.obvivik.deskdock.input.Packet;

public class MotionRemapper extends EventMapper<MouseRegionPacket> {

    @Override
    public Class getEventClass() {
        return MouseRegionPacket.class;
    }

    @Override
    public MouseRegionPacket mapOther(Packet packet) {
        return new MouseRegionPacket(0, 0, 0, 0);
    }

    @Override
    public MouseRegionPacket mapSame(MouseRegionPacket packet) {
        return new MouseRegionPacket(packet.getStartX(), packet.getStartY(), packet.getEndY(), packet.getEndX());
    }
}
