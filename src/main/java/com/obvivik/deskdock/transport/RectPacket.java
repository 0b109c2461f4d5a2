/*
 * Sends the display settings as packet type 3: four big-endian ints in the order width, height,
 * dpi, speed.
 */
package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The display config: width, height, dpi and pointer speed.
 */
public class RectPacket extends Packet {
    private final int width;
    private final int height;
    private final int dpi;
    private final int speed;

    public RectPacket(int width, int height, int dpi, int speed) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.speed = speed;
    }

    @Override
    public byte getType() {
        return 3;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        // The body is always 16 bytes, so the packet is 17 bytes with its type byte. The fields
        // carry no tags, so their order is the format.
        out.writeInt(width);
        out.writeInt(height);
        out.writeInt(dpi);
        out.writeInt(speed);
    }
}
