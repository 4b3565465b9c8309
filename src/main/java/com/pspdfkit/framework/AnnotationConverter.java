/*
 * Converts annotation data between a FlatBuffers-style table and an annotation property
 * dictionary. writeAnnotation first reads the properties shared by every annotation. It then reads
 * the extra fields of markup, free text, link, note or ink annotations, chosen by the type. Each
 * field is looked up by its vtable slot and stored under a numeric dictionary key. The write
 * helpers put the same layouts into a PropertyBufferBuilder, back to front, so what they write
 * reads back through the same offsets and strides.
 */
package com.pspdfkit.framework;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.framework.jni.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class AnnotationConverter {

    /**
     * Copies the fields of the flat buffer annotation table into the property dictionary.
     * Each property is read from its vtable slot and stored under its numeric dictionary key.
     */
    public static void writeAnnotation(FlatBufferAnnotation table, AnnotationPropertyDictionary dict) {
        // The type only chooses which extra fields the switch below reads; the common fields are
        // read whatever it is.
        final AnnotationType type = Converters.FBSAnnotationTypeToAnnotationType(table.getType());

        // Every read follows one pattern. getOffset returns 0 when the slot is absent, and the
        // property then gets a default (0, 0.0F, false or null). Otherwise it is read at
        // table.offset plus the slot offset.
        int fieldOffset = table.getOffset(10);
        // The slot holds a long that is narrowed to int, keeping only its low 32 bits.
        dict.setObject(0, Integer.valueOf((int) (fieldOffset != 0 ? table.buffer.getLong(fieldOffset + table.offset) : 0L)));

        fieldOffset = table.getOffset(6);
        dict.setObject(1, Integer.valueOf(fieldOffset != 0 ? table.buffer.getInt(fieldOffset + table.offset) : 0));

        fieldOffset = table.getOffset(86);
        dict.setObject(2, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);

        fieldOffset = table.getOffset(76);
        dict.setObject(3, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);

        fieldOffset = table.getOffset(80);
        dict.setObject(4, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);

        fieldOffset = table.getOffset(94);
        dict.setObject(6, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);

        FlatBufferTimestamp ts = new FlatBufferTimestamp();
        fieldOffset = table.getOffset(88);
        // An absent timestamp gives a null Date; a present one holding 60 becomes a Date 60000 ms
        // after the epoch.
        dict.setObject(7, readDate(fieldOffset != 0 ? ts.init(fieldOffset + table.offset, table.buffer) : null));

        ts = new FlatBufferTimestamp();
        fieldOffset = table.getOffset(90);
        dict.setObject(8, readDate(fieldOffset != 0 ? ts.init(fieldOffset + table.offset, table.buffer) : null));

        final FlatBufferRect rect = new FlatBufferRect();
        fieldOffset = table.getOffset(12);
        dict.setRect(readRect(fieldOffset != 0 ? rect.init(fieldOffset + table.offset, table.buffer) : null));

        FlatBufferLong longProperty = new FlatBufferLong();
        fieldOffset = table.getOffset(26);
        // An absent slot stores null here rather than 0, unlike the plain Integer reads above.
        dict.setObject(10, toInteger(fieldOffset != 0 ? longProperty.init(fieldOffset + table.offset, table.buffer) : null));

        fieldOffset = table.getOffset(38);
        dict.setObject(11, Float.valueOf(fieldOffset != 0 ? table.buffer.getFloat(fieldOffset + table.offset) : 0.0F));

        fieldOffset = table.getOffset(78);
        dict.setObject(5, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);


        // Types not listed here end up with only the common properties.
        switch (type) {
            case STRIKEOUT:
            case HIGHLIGHT:
            case SQUIGGLY:
            case UNDERLINE: {
                // Markup rects are a vector of 16-byte structs of four floats, so rect i starts at
                // the vector start plus i * 16. With no rects, key 5000 is left unset rather than
                // given an empty list.
                if (table.getRectCount() > 0) {
                    List<RectF> rects = new ArrayList<>();
                    for (int i = 0; i < table.getRectCount(); i++) {
                        FlatBufferRect rectProperty = new FlatBufferRect();
                        int rectsOffset = table.getOffset(14);
                        // If the vector slot is absent, null is added for that index.
                        rects.add(readRect(rectsOffset != 0
                                ? rectProperty.init(table.getVectorStart(rectsOffset) + i * 16, table.buffer) : null));
                    }
                    dict.setObject(5000, rects);
                }
                break;
            }

            case FREETEXT: {
                fieldOffset = table.getOffset(52);
                dict.setObject(1001, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);

                fieldOffset = table.getOffset(54);
                dict.setObject(1002, Float.valueOf(fieldOffset != 0 ? table.buffer.getFloat(fieldOffset + table.offset) : 0.0F));

                longProperty = new FlatBufferLong();
                fieldOffset = table.getOffset(32);
                dict.setObject(1003, toInteger(fieldOffset != 0 ? longProperty.init(fieldOffset + table.offset, table.buffer) : null));

                longProperty = new FlatBufferLong();
                fieldOffset = table.getOffset(34);
                dict.setObject(1004, toInteger(fieldOffset != 0 ? longProperty.init(table.offset + fieldOffset, table.buffer) : null));

                fieldOffset = table.getOffset(100);
                // Reads one signed byte, so 0xFF widens to -1, not 255.
                dict.setObject(1000, Integer.valueOf(fieldOffset != 0 ? (int) table.buffer.get(fieldOffset + table.offset) : 0));
                break;
            }

            case LINK: {
                final FlatBufferAction action = new FlatBufferAction();
                fieldOffset = table.getOffset(20);
                // The slot holds a relative offset that getIndirect follows to the action table;
                // an absent slot hands null to the converter.
                dict.setObject(3000, Converters.nativeActionToAction(fieldOffset != 0
                        ? action.init(table.getIndirect(fieldOffset + table.offset), table.buffer) : null));
                break;
            }

            case NOTE: {
                fieldOffset = table.getOffset(24);
                dict.setObject(4000, fieldOffset != 0 ? table.getString(fieldOffset + table.offset) : null);

                fieldOffset = table.getOffset(102);
                // Stores true only when the slot exists and its byte is nonzero.
                dict.setObject(4001, fieldOffset != 0 && table.buffer.get(fieldOffset + table.offset) != 0);
                break;
            }

            case INK: {
                fieldOffset = table.getOffset(98);
                dict.setObject(2000, fieldOffset != 0 ? table.buffer.get(fieldOffset + table.offset) != 0 : false);

                fieldOffset = table.getOffset(36);
                dict.setObject(2002, Float.valueOf(fieldOffset != 0 ? table.buffer.getFloat(fieldOffset + table.offset) : 0.0F));

                // Slot 18 holds a vector of 4-byte relative offsets, one per path table. Each path
                // table keeps its points in slot 4 as 12-byte structs with x at +0 and y at +4,
                // the layout writePointLists produces.
                if (table.getPathCount() > 0) {
                    List<List<PointF>> paths = new ArrayList<>();
                    for (int i = 0; i < table.getPathCount(); i++) {
                        FlatBufferVector pathPoints = new FlatBufferVector();
                        int pathsOffset = table.getOffset(18);
                        if (pathsOffset != 0) {
                            pathPoints.offset = table.getIndirect(table.getVectorStart(pathsOffset) + i * 4);
                            pathPoints.buffer = table.buffer;
                        } else {
                            pathPoints = null;
                        }
                        int pointsOffset = pathPoints.getOffset(4);
                        final int pointCount = pointsOffset != 0 ? pathPoints.getVectorLength(pointsOffset) : 0;
                        // Paths with no points are skipped, so the list can be shorter than the
                        // stored vector: paths of 3, 0 and 5 points give a list of two paths.
                        if (pointCount > 0) {
                            ArrayList<PointF> points = new ArrayList<>(pointCount);
                            for (int j = 0; j < pointCount; j++) {
                                FlatBufferPoint point = new FlatBufferPoint();
                                int pointVectorOffset = pathPoints.getOffset(4);
                                if (pointVectorOffset != 0) {
                                    point.offset = pathPoints.getVectorStart(pointVectorOffset) + j * 12;
                                    point.buffer = pathPoints.buffer;
                                } else {
                                    point = null;
                                }
                                points.add(point != null
                                        ? new PointF(point.buffer.getFloat(point.offset + 0), point.buffer.getFloat(point.offset + 4))
                                        : null);
                            }
                            paths.add(points);
                        }
                    }
                    // Set whenever the path count is positive, even if every path was skipped and
                    // the list is empty.
                    dict.setObject(2001, paths);
                }
                break;
            }
        }
    }

    /**
     * Null passes through; otherwise the long is cast to int, dropping its high 32 bits.
     */
    private static Integer toInteger(FlatBufferLong property) {
        if (property == null) {
            return null;
        }
        return (int) property.getValue();
    }

    /**
     * Writes a 4-byte aligned int and returns the builder offset where it lands; null writes
     * nothing and returns null.
     */
    static Integer writeInteger(Integer i, PropertyBufferBuilder builder) {
        if (i == null) {
            return null;
        }
        long value = i.intValue();
        builder.prep(4, 4);
        builder.putInt((int) value);
        return builder.offset();
    }

    /**
     * Null gives null; otherwise the stored seconds are scaled to milliseconds.
     */
    private static Date readDate(FlatBufferTimestamp data) {
        if (data == null) {
            return null;
        }
        // Timestamps are stored in seconds.
        return new Date(1000L * data.buffer.getLong(data.offset + 0));
    }

    static Integer writeDate(Date d, PropertyBufferBuilder builder) {
        if (d == null) {
            return null;
        }

        // Integer division drops the milliseconds: 1500 ms is stored as 1 s and reads back as a
        // Date at 1000 ms.
        long seconds = d.getTime() / 1000L;
        builder.prep(8, 8);
        // offset is moved down by 8 before the put, after prep aligned it to 8 bytes, the same
        // back-to-front order the other writers follow.
        builder.buffer.putLong(builder.offset -= 8, seconds);
        return builder.offset();
    }

    /**
     * Slots +0, +4, +8 and +12 hold left, bottom, right and top: floats 10, 20, 30, 40 give
     * RectF(10, 40, 30, 20), so top is 40 and bottom 20.
     */
    private static RectF readRect(FlatBufferRect data) {
        if (data == null) {
            return null;
        }
        return new RectF(data.buffer.getFloat(data.offset + 0), data.buffer.getFloat(data.offset + 12),
                data.buffer.getFloat(data.offset + 8), data.buffer.getFloat(data.offset + 4));
    }

    static Integer writeRect(RectF r, PropertyBufferBuilder builder) {
        if (r == null) {
            return null;
        }
        return FlatBufferRect.createRect(builder, r.left, r.bottom, r.right, r.top);
    }

    /**
     * Each inner list becomes a vector of 12-byte points wrapped in a one-field table, and the
     * result is a vector of offsets to those tables, the layout the INK case reads.
     */
    static int writePointLists(List<List<PointF>> lists, PropertyBufferBuilder builder) {
        int[] offsets = new int[lists.size()];
        int i = 0;
        for (List<PointF> list : lists) {
            builder.startVector(12, list.size(), 4);

            // Points go in last to first because the builder grows back to front, so the finished
            // vector reads in the list's own order.
            for (int j = list.size() - 1; j >= 0; j--) {
                PointF point = list.get(j);
                float x = point.x;
                float y = point.y;
                // Point struct: x, y and a zero padding float, written back to front.
                builder.prep(4, 12);
                builder.putFloat(0.0F);
                builder.putFloat(y);
                builder.putFloat(x);
                builder.offset();
            }

            int pointVectorOffset = builder.endVector();
            builder.startObject(1);
            // Field 0 is the one the reader finds at vtable slot 4.
            builder.addFieldOffset(0, pointVectorOffset);
            int offset = builder.endObject();
            // An empty inner list still gets an empty vector and table; the reader later drops it.
            offsets[i++] = offset;
        }

        builder.startVector(4, offsets.length, 4);
        // Reverse order puts table i at vector index i.
        for (int j = offsets.length - 1; j >= 0; j--) {
            builder.addOffset(offsets[j]);
        }
        return builder.endVector();
    }

    static int writeRectList(List<RectF> rectList, PropertyBufferBuilder builder) {
        // 16-byte elements match the reader's i * 16 stride, and reverse order keeps rect i at
        // index i.
        builder.startVector(16, rectList.size(), 4);
        for (int i = rectList.size() - 1; i >= 0; i--) {
            RectF rect = rectList.get(i);
            FlatBufferRect.createRect(builder, rect.left, rect.bottom, rect.right, rect.top);
        }
        return builder.endVector();
    }
}
