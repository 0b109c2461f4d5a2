/*
 * Wraps a file entry list as a type-6 packet; the payload is whatever the list's own encoding
 * produces, written after the type byte, and read hands the remaining bytes straight to the list's
 * decoder.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.drop.FileEntryList;
import com.obvivik.deskdock.transfer.ByteReader;

import java.nio.ByteBuffer;

public class ImagePacket extends Packet {

	private FileEntryList entries;
	
	public ImagePacket(FileEntryList entries) {
		this.entries = entries;
	}

	public static ImagePacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		FileEntryList entries = FileEntryList.read(reader);
		
		return new ImagePacket(entries);
	}

	@Override
	public byte getType() {
		return 6;
	}

	@Override
	public byte[] toBytes() {
		// The entries are encoded first so their length can size the array.
		byte[] entriesBytes = entries.toBytes();
		byte[] data = new byte[1 /* type */ + entriesBytes.length];
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.put(getType());
		buf.put(entriesBytes);
		return data;
	}
	
	public FileEntryList getEntries() {
		return entries;
	}

}
