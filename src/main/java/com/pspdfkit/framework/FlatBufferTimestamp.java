package com.pspdfkit.framework;

/** A struct holding seconds since 1970 as a 64-bit value. */
public final class FlatBufferTimestamp extends FlatBufferStruct<FlatBufferTimestamp> {
}
