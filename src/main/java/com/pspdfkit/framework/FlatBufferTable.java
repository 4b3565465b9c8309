package com.pspdfkit.framework;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A reader over one table at offset within buffer. Positions passed to getIndirect and getString
 * are absolute buffer positions.
 */
public class FlatBufferTable {
    public int offset;
    public ByteBuffer buffer;

    /**
     * Fetches the offset to the field with the given id.
     */
    public final int getOffset(int id) {
        // The table's first int is a signed distance back to its vtable. The vtable's first short
        // is the vtable size in bytes.
        int vtable = offset - buffer.getInt(offset);
        int vtableSize = buffer.getShort(vtable);
        // Ids at or beyond the vtable size read as absent (0).
        return id < vtableSize ? buffer.getShort(vtable + id) : 0;
    }

    /**
     * Fetches the offset from the given data offset
     */
    public final int getIndirect(int offset) {
        return offset + buffer.getInt(offset);
    }

    /**
     * Fetches a string at the given data offset.
     */
    public final String getString(int offset) {
        // After following the offset, the first int is the byte length and the UTF-8 bytes follow
        // it.
        offset += buffer.getInt(offset);
        if (buffer.hasArray()) {
            return new String(buffer.array(), buffer.arrayOffset() + offset + 4/*length of string*/, buffer.getInt(offset),
                    PropertyBufferBuilder.UTF_8);
        }

        // Reads from a duplicate so the shared buffer's position is not changed. The byte order is
        // set again because duplicate() starts out big-endian.
        final ByteBuffer bb = buffer.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int length = bb.getInt(offset);
        byte[] buffer = new byte[length];
        ((Buffer) bb).position(offset + 4);
        bb.get(buffer);
        return new String(buffer, 0, buffer.length, PropertyBufferBuilder.UTF_8);
    }

    /**
     * Fetches the length of the vector given by the property at
     * the given offset.
     */
    public final int getVectorLength(int fieldOffset) {
        // Unlike getString and getIndirect, this takes an offset relative to the table.
        int vectorOffset = this.offset + fieldOffset;
        vectorOffset += buffer.getInt(vectorOffset);
        return buffer.getInt(vectorOffset);
    }

    /**
     * Fetches the data offset of the vector given by the property at
     * the given offset.
     */
    public final int getVectorStart(int vectorOffset) {
        vectorOffset += offset;
        int vectorDataOffset = vectorOffset + buffer.getInt(vectorOffset);
        return vectorDataOffset + 4;  // data starts after the count
    }
}
