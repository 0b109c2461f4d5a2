/*
 * Encodes a button change at a position as fourteen bytes: type 4, a four-byte button number, a
 * one-byte down flag, then x and y as four-byte big-endian integers. read consumes the fields in
 * that order.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

public class MouseButtonPacket extends MousePacket {

	private int button;
	private boolean down;
	private int x;
	private int y;
	
	public MouseButtonPacket(int button, boolean down, int x, int y) {
		super();
		this.button = button;
		this.down = down;
		this.x = x;
		this.y = y;
	}
	
	public static MouseButtonPacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		// Order must match toBytes: button, flag, x, then y.
		int button = reader.readInt();
		boolean down = reader.readBoolean();
		int x = reader.readInt();
		int y = reader.readInt();

		return new MouseButtonPacket(button, down, x, y);
	}

	@Override
	public byte getType() {
		return 4;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[1 /* type */ + 4 /* button */ + 1 /* down */ + 4 /* x */ + 4 /* y */];
		data[0] = (byte) (getType() & 0xff);
		data[1] = (byte) ((button >> 24) & 0xff);
		data[2] = (byte) ((button >> 16) & 0xff);
		data[3] = (byte) ((button >> 8) & 0xff);
		data[4] = (byte) (button & 0xff);
		data[5] = (byte) ((down ? 1 : 0) & 0xff);
		// Negative coordinates keep their two's-complement bytes: x = -1 gives FF FF FF FF, and x
		// = 300 gives 00 00 01 2C.
		data[6] = (byte) ((x >> 24) & 0xff);
		data[7] = (byte) ((x >> 16) & 0xff);
		data[8] = (byte) ((x >> 8) & 0xff);
		data[9] = (byte) (x & 0xff);
		data[10] = (byte) ((y >> 24) & 0xff);
		data[11] = (byte) ((y >> 16) & 0xff);
		data[12] = (byte) ((y >> 8) & 0xff);
		data[13] = (byte) (y & 0xff);
		return data;
	}
	
	public int getButton() {
		return button;
	}
	
	public boolean isDown() {
		return down;
	}
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	@Override
	public String toString() {
		// Button 1 pressed at (10, 20) prints as "Mouse Button 1: DOWN@10,20".
		return "Mouse Button " + button + ": " + (down ? "DOWN" : "UP") + "@" + x + "," + y;
	}

}
