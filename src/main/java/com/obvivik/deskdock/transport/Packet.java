/*
 * Base of every transport packet: toBytes writes the subclass's type byte followed by its
 * writeBody output, and parse turns a received frame back into a packet. Only types 2, 4 and 5 are
 * parsed. Types 1 and 3 (ValuePacket and RectPacket) are only written on this side, so parse gives
 * null for them. writeString defines the string layout that the readers in parse expect.
 */
package com.obvivik.deskdock.transport;

import com.obvivik.deskdock.helpers.Encodings;
import com.obvivik.deskdock.transfer.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet between the phone and the desktop server: the type byte, then the body. Strings are an
 * int byte count followed by UTF-8 bytes.
 */
public abstract class Packet {

    /**
     * Reads the packets that the phone receives: nested input (2), info (4) and config (5). Gives
     * null for any other type or an unreadable body.
     */
    public static Packet parse(byte[] data) {
        // A null or empty frame has no type byte, so nothing can be parsed from it.
        if (data == null || data.length == 0) {
            return null;
        }
        // Offset 1 skips the type byte, which the switch reads from data[0].
        ByteReader reader = new ByteReader(data, 1);
        try {
            switch (data[0]) {
                case 2:
                    com.obvivik.deskdock.input.Packet inner = com.obvivik.deskdock.input.Packet.parse(reader);
                    return inner == null ? null : new NestedPacket(inner);
                case 4:
                    // Java evaluates arguments left to right, so the three strings and the code
                    // are read in the order they were written.
                    return new InfoPacket(reader.readString(Encodings.STRING_CHARSET),
                            reader.readString(Encodings.STRING_CHARSET),
                            reader.readString(Encodings.STRING_CHARSET), reader.readInt());
                case 5:
                    String from = reader.readString(Encodings.STRING_CHARSET);
                    String name = reader.readString(Encodings.STRING_CHARSET);
                    String fileId = reader.readString(Encodings.STRING_CHARSET);
                    boolean first = reader.readBoolean();
                    boolean last = reader.readBoolean();
                    // A negative length throws NegativeArraySizeException, which the catch below
                    // turns into null.
                    byte[] payload = new byte[reader.readInt()];
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] = reader.readByte();
                    }
                    return new ConfigPacket(from, name, fileId, first, last, payload);
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            // Any RuntimeException raised while reading the body gives null instead of reaching
            // the caller.
            return null;
        }
    }

    public abstract byte getType();

    protected abstract void writeBody(DataOutputStream out) throws IOException;

    public byte[] toBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeByte(getType());
            writeBody(out);
        } catch (IOException e) {
            // The bytes go to an in-memory stream, so an IOException can only come from writeBody;
            // it is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    protected static void writeString(DataOutputStream out, String text) throws IOException {
        // The prefix counts bytes, not chars: "é" is 2 UTF-8 bytes, so it is written as length 2
        // followed by those two bytes.
        byte[] bytes = text.getBytes(Encodings.STRING_CHARSET);
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
