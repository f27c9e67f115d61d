/*
 * Reads single bytes and big-endian 16-bit and 32-bit integers from a byte array through a movable
 * cursor; reading past the end yields zero bytes instead of failing.
 */
package com.calnevo.core.utils;

public class CodeReader {

    private final byte[] code;
    private final int size;

    private int pos;

    public CodeReader(byte[] code) {
        this.code = code;
        this.size = code.length;
        this.pos = 0;
    }

    public int readByte() {
        // Past the end it returns 0 without advancing, so truncated input reads as zeros.
        if (pos>=size) return 0;
        return code[pos++] & 0xFF;
    }

    public int readInt() {
        int byte1 = this.readByte();
        int byte2 = this.readByte();
        int byte3 = this.readByte();
        int byte4 = this.readByte();

        // Big-endian: bytes 00 00 01 02 give 258.
        return (byte1<<24) + (byte2<<16) + (byte3<<8) + (byte4<<0);
    }

    public short readShort() {
        int byte1 = this.readByte();
        int byte2 = this.readByte();

        // The cast keeps the sign, so bytes FF FE give -2.
        return (short)((byte1<<8) + (byte2<<0));
    }

    /**
     * Not bounds-checked; a position past the end only makes later reads return 0.
     */
    public void position(int newPosition) {
        this.pos = newPosition;
    }

    public int position() {
        return this.pos;
    }
}
