package com.pspdfkit.framework;

/** A struct holding one 64-bit value. */
public final class FlatBufferLong extends FlatBufferStruct<FlatBufferLong> {

    public final long getValue() {
        return buffer.getLong(offset);
    }
}
