/*
 * Turns a packet into a key packet. A key packet goes through mapSame, which keeps each of its
 * fields unless this remapper sets one: a nonzero character, a key code other than ANY, or a
 * direction other than ANY. Any other packet goes through mapOther, which builds the key packet
 * from the remapper's fields alone.
 */
package com.obvivik.deskdock.bindings;

import com.obvivik.deskdock.input.KeyPacket;
import com.obvivik.deskdock.input.Packet;

public class KeyRemapper extends EventMapper<KeyPacket> {

    private final int keyCode;
    private final char character;
    private final int direction;

    public KeyRemapper(int keyCode) {
        this(keyCode, (char) 0, Matchers.ANY);
    }

    public KeyRemapper(int keyCode, char character, int direction) {

        this.keyCode = keyCode;
        this.character = character;
        this.direction = direction;
    }

    public KeyRemapper(int keyCode, int direction) {
        this(keyCode, (char) 0, direction);
    }

    @Override
    public Class getEventClass() {
        return KeyPacket.class;
    }

    @Override
    public KeyPacket mapOther(Packet packet) {
        // With direction ANY the result is a released key, since Integer.MIN_VALUE is not above 0.
        return new KeyPacket(this.keyCode, this.character, this.direction > 0);
    }

    @Override
    public KeyPacket mapSame(KeyPacket packet) {
        char character = packet.getCharacter();
        int keyCode = packet.getKeyCode();
        boolean pressed = packet.isPressed();

        if (this.character != 0)
            character = this.character;

        if (this.keyCode != Matchers.ANY)
            keyCode = this.keyCode;

        if (this.direction != Matchers.ANY)
            pressed = this.direction > 0;

        return new KeyPacket(keyCode, character, pressed);
    }

}
