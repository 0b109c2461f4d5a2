/*
 * Delivers decoded packets to the device: send lets the key bindings expand or replace a packet
 * using the current keyboard state, then each resulting packet is routed by type code to the
 * clipboard or the input bridge.
 */
package com.obvivik.deskdock.input;

import android.content.Context;

import com.obvivik.deskdock.free.R;
import com.obvivik.deskdock.bindings.KeyBindings;
import com.obvivik.deskdock.manager.ClipboardSync;
import com.obvivik.deskdock.manager.InputServiceBridge;
import com.obvivik.deskdock.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.List;

public class PacketDispatcher {
	
	private ClipboardSync clipboardSink;
	private InputServiceBridge inputSink;
	private Context context;

	private AppPreferences preferences;
	
	public PacketDispatcher(Context context, InputServiceBridge inputSink, ClipboardSync clipboardSink) {
		super();
		this.context = context;
		preferences = new AppPreferences(context);
		this.inputSink = inputSink;
		this.clipboardSink = clipboardSink;
	}
	
	private void handleClipboard(ClipboardPacket packet) {
		// The sharing preference is checked each time a clipboard packet arrives; when it is off
		// the text is dropped.
		if (preferences.getBoolean(R.string.pref_key_clipboard_sharing)) {
			clipboardSink.setText(packet.getText());			
		}
	}
	
	private void handlePacket(Packet packet) {
		// Casts rely on each type code belonging to one class; codes with no case are ignored.
		switch (packet.getType()) {
		case 1:
			handleClipboard((ClipboardPacket) packet);
			break;
		case 2:
		case 7:
			handleKeyboard((InputPacket) packet);
			break;
		case 0:
			handleState((StatePacket) packet);
			break;
		case 6:
			ImagePacket imagePacket = (ImagePacket) packet;
			inputSink.sendDrop(imagePacket.getEntries());
			break;
		case 4: // fall through
		case 3: // fall through
		case 5:
			handleMouse((MousePacket) packet);
			break;
		}		
	}
	
	private void handleKeyboard(InputPacket packet) {
		inputSink.routeKeyEvent(packet);
	}
	
	private void handleMouse(MousePacket packet) {
		inputSink.sendMouseEvent(packet);
	}
	
	private void handleState(StatePacket packet) {
		inputSink.sendPointerEvent(packet);
	}
	
	public void send(Packet packet) {
		// A null result means the bindings left the packet alone, so it is handled as is;
		// otherwise only the returned packets are handled, in list order, and an empty list
		// handles nothing.
		List<Packet> packets = KeyBindings.dispatch(packet, inputSink.getKeyboardState());
		if (packets == null) {
			packets = new ArrayList<Packet>();
			packets.add(packet);
		}
		for (Packet p : packets) {
			handlePacket(p);
		}
	}
}
