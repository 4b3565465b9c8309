package com.pspdfkit.framework;

/** A table holding one vector, such as one ink line's points. */
public final class FlatBufferVector extends FlatBufferTable {
}
