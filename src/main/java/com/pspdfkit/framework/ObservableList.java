/*
 * Keeps unique items and calls an optional listener after each add, remove or clear that actually
 * changes the contents. Changes run under a lock on the item list and the listener is called while
 * that lock is held. Iteration walks a snapshot of the copy-on-write list, so the list can be
 * changed during a loop without breaking it.
 */
package com.pspdfkit.framework;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ObservableList<T> implements Iterable<T> {

    private final OnChangeListener<T> listener;

    // A CopyOnWriteArrayList allows the list to be modified while it is being iterated.
    public final CopyOnWriteArrayList<T> items = new CopyOnWriteArrayList<>();

    public interface OnChangeListener<T> {
        void onChanged();
    }

    public ObservableList(OnChangeListener<T> listener) {
        this.listener = listener;
    }

    public ObservableList() {
        this(null);
    }

    public void add(T item) {
        synchronized (items) {
            // addIfAbsent rejects duplicates, so adding an item that is already present neither
            // changes the list nor notifies.
            if (items.addIfAbsent(item)) {
                notifyListener();
            }
        }
    }

    public void remove(T item) {
        synchronized (items) {
            if (items.remove(item)) {
                notifyListener();
            }
        }
    }

    public void clear() {
        synchronized (items) {
            // Clearing an already empty list does not notify the listener.
            if (!items.isEmpty()) {
                items.clear();
                notifyListener();
            }
        }
    }

    @Override
    public Iterator<T> iterator() {
        synchronized (items) {
            return items.iterator();
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onChanged();
        }
    }
}
