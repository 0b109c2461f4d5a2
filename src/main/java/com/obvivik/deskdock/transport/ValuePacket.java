/*
 * Sends a request code, optionally followed by a text, as packet type 1.
 */
package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request code with an optional text: 1 start control (APK path), 3 network mode (IP address),
 * 4 USB mode, 5 screenshot.
 */
public class ValuePacket extends Packet {
    private final int code;
    private final String text;

    public ValuePacket(int code) {
        // With no text, only the code is written.
        this(code, null);
    }

    public ValuePacket(int code, String text) {
        this.code = code;
        this.text = text;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        out.writeInt(code);
        // No flag records whether a text follows, so the body is either 4 bytes or 4 + 4 + the
        // text's byte count. The only sign of a text is the longer body.
        if (text != null) {
            writeString(out, text);
        }
    }
}
