package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One chunk of a file: enabled marks the first chunk, locked the last.
 */
public class ConfigPacket extends Packet {
    private final String from;
    private final String title;
    private final String label;
    private final boolean enabled;
    private final boolean locked;
    private final byte[] payload;

    public ConfigPacket(String from, String title, String label, boolean enabled, boolean locked,
                        byte[] payload) {
        this.from = from;
        this.title = title;
        this.label = label;
        this.enabled = enabled;
        this.locked = locked;
        this.payload = payload;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getPayload() {
        return payload;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isLocked() {
        return locked;
    }

    @Override
    public byte getType() {
        return 5;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        writeString(out, from);
        writeString(out, title);
        writeString(out, label);
        out.writeBoolean(enabled);
        out.writeBoolean(locked);
        out.writeInt(payload.length);
        out.write(payload);
    }
}
