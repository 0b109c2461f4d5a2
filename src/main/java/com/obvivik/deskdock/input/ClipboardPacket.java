/*
 * Carries clipboard text as a type-1 packet whose payload is the raw UTF-8 bytes with no length
 * prefix, so the text always runs to the end of the packet.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class ClipboardPacket extends Packet {
	
	private String text;

	public ClipboardPacket(String text) {
		super();
		this.text = text;
	}
	
	public static ClipboardPacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		// Takes every byte left after the type byte as the text.
		String text = reader.readRemainingString(Charset.forName("UTF-8"));
		
		return new ClipboardPacket(text);
	}

	@Override
	public byte getType() {
		return 1;
	}

	@Override
	public byte[] toBytes() {
		// For "hé" the UTF-8 encoding is 3 bytes, so the array is 4 long.
		byte[] data = new byte[1 /* type */ + text.getBytes(Charset.forName("UTF-8")).length];
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.put(getType());
		buf.put(text.getBytes(Charset.forName("UTF-8")));
		return data;
	}
	
	public String getText() {
		return text;
	}
	
}
