/*
 * Describes one offered file by its source, MIME type, name and size, and converts it to and from
 * bytes. toBytes writes each string as a 4-byte length followed by its bytes in
 * Encodings.STRING_CHARSET, then the size as an 8-byte long, in ByteBuffer's default big-endian
 * order. read takes the fields back in the same order, so the two orders must stay in step.
 */
package com.obvivik.deskdock.drop;

import com.obvivik.deskdock.helpers.Encodings;
import com.obvivik.deskdock.transfer.ByteReader;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class FileEntry {

    private String source;
    private String mimeType;
    private String name;
    private long size;

    public FileEntry(String source, String mimeType, String name, long size) {
        this.source = source;
        this.mimeType = mimeType;
        this.name = name;
        this.size = size;
    }

    public static FileEntry read(ByteReader reader) {

        if (reader == null || reader.isEmpty()) {
            return null;
        }

        Charset charset = Encodings.STRING_CHARSET;
        String source = reader.readString(charset);
        String mimeType = reader.readString(charset);
        String name = reader.readString(charset);
        long size = reader.readLong();

        return new FileEntry(source, mimeType, name, size);
    }

    public String getMimeType() {
        return this.mimeType;
    }

    public String getName() {
        return this.name;
    }

    public String getSource() {
        return this.source;
    }

    public long getSize() {
        return this.size;
    }

    public byte[] toBytes() {
        Charset charset = Encodings.STRING_CHARSET;
        // A null field throws NullPointerException here.
        byte[] source = this.source.getBytes(charset);
        byte[] mimeType = this.mimeType.getBytes(charset);
        byte[] name = this.name.getBytes(charset);

        // Example: encoded lengths of 1, 10 and 5 bytes give 4+1 + 4+10 + 4+5 + 8 = 36 bytes.
        int bufferLength = Integer.SIZE / 8 + source.length
                + Integer.SIZE / 8 + mimeType.length
                + Integer.SIZE / 8 + name.length
                + Long.SIZE / 8;

        byte[] bytes = new byte[bufferLength];

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        buffer.putInt(source.length);
        buffer.put(source);
        buffer.putInt(mimeType.length);
        buffer.put(mimeType);
        buffer.putInt(name.length);
        buffer.put(name);
        buffer.putLong(size);

        return bytes;
    }
}
