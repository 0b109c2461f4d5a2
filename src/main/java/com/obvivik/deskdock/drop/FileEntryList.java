/*
 * Holds the entries of one offer and serialises them as a 4-byte entry count followed by each
 * entry's bytes back to back; read parses the same layout, calling FileEntry.read once per counted
 * entry.
 */
package com.obvivik.deskdock.drop;

import com.obvivik.deskdock.transfer.ByteReader;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FileEntryList {

    private List<FileEntry> entries = new ArrayList<>();

    public FileEntryList() { };

    public FileEntryList(List<FileEntry> entries) {
        // Keeps the given list itself, so add and changes through getEntries act on the caller's
        // list.
        this.entries = entries;
    }

    public static FileEntryList read(ByteReader reader) {

        if (reader == null || reader.isEmpty()) {
            return null;
        }

        int count = reader.readInt();
        List<FileEntry> entries = new ArrayList<>();

        for (int i = 0; i < count; i++) {

            // If the reader runs empty before count entries are read, FileEntry.read returns null
            // and that null is added to the list.
            FileEntry entry = FileEntry.read(reader);
            entries.add(entry);
        }

        return new FileEntryList(entries);
    }

    public void add(FileEntry entry) {
        this.entries.add(entry);
    }

    public List<FileEntry> getEntries() {
        // Returns the internal list, not a copy.
        return this.entries;
    }

    public byte[] toBytes() {
        List<byte[]> parts = new ArrayList<>();

        int length = 0;

        for (FileEntry entry: this.entries) {
            byte[] entryBytes = entry.toBytes();
            length += entryBytes.length;
            parts.add(entryBytes);
        }

        // Example: entries of 36 and 40 bytes give 4 + 76 = 80 bytes; an empty list gives 4 bytes
        // holding a count of 0.
        int bufferLength = Integer.SIZE / 8 + length;

        byte[] bytes = new byte[bufferLength];

        ByteBuffer buffer = ByteBuffer.wrap(bytes);

        buffer.putInt(parts.size());

        for (byte[] part: parts) {
            buffer.put(part);
        }

        return bytes;
    }
}
