/*
 * Encodes a pointer position as thirteen bytes: type 3, then x, y and a trailing four-byte field,
 * each big-endian. read consumes three integers in that order after the type byte.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

public class MouseMovePacket extends MousePacket {

	private int x;
	private int y;
	private int reserved; // never assigned, serialized as 0
	
	public MouseMovePacket(int x, int y, int reserved) {
		super();
		this.x = x;
		this.y = y;
	}

	public static MouseMovePacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		// The three integers are read in the same order toBytes writes them, so a packet parsed
		// and re-encoded keeps its x and y.
		int x = reader.readInt();
		int y = reader.readInt();
		int reserved = reader.readInt();
		
		return new MouseMovePacket(x, y, reserved);
	}

	@Override
	public byte getType() {
		return 3;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[1 /* type */ + 4 /* x */ + 4 /* y */ + 4 /* reserved */];
		data[0] = (byte) (getType() & 0xff);
		// x = 300 becomes 00 00 01 2C in bytes one to four; y follows in bytes five to eight.
		data[1] = (byte) ((x >> 24) & 0xff);
		data[2] = (byte) ((x >> 16) & 0xff);
		data[3] = (byte) ((x >> 8) & 0xff);
		data[4] = (byte) (x & 0xff);
		data[5] = (byte) ((y >> 24) & 0xff);
		data[6] = (byte) ((y >> 16) & 0xff);
		data[7] = (byte) ((y >> 8) & 0xff);
		data[8] = (byte) (y & 0xff);
		data[9] = (byte) ((reserved >> 24) & 0xff);
		data[10] = (byte) ((reserved >> 16) & 0xff);
		data[11] = (byte) ((reserved >> 8) & 0xff);
		data[12] = (byte) (reserved & 0xff);
		return data;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	@Override
	public String toString() {
		return "Mouse Move : @" + x + "," + y;
	}
}
