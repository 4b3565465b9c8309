/*
 * Null-tolerant list helpers, a generic immutable pair, and a lookup for the annotation editing
 * configuration that falls back to one lazily built default shared across all calls.
 */
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.configuration.PSPDFConfiguration;
import com.pspdfkit.configuration.annotations.AnnotationEditingConfiguration;

import java.util.ArrayList;
import java.util.List;

public final class CollectionUtils {
    private static AnnotationEditingConfiguration cachedEditingConfig;

    /**
     * The private constructor leaves of as the only way to build a pair.
     */
    public static final class Pair2<K, V> {
        public final K key;
        public final V value;

        private Pair2(K k, V v) {
            this.key = k;
            this.value = v;
        }

        public static <K, V> Pair2<K, V> of(K k, V v) {
            return new Pair2<>(k, v);
        }
    }

    public interface IndexComparator<T> {
        int compare(T t, int i);
    }

    public static <T> T getFirstOrNull(List<T> list) {
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * A null list or an index past the end yields null; the index is expected to be non-negative,
     * since only the upper bound is checked.
     */
    public static <T> T getOrNull(List<T> list, int i) {
        return list != null && list.size() > i ? list.get(i) : null;
    }

    public static <T> ArrayList<T> toArrayList(List<T> list) {
        if (list == null) {
            return null;
        }
        // An ArrayList comes back as the same instance, so changes through the result reach the
        // caller's list; other lists are copied.
        return list instanceof ArrayList ? (ArrayList<T>) list : new ArrayList<>(list);
    }

    /**
     * A null element gives a null list, not a one-element list holding null.
     */
    public static <T> ArrayList<T> wrapInList(T t) {
        if (t == null) {
            return null;
        }
        ArrayList<T> arrayList = new ArrayList<>(1);
        arrayList.add(t);
        return arrayList;
    }

    /**
     * The configuration's own value wins; without one, a default built from the first context seen
     * is cached in the static field and returned on every later call, whatever context is passed.
     */
    public static AnnotationEditingConfiguration getAnnotationEditingConfig(Context context, PSPDFConfiguration configuration) {
        AnnotationEditingConfiguration annotationEditingConfiguration = configuration.getAnnotationEditingConfiguration();
        if (annotationEditingConfiguration == null) {
            if (cachedEditingConfig == null) {
                cachedEditingConfig = new AnnotationEditingConfiguration.Builder(context).build();
            }
            annotationEditingConfiguration = cachedEditingConfig;
        }
        return annotationEditingConfiguration;
    }
}
