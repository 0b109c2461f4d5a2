/*
 * Carries one chunk of a transferred file as packet type 5 and repeats the sender, name and file
 * id in every chunk. The first and last flags mark where a file's sequence of chunks begins and
 * ends. writeBody lays out the fields in exactly the order that Packet.parse reads them back, so
 * the two must change together.
 */
package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One chunk of a file, with flags for the first and the last chunk.
 */
public class ConfigPacket extends Packet {
    private final String from;
    private final String name;
    private final String fileId;
    private final boolean first;
    private final boolean last;
    private final byte[] payload;

    public ConfigPacket(String from, String name, String fileId, boolean first, boolean last,
                        byte[] payload) {
        this.from = from;
        this.name = name;
        this.fileId = fileId;
        this.first = first;
        this.last = last;
        this.payload = payload;
    }

    public String getName() {
        return name;
    }

    public String getFileId() {
        return fileId;
    }

    /**
     * Returns the stored array itself, not a copy, so changes to it show up in a later toBytes.
     */
    public byte[] getPayload() {
        return payload;
    }

    public boolean isFirst() {
        return first;
    }

    public boolean isLast() {
        return last;
    }

    @Override
    public byte getType() {
        return 5;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        writeString(out, from);
        writeString(out, name);
        writeString(out, fileId);
        out.writeBoolean(first);
        out.writeBoolean(last);
        // The payload gets an int length prefix: a 3-byte payload adds 4 + 3 bytes after the two
        // flag bytes.
        out.writeInt(payload.length);
        out.write(payload);
    }
}
