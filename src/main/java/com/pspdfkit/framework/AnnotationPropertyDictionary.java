/*
 * Keeps annotation properties in an int-keyed sparse array and records which keys changed, so only
 * those changes are sent to the native annotation. Each setter stores its value and records the
 * key under a lock on the map. The getters all go through getValue, which type-checks the stored
 * object. applyTo encodes the changed keys in two passes: first strings, rects and lists as
 * separate entries, then a table that points at them. It then hands the bytes to the
 * AnnotationProvider and forgets the changed keys. clear() drops pending changes without sending
 * them, while clone, equals and hashCode work on the stored values.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.SparseArrayCompat;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.PSPDFInvalidLicenseException;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.Date;
import java.util.List;
import java.util.Locale;

/** In-memory storage for annotation properties. */
public final class AnnotationPropertyDictionary implements Cloneable {
    /**
     * Every setter sets this flag and only clear() resets it. applyTo empties dirtyKeys but leaves
     * the flag set, so isDirty() can stay true while hasProperties() is false.
     */
    private boolean dirty;

    /**
     * Starts empty with no changed keys, so every getter returns null or its default until
     * something is set.
     */
    public AnnotationPropertyDictionary() {
        properties = new SparseArrayCompat<>();
        dirtyKeys = new UniqueLinkedList<>();
        dirty = false;
    }

    /**
     * Used by clone to wrap the copied map and key list, which the new instance keeps as its own
     * state.
     */
    private AnnotationPropertyDictionary(SparseArrayCompat<Object> properties, UniqueLinkedList<Integer> dirtyKeys, boolean dirty) {
        this.properties = properties;
        this.dirtyKeys = dirtyKeys;
        this.dirty = dirty;
    }

