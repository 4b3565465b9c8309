package com.pspdfkit.framework;

import java.nio.ByteBuffer;

/** A table describing a link's action. */
public final class FlatBufferAction extends FlatBufferTable {

    public final FlatBufferAction init(int offset, ByteBuffer buffer) {
        this.offset = offset;
        this.buffer = buffer;
        return this;
    }
}
