/*
 * Wraps an input-level packet so that it can travel as transport type 2.
 */
package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Carries one input packet; its bytes follow the type byte.
 */
public class NestedPacket extends Packet {
    private final com.obvivik.deskdock.input.Packet inner;

    public NestedPacket(com.obvivik.deskdock.input.Packet inner) {
        this.inner = inner;
    }

    public com.obvivik.deskdock.input.Packet getInner() {
        return inner;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        // The inner bytes are written with no length prefix. Packet.parse hands the reader at
        // offset 1 to the input packet's own parser, which has to find the end by itself.
        out.write(inner.toBytes());
    }
}
