package com.pspdfkit.framework;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Builds a flat buffer back to front: tables with a vtable of field slots, vectors and structs,
 * aligned, little-endian. offset is the write position counted from the buffer's start; offset()
 * is the same place counted from the end, which is how tables and vectors refer to each other.
 */
public final class PropertyBufferBuilder {

    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public ByteBuffer buffer;
    public int offset;
    public int minAlign = 1;
    public boolean forceDefaults;
    public boolean finished;
    private int[] vtable;
    private int objectStart;
    private int vectorLength;

    public PropertyBufferBuilder(byte unused) {
        buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
        offset = buffer.capacity();
    }

    public final int offset() {
        return buffer.capacity() - offset;
    }

    /** Makes room for additional bytes after padding to size's alignment. */
    public final void prep(int size, int additional) {
        if (size > minAlign) {
            minAlign = size;
        }
        final int padding = (~(buffer.capacity() - offset + additional) + 1) & (size - 1);
        while (offset < padding + size + additional) {
            final int oldSize = buffer.capacity();
            final byte[] grown = new byte[oldSize * 2];
            System.arraycopy(buffer.array(), 0, grown, oldSize, oldSize);
            buffer = ByteBuffer.wrap(grown).order(ByteOrder.LITTLE_ENDIAN);
            offset += oldSize;
        }
        for (int i = 0; i < padding; i++) {
            buffer.put(--offset, (byte) 0);
        }
    }

    public final void putInt(int value) {
        buffer.putInt(offset -= 4, value);
    }

    public final void putFloat(float value) {
        buffer.putFloat(offset -= 4, value);
    }

    private void putShort(int value) {
        prep(2, 0);
        buffer.putShort(offset -= 2, (short) value);
    }

    public final void addByte(byte value) {
        prep(1, 0);
        buffer.put(--offset, value);
    }

    public final void addSlot(int slot) {
        vtable[slot] = offset();
    }

    public final void addInt(int slot, int value) {
        prep(4, 0);
        putInt(value);
        addSlot(slot);
    }

    public final void addFloat(int slot, float value) {
        prep(4, 0);
        putFloat(value);
        addSlot(slot);
    }

    public final void addBoolean(int slot, boolean value) {
        addByte((byte) (value ? 1 : 0));
        addSlot(slot);
    }

    /** Writes a reference to an earlier written offset, relative to where it lands. */
    public final void addOffset(int target) {
        prep(4, 0);
        putInt(offset() - target + 4);
    }

    public final void addOffset(int slot, int target) {
        addOffset(target);
        addSlot(slot);
    }

    public final void addFieldOffset(int slot, int target) {
        addOffset(slot, target);
    }

    public final void startObject(int slots) {
        vtable = new int[slots];
        objectStart = offset();
    }

    /** Closes the table: its vtable lists each slot's distance from the table start. */
    public final int endObject() {
        prep(4, 0);
        putInt(0);
        final int tableOffset = offset();
        for (int i = vtable.length - 1; i >= 0; i--) {
            putShort(vtable[i] != 0 ? tableOffset - vtable[i] : 0);
        }
        putShort(tableOffset - objectStart);
        putShort((vtable.length + 2) * 2);
        buffer.putInt(buffer.capacity() - tableOffset, offset() - tableOffset);
        vtable = null;
        return tableOffset;
    }

    public final void startVector(int elementSize, int count, int alignment) {
        prep(4, elementSize * count);
        prep(alignment, elementSize * count);
        vectorLength = count;
    }

    public final int endVector() {
        putInt(vectorLength);
        return offset();
    }

    /** Closes a vector of string bytes written by hand after startVector. */
    public final int createString() {
        return endVector();
    }

    public final void finishObject(int rootOffset) {
        addOffset(rootOffset);
    }
}