    public final void setInteger(int key, Integer value) {
        // Every setter does the same steps under the map's lock: store the value, record the key
        // as changed, raise the flag. applyTo holds the same lock, so a setter cannot interleave
        // with encoding.
        synchronized (properties) {
            properties.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public final void setString(int key, String value) {
        synchronized (properties) {
            // A null value is kept as a null entry, whereas setObject removes the key. hasValue
            // and getString both report nothing for such a key.
            properties.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public final void setRect(RectF value) {
        synchronized (properties) {
            // Always writes key 9, the same key applyTo overwrites with the rect returned by the
            // provider.
            properties.put(9, value);
            dirtyKeys.add(9);
            dirty = true;
        }
    }

    public final void setDate(int key, Date value) {
        synchronized (properties) {
            // Stores an ImmutableDate built from the value instead of the caller's Date object;
            // null stays null.
            properties.put(key, value == null ? null : new ImmutableDate(value));
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public final void setBoolean(int key, boolean value) {
        synchronized (properties) {
            // The primitive is boxed to Boolean, the type getBoolean asks getValue for.
            properties.put(key, value);
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    public final void setObject(int key, Object value) {
        synchronized (properties) {
            // Null removes the entry entirely, yet the key is still recorded as changed, so
            // applyTo still visits it.
            if (value == null) {
                properties.remove(key);
            } else {
                properties.put(key, value);
            }
            dirtyKeys.add(key);
            dirty = true;
        }
    }

    /** Copies the property map and the dirty keys. */
    @NonNull
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        // The result of super.clone() is discarded. The copy gets its own cloned map and
        // changed-key list, so later sets on either instance do not reach the other.
        super.clone();

        return new AnnotationPropertyDictionary(properties.clone(), (UniqueLinkedList<Integer>) dirtyKeys.clone(), dirty);
    }

    /** String representation of the property dictionary. */
    @NonNull
    @Override
    public final String toString() {
        // Only the stored values appear; the changed keys and the dirty flag are left out.
        return "AnnotationPropertyDictionary" + "{" + properties.toString() + '}';
    }

    /** Checks if a value with this key exists. Those values can be retrieved via the getX functions. */
    private boolean hasValue(int key) {
        synchronized (properties) {
            // A key set to null through setString counts as absent here, just like a key never
            // set.
            return properties.get(key) != null;
        }
    }

    @Nullable
    public final <T> T getValue(int key, @NonNull Class<T> type) {
        synchronized (properties) {
            // Null and missing entries both return null. A value of another type throws instead of
            // converting: after setInteger(10, 3), getValue(10, Float.class) throws
            // IllegalArgumentException, and so does getFloat(10).
            Object value = properties.get(key);

            if (value == null) {
                return null;
            } else if (type.isInstance(value)){
                return type.cast(value);
            } else {
                throw new IllegalArgumentException("Property with key " + key + " is not a " + type.getName());
            }
        }
    }

    /** @return String representation of the given property. Null if there is none. */
    public final String getString(int key) {
        return getValue(key, String.class);
    }

    @Nullable
    private Integer getInteger(int key) {
        return getValue(key, Integer.class);
    }

    public final float getFloat(int key) {
        // A missing key reads as 0.0f; only a stored Float is accepted.
        Float value = getValue(key, Float.class);
        return value == null ? 0.0f : value;
    }

    public final int getInt(int key, int defaultValue) {
        // A missing or null key yields defaultValue; for example getInt(1000, 0) gives 0 when
        // nothing is set, which is how applyTo reads key 1000.
        Integer value = getValue(key, Integer.class);
        return value != null ? value : defaultValue;
    }

    /** @return the date as a java.util.Date object. */
    public final Date getDate(int key) {
        return getValue(key, Date.class);
    }

    /** @return the boolean value for the given type. */
    public final boolean getBoolean(int key) {
        Boolean value = getValue(key, Boolean.class);
        // A missing key reads as false, so applyTo writes false for a boolean key removed through
        // setObject(key, null).
        return value == null ? false : value;
    }

    /** Forgets all changed keys and resets the dirty flag; the stored values are kept. */
    public final void clear() {
        synchronized (properties) {
            // Values stay in the map, so a later applyTo sends nothing for them until they are set
            // again.
            dirtyKeys.clear();
            dirty = false;
        }
    }

    /** True if any properties were changed. */
    public final boolean hasProperties() {
        synchronized (properties) {
            // Counts the pending keys, which both applyTo and clear() empty.
            return dirtyKeys.size() > 0;
        }
    }

    /** Returns true if any property was set since the last call to clear(). */
    public final boolean isDirty() {
        synchronized (properties) {
            return dirty;
        }
    }

    /** Serializes the changed properties into a flatbuffer and applies them to the native annotation. */
    public final void applyTo(@NonNull AnnotationProvider provider, @NonNull NativeAnnotation annotationHandle) {
        // The whole encode-and-apply runs under the map lock. The local builder below is also
        // named properties, so after its declaration the field must be reached as this.properties.
        synchronized (properties) {
            if (dirtyKeys.size() == 0) {
                return;
            }

            if ((dirtyKeys.size() > 0)) {
                // Without the licence feature this throws before anything is encoded, leaving the
                // changed keys pending.
                if (!AnnotationSaver.getLicense().isAnnotationEditingSupported()) {
                    throw new PSPDFInvalidLicenseException("Your license does not allow annotation editing.");
                }
            }

            final PropertyBufferBuilder properties = new PropertyBufferBuilder((byte) 0);

            // Other entries need to be serialized into their own sub-objects.
            // We pass this map to the big serialization loop below so we can reuse it.
            SparseArrayCompat<Integer> offsetMap = new SparseArrayCompat<>();

            // convert the object or this dirty field to Flatbuffer offsets
            for (int key : dirtyKeys) {
                // First pass: anything stored as its own entry (point lists, the rect, the rect
                // list, strings) is written before startObject opens the table. The table only
                // holds their offsets, which offsetMap keeps under each property key.
                switch (key) {
                    case 2001:
                    {
                        List points = (List) getValue(key, Object.class);
                        // A null list writes nothing; the fallback below then records 0 for the
                        // key.
                        if (points != null) {
                            offsetMap.put(key, AnnotationConverter.writePointLists(points, properties));
                        }
                    }
                    break;
                    case 9:
                    {
                        offsetMap.put(key, AnnotationConverter.writeRect(getValue(key, RectF.class), properties));
                    }
                    break;
                    case 5000:
                    {
                        //noinspection unchecked
                        List<RectF> rects = (List<RectF>) getValue(key, Object.class);
                        if (rects != null) {
                            offsetMap.put(key, AnnotationConverter.writeRectList(rects, properties));
                        }
                    }
                    break;
                    // String properties.
                    case 1001:
                    case 2:
                    case 3:
                    case 6:
                    case 4000:
                    case 5:
                    case 4:
                    {
                        if (getString(key) != null) {
                            byte[] encodedString = getString(key).getBytes(PropertyBufferBuilder.UTF_8);
                            // Builds the string by hand. The buffer fills from its end, so the
                            // terminating zero byte goes in first. The offset then moves back by
                            // the byte length and the UTF-8 bytes are copied there; "ab" moves it
                            // back by 2 after the zero byte. createString then yields the offset
                            // stored for the key.
                            properties.addByte((byte) 0);
                            properties.startVector(1, encodedString.length, 1);
                            properties.offset -= encodedString.length;
                            properties.buffer.position(properties.offset);
                            properties.buffer.put(encodedString, 0, encodedString.length);
                            int newOffset = properties.createString();
                            offsetMap.put(key, newOffset);
                        }
                    }
                    break;
                }

                // Fallback, used to apply simple int and float properties. Complex objects will already have an offset set.
                if (offsetMap.indexOfKey(key) < 0) {
                    offsetMap.put(key, 0);
                }
            }

            // Second pass: writes each changed key into its slot of the open table, in dirtyKeys
            // order, from the offsets gathered above or from plain values.
            properties.startObject(58);

            for (int key : dirtyKeys) {
                switch (key) {
                    // Keys 0 and 1 are accepted but produce no slot, so setting them never makes
                    // applyTo throw.
                    case 0: // not serialized
                    {

                    }
                    break;
                    case 1: // not serialized
                    {
                    }
                    break;
                    case 2:
                    {
                        // String slots are skipped when the value is null, leaving that field out
                        // of the table.
                        if (hasValue(key)) {
                            properties.addInt(41, offsetMap.get(key));
                        }
                    }
                    break;
                    case 3:
                    {
                        if (hasValue(key)) {
                            properties.addInt(36, offsetMap.get(key));
                        }
                    }
                    break;
                    case 4:
                    {
                        if (hasValue(key)) {
                            properties.addInt(38, offsetMap.get(key));
                        }
                    }
                    break;
                    case 5:
                    {
                        if (hasValue(key)) {
                            properties.addInt(37, offsetMap.get(key));
                        }
                    }
                    break;
                    case 6:
                    {
                        if (hasValue(key)) {
                            properties.addInt(45, offsetMap.get(key));
                        }
                    }
                    break;
                    case 7:
                    {
                        // When the converter returns null, the slot is left out.
                        final Integer offset = AnnotationConverter.writeDate(getDate(key), properties);
                        if (offset != null) {
                            properties.addOffset(42, offset);
                        }
                    }
                    break;
                    case 8:
                    {
                        final Integer offset = AnnotationConverter.writeDate(getDate(key), properties);
                        if (offset != null) {
                            properties.addOffset(43, offset);
                        }
                    }
                    break;
                    case 9:
                    {
                        final Integer offset = AnnotationConverter.writeRect(getValue(key, RectF.class), properties);
                        if (offset != null) {
                            properties.addOffset(4, offset);
                        }
                    }
                    break;
                    case 10:
                    {
                        final Integer offset = AnnotationConverter.writeInteger(getInteger(key), properties);
                        if (offset != null) {
                            properties.addOffset(11, offset);
                        }
                    }
                    break;
                    case 11:
                    {
                        // Float slots are always written, with 0.0f for a missing value.
                        properties.addFloat(17, getFloat(key));
                    }
                    break;
                    case 1000:
                    {
                        // Narrowing to byte keeps only the low 8 bits, so 258 becomes 2. A zero is
                        // written only when the builder forces defaults.
                        byte value = (byte) getInt(key, 0);
                        if (properties.forceDefaults || value != 0) {
                            properties.addByte(value);
                            properties.addSlot(48);
                        }
                    }
                    break;
                    case 1001:
                    {
                        if (hasValue(key)) {
                            properties.addInt(24, offsetMap.get(key));
                        }
                    }
                    break;
                    case 1002:
                    {
                        properties.addFloat(25, getFloat(key));
                    }
                    break;
                    case 1003:
                    {
                        final Integer offset = AnnotationConverter.writeInteger(getInteger(key), properties);
                        if (offset != null) {
                            properties.addOffset(14, offset);
                        }
                    }
                    break;
                    case 1004:
                    {
                        final Integer offset = AnnotationConverter.writeInteger(getInteger(key), properties);
                        if (offset != null) {
                            properties.addOffset(15, offset);
                        }
                    }
                    break;
                    case 2000:
                    {
                        properties.addBoolean(47, getBoolean(key));
                    }
                    break;
                    case 2001:
                    {
                        // Unlike the string slots, this one is written even when the list was
                        // null, using the 0 stored by the fallback.
                        properties.addInt(7, offsetMap.get(key));
                    }
                    break;
                    case 2002:
                    {
                        properties.addFloat(16, getFloat(key));
                    }
                    break;
                    case 4000:
                    {
                        if (getString(key) != null) {
                            properties.addInt(10, offsetMap.get(key));
                        }
                    }
                    break;
                    case 4001:
                    {
                        properties.addBoolean(49, getBoolean(key));
                    }
                    break;
                    case 5000:
                    {
                        properties.addInt(5, offsetMap.get(key));
                    }
                    break;
                    default:
                    {
                        // A key the setters accepted but this switch lacks makes applyTo throw
                        // here, with the table half built and the changed keys still pending.
                        // Every new property key needs a case here.
                        throw new IllegalArgumentException(
                                String.format(
                                        Locale.US,
                                        "Field implementation missing (%d), implement field conversion!",
                                        key));
                    }
                }
            }

            // Closes the table, aligns for the 4-byte root offset and writes it, completing the
            // buffer.
            final int newObjectOffset = properties.endObject();
            properties.prep(properties.minAlign, 4);
            properties.finishObject(newObjectOffset);

            properties.buffer.position(properties.offset);
            properties.finished = true;
            // The encoded bytes run from offset to the end of the buffer; capacity 1024 with
            // offset 900 gives 124 bytes.
            final int size = properties.buffer.capacity() - properties.offset;

            if (properties.finished) {
                final byte[] propertyByteArray = new byte[size];
                properties.buffer.position(properties.offset);
                properties.buffer.get(propertyByteArray);
                // The provider applies the bytes to the native annotation and may return a rect.
                final RectF newRect = provider.setProperties(annotationHandle, propertyByteArray);
                if (newRect != null) {
                    // The returned rect goes straight into the map instead of through setRect, so
                    // key 9 is not marked changed and the next applyTo does not send it back.
                    this.properties.put(9, newRect);
                }

                // Cleared only after the provider returns, so a throw anywhere earlier leaves the
                // keys pending for another attempt.
                dirtyKeys.clear();
            } else {
                throw new AssertionError("FlatBuffers: you can only access the serialized buffer after it has been finished by FlatBufferBuilder.finish().");
            }
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AnnotationPropertyDictionary that = (AnnotationPropertyDictionary) o;

        // Compares only the stored values; changed keys and the dirty flag are ignored, as in
        // hashCode.
        if (properties.size() != that.properties.size()) {
            return false;
        }
        for (int i = 0; i < properties.size(); i++) {
            final int key = properties.keyAt(i);
            // Values are compared by identity first and by equals otherwise.
            if (properties.get(key) != that.properties.get(key)) {
                if ((properties.get(key) == null && that.properties.get(key) != null)) {
                    return false;
                } else if (!properties.get(key).equals(that.properties.get(key))) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Folds each key and value hash in with a factor of 37, in map order. A single entry at
        // key 9 whose value hashes to h gives (0 * 37 + 9) * 37 + h = 333 + h.
        int result = 0;
        for (int i = 0; i < properties.size(); i++) {
            final int key = properties.keyAt(i);
            result = 37 * result + key;
            result = 37 * result + (properties.valueAt(i) == null ? 0 : properties.valueAt(i).hashCode());
        }
        return result;
    }

    /**
     * Besides holding the values, this map is the monitor for every synchronized block in the
     * class.
     */
    @NonNull public final SparseArrayCompat<Object> properties;
    /**
     * Keys set since the last applyTo or clear(), in insertion order. applyTo walks it twice and
     * relies on seeing the same keys both times, which the lock provides.
     */
    @NonNull private final UniqueLinkedList<Integer> dirtyKeys;
}
