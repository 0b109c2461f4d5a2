/*
 * Encodes a rectangle by its start and end corners as seventeen bytes: type 5, then startX,
 * startY, endX and endY, each a four-byte big-endian integer. read takes them back in that order,
 * and the getters return the corners as given, with no check that start lies before end.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

public class MouseRegionPacket extends MousePacket {

	private int startX;
	private int startY;
	private int endX;
	private int endY;
	
	public MouseRegionPacket(int startX, int startY, int endX, int endY) {
		super();
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
	}
	
	public static MouseRegionPacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		// Fields are read in the order toBytes writes them; swapping any pair would silently mix
		// up the corners.
		int startX = reader.readInt();
		int startY = reader.readInt();
		int endX = reader.readInt();
		int endY = reader.readInt();
		
		return new MouseRegionPacket(startX, startY, endX, endY);
	}

	@Override
	public byte getType() {
		return 5;
	}

	@Override
	public byte[] toBytes() {
		byte[] data = new byte[1 /* type */ + 4 /* startX */ + 4 /* startY */ + 4 /* endX */ + 4 /* endY */];
		data[0] = (byte) (getType() & 0xff);
		// Start corner (10, 20) fills bytes one to eight with 00 00 00 0A 00 00 00 14; the end
		// corner follows in bytes nine to sixteen.
		data[1] = (byte) ((startX >> 24) & 0xff);
		data[2] = (byte) ((startX >> 16) & 0xff);
		data[3] = (byte) ((startX >> 8) & 0xff);
		data[4] = (byte) (startX & 0xff);
		data[5] = (byte) ((startY >> 24) & 0xff);
		data[6] = (byte) ((startY >> 16) & 0xff);
		data[7] = (byte) ((startY >> 8) & 0xff);
		data[8] = (byte) (startY & 0xff);
		data[9] = (byte) ((endX >> 24) & 0xff);
		data[10] = (byte) ((endX >> 16) & 0xff);
		data[11] = (byte) ((endX >> 8) & 0xff);
		data[12] = (byte) (endX & 0xff);
		data[13] = (byte) ((endY >> 24) & 0xff);
		data[14] = (byte) ((endY >> 16) & 0xff);
		data[15] = (byte) ((endY >> 8) & 0xff);
		data[16] = (byte) (endY & 0xff);
		return data;
	}
	
	public int getStartX() {
		return startX;
	}
	
	public int getEndX() {
		return endX;
	}
	
	public int getStartY() {
		return startY;
	}
	
	public int getEndY() {
		return endY;
	}

}
