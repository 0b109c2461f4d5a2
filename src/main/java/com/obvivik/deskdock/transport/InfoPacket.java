package com.obvivik.deskdock.transport;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Names a file: from, name (the device that owns it), host (its id, "<owner id>/<path>") and a
 * code: defaultCode for a request or announcement, version for a failed supply.
 */
public class InfoPacket extends Packet {
    public static final int defaultCode = 1;
    public static final int version = 2;

    private final String from;
    private final String name;
    private final String host;
    private final int port;

    public InfoPacket(String from, String name, String host) {
        this(from, name, host, defaultCode);
    }

    public InfoPacket(String from, String name, String host, int port) {
        this.from = from;
        this.name = name;
        this.host = host;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    protected void writeBody(DataOutputStream out) throws IOException {
        writeString(out, from);
        writeString(out, name);
        writeString(out, host);
        out.writeInt(port);
    }
}
