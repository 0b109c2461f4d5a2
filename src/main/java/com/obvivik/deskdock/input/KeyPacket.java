/*
 * Encodes one key event as eight big-endian bytes: type 2, a four-byte key code, a two-byte
 * character and a pressed flag; read takes the fields back in that same order.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

public class KeyPacket extends InputPacket {

	private int keyCode;
	private char character;
	private boolean pressed;
	
	public KeyPacket(int keyCode, char character, boolean pressed) {
		super();
		this.keyCode = keyCode;
		this.character = character;
		this.pressed = pressed;
	}
	
	public static Packet read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		// Fields are read in the order toBytes writes them: code, character, then flag.
		int keyCode = reader.readInt();
		char character = reader.readChar();
		boolean pressed = reader.readBoolean();
		return new KeyPacket(keyCode, character, pressed);
	}

	@Override
	public byte getType() {
		return 2;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[1 /* type */ + 4 /*code*/ + 2 /*char*/ + 1 /*flag*/];
		// Each shift-and-mask picks one byte, highest first: key code 0x41 gives 00 00 00 41 in
		// bytes one to four.
		data[0] = (byte) (getType() & 0xff);
		data[1] = (byte) ((keyCode >> 24) & 0xff);
		data[2] = (byte) ((keyCode >> 16) & 0xff);
		data[3] = (byte) ((keyCode >> 8) & 0xff);
		data[4] = (byte) (keyCode & 0xff);
		data[5] = (byte) ((character >> 8) & 0xff);
		data[6] = (byte) (character & 0xff);
		// Pressed becomes 1, released 0.
		data[7] = (byte) ((pressed ? 1 : 0) & 0xff);
		return data;
	}
	
	public char getCharacter() {
		return character;
	}
	
	public int getKeyCode() {
		return keyCode;
	}
	
	public boolean isPressed() {
		return pressed;
	}

}
