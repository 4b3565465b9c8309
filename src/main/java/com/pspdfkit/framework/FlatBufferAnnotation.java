package com.pspdfkit.framework;

/** The annotation table; its type sits in slot 4 as a byte. */
public final class FlatBufferAnnotation extends FlatBufferTable {

    public final int getType() {
        final int fieldOffset = getOffset(4);
        return fieldOffset != 0 ? buffer.get(fieldOffset + offset) : 0;
    }

    /** Markup rects sit in slot 14. */
    public final int getRectCount() {
        final int fieldOffset = getOffset(14);
        return fieldOffset != 0 ? getVectorLength(fieldOffset) : 0;
    }

    /** Ink paths sit in slot 18. */
    public final int getPathCount() {
        final int fieldOffset = getOffset(18);
        return fieldOffset != 0 ? getVectorLength(fieldOffset) : 0;
    }
}
