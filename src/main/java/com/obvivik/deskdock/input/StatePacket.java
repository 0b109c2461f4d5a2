/*
 * Carries an on/off state as a two-byte type-0 packet, the second byte 1 for enabled and 0 for
 * disabled; the dispatcher forwards it to the input bridge as a pointer event.
 */
package com.obvivik.deskdock.input;

import com.obvivik.deskdock.transfer.ByteReader;

public class StatePacket extends Packet {

	private boolean enabled;
	
	public StatePacket(boolean enabled) {
		super();
		this.enabled = enabled;
	}
	
	public static StatePacket read(ByteReader reader) {
		if (reader == null || reader.isEmpty()) {
			return null;
		}
		
		boolean enabled = reader.readBoolean();
		
		return new StatePacket(enabled);
	}
	
	@Override
	public byte getType() {
		return 0;
	}
	
	@Override
	public byte[] toBytes() {
		byte[] data = new byte[1 /* type */ + 1 /*enabled*/];
		data[0] = (byte) (getType() & 0xff);
		data[1] = (byte) ((enabled ? 1 : 0) & 0xff);
		return data;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

}
