/*
 * Reads big-endian values one after another from a byte array, moving a cursor past each. The
 * reads check no bounds, so reading past the end throws ArrayIndexOutOfBoundsException from the
 * array access.
 */
package com.obvivik.deskdock.transfer;

import com.obvivik.deskdock.helpers.DeviceUtils;

import java.nio.charset.Charset;

public class ByteReader {
    private byte[] data;
    private int position;

    public ByteReader(byte[] data, int position) {
        this.data = data;
        this.position = position;
    }


    public boolean readBoolean() {
        // Any nonzero byte reads as true.
        boolean result = (data[position] & 0xff) > 0;
        position += 1;
        return result;
    }

    public byte readByte() {
        byte result = (byte) (data[position] & 0xff);
        position += 1;
        return result;
    }

    public byte[] readRemaining() {
        byte[] result = DeviceUtils.copyRange(data, position, data.length);
        position = data.length;
        return result;
    }

    public char readChar() {
        // For example, bytes 0x12 0x34 give char 0x1234.
        char result = (char) (((data[position] & 0xff) << 8)
                | (data[position + 1] & 0xff));
        position += 2;
        return result;
    }

    public int readInt() {
        // For example, bytes 00 00 01 02 give 258.
        int result = (data[position] & 0xff) << 24
                | (data[position + 1] & 0xff) << 16
                | (data[position + 2] & 0xff) << 8
                | (data[position + 3] & 0xff);
        position += 4;
        return result;
    }

    public String readString(Charset charset) {
        // The 4-byte length prefix counts bytes, not characters, and the position moves by that
        // byte count.
        int length = readInt();
        String result = new String(data, position, length, charset);
        position += length;
        return result;
    }

    public long readLong() {
        // The 0xffL masks widen each byte to long first; with int masks, shifts of 32 or more
        // would wrap modulo 32.
        long result = ((data[position] & 0xffL) << 56)
                | ((data[position + 1] & 0xffL) << 48)
                | ((data[position + 2] & 0xffL) << 40)
                | ((data[position + 3] & 0xffL) << 32)
                | ((data[position + 4] & 0xffL) << 24)
                | ((data[position + 5] & 0xffL) << 16)
                | ((data[position + 6] & 0xffL) << 8)
                | ((data[position + 7] & 0xffL));
        position += 8;
        return result;
    }

    public String readRemainingString(Charset charset) {
        String result = new String(data, position, data.length - position, charset);
        position = data.length;
        return result;
    }

    public boolean isEmpty() {
        // Looks only at the array, not at how much is left to read; isAtEnd covers that.
        return data == null || data.length == 0;
    }

    public boolean isAtEnd() {
        return position == data.length;
    }
}
