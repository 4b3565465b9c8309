package com.pspdfkit.framework;

/** A rect struct: left, bottom, right, top as floats. */
public final class FlatBufferRect extends FlatBufferStruct<FlatBufferRect> {

    public static int createRect(PropertyBufferBuilder builder, float left, float bottom, float right, float top) {
        builder.prep(4, 16);
        builder.putFloat(top);
        builder.putFloat(right);
        builder.putFloat(bottom);
        builder.putFloat(left);
        return builder.offset();
    }
}
