/*
 * Describes one file by sender, owner name and file id, plus an int code. It is encoded as packet
 * type 4: three length-prefixed strings followed by the code.
 */
package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Names a file: from, name (the device that owns it), fileId ("<owner id>/<path>") and a code:
 * REQUEST for a request or announcement, SUPPLY_FAILED for a failed supply.
 */
public class InfoPacket extends Packet {
    public static final int REQUEST = 1;
    public static final int SUPPLY_FAILED = 2;

    private final String from;
    private final String name;
    private final String fileId;
    private final int code;

    /**
     * Uses REQUEST as the default code.
     */
    public InfoPacket(String from, String name, String fileId) {
        this(from, name, fileId, REQUEST);
    }

    public InfoPacket(String from, String name, String fileId, int code) {
        this.from = from;
        this.name = name;
        this.fileId = fileId;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getFileId() {
        return fileId;
    }

    public int getCode() {
        return code;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        writeString(out, from);
        writeString(out, name);
        writeString(out, fileId);
        // The code is written last, after the three strings, matching the read order in
        // Packet.parse. For from "a", name "b" and fileId "c", the packet is 1 + 3 × (4 + 1) + 4 =
        // 20 bytes.
        out.writeInt(code);
    }
}
