/*
 * Base of every packet; parse reads the leading type byte and hands the rest of the reader to the
 * matching subclass, and each subclass writes that same byte first in toBytes.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

public abstract class Packet {

	public static Packet parse(ByteReader reader) {
		if (reader == null) {
			return null;
		}
		
		// The code here must match the subclass's getType and the dispatcher's switch; an unknown
		// code, or a subclass finding no bytes left, yields null.
		byte type = reader.readByte();
		
		switch(type) {
		case 0:
			return StatePacket.read(reader);
		case 1:
			return ClipboardPacket.read(reader);
		case 2:
			return KeyPacket.read(reader);
		case 3:
			return MouseMovePacket.read(reader);
		case 4:
			return MouseButtonPacket.read(reader);
		case 5:
			return MouseRegionPacket.read(reader);
		case 6:
			return ImagePacket.read(reader);
		case 7:
			return StringFlagPacket.read(reader);
		default:
			return null;
		}
	}
	
	public abstract byte getType();
	
	public abstract byte[] toBytes();
}
