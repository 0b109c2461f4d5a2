/*
 * Parent of the move, button and region packets, all sent to mouse handling.
 */
package com.obvivik.deskdock.input;

public abstract class MousePacket extends Packet {

}
