package com.pspdfkit.framework;

/** A point struct: x, y and a spare float. */
public final class FlatBufferPoint extends FlatBufferStruct<FlatBufferPoint> {
}
