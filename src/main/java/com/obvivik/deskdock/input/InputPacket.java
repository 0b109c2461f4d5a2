/*
 * Parent of the key and string-flag packets, which go to keyboard handling.
 */
package com.obvivik.deskdock.input;

public abstract class InputPacket extends Packet {

}
