/*
 * Carries a string plus a flag as a type-7 packet, which the dispatcher sends to keyboard
 * handling. Unlike the clipboard packet the text has a length prefix, since the flag byte follows
 * it.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class StringFlagPacket extends InputPacket {

	private String text;
	private boolean flag;
	
	public StringFlagPacket(String text, boolean flag) {
		super();
		this.text = text;
		this.flag = flag;
	}
	
	public static StringFlagPacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		String text = reader.readString(Charset.forName("UTF-8"));
		boolean flag = reader.readBoolean();
		
		return new StringFlagPacket(text, flag);
	}

	@Override
	public byte getType() {
		return 7;
	}

	@Override
	public byte[] toBytes() {
		byte[] bytes = text.getBytes(Charset.forName("UTF-8"));
		// For "ab" this is 1 + 4 + 2 + 1 = 8 bytes; putInt writes the length big-endian as 00 00
		// 00 02.
		byte[] data = new byte[1 /* type */ + 4 /* length of string */ + bytes.length + 1 /* flag */];
		ByteBuffer buf = ByteBuffer.wrap(data);
		buf.put(getType());
		buf.putInt(bytes.length);
		buf.put(bytes);
		buf.put((byte) (flag ? 1 : 0));
		return data;
	}

	public String getText() {
		return text;
	}

}
