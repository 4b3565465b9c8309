package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A struct read in place from a flat buffer. */
public class FlatBufferStruct<T extends FlatBufferStruct<T>> {
    public int offset;
    public ByteBuffer buffer;

    @SuppressWarnings("unchecked")
    public final T init(int offset, ByteBuffer buffer) {
        this.offset = offset;
        this.buffer = buffer;
        return (T) this;
    }
}
