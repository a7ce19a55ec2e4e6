/*
 * Keeps registered model listeners and fans each of the three change events out to them. The list
 * is created by the first addListener, so notifying before any registration does nothing.
 */
package org.melravan.owl.model;

import java.lang.ref.SoftReference;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds listeners through soft references; listeners that have been collected
 * are dropped while notifying.
 */
public class OWLModelListenerQueue<T> {

    private CopyOnWriteArrayList<SoftReference<OWLModelListener<T>>> listeners;

    public final void addListener(OWLModelListener<T> listener) {
        if (listeners==null)
            listeners = new CopyOnWriteArrayList<SoftReference<OWLModelListener<T>>>();
        // A null listener is accepted, but its reference yields null, so the next notification
        // drops it.
        listeners.add(new SoftReference<OWLModelListener<T>>(listener));
    }

    public final void notifyCleared() {
        if (listeners!=null) {
            // Walking from the end lets remove(i) drop a collected listener without shifting
            // entries still to be visited. As a result, listeners are called newest first, and one
            // added twice is called twice.
            for (int i=listeners.size()-1;i>=0;i--) {
                SoftReference<OWLModelListener<T>> ref = listeners.get(i);
                OWLModelListener<T> listener = ref.get();
                if (listener!=null)
                    listener.cleared();
                else
                    listeners.remove(i);
            }
        }
    }

    public final void notifyObjectInserted(T object) {
        if (listeners!=null) {
            for (int i=listeners.size()-1;i>=0;i--) {
                SoftReference<OWLModelListener<T>> ref = listeners.get(i);
                OWLModelListener<T> listener = ref.get();
                if (listener!=null)
                    listener.inserted(object);
                else
                    listeners.remove(i);
            }
        }
    }

    public final void notifyObjectRemoved(T object) {
        if (listeners!=null) {
            for (int i=listeners.size()-1;i>=0;i--) {
                SoftReference<OWLModelListener<T>> ref = listeners.get(i);
                OWLModelListener<T> listener = ref.get();
                if (listener!=null)
                    listener.removed(object);
                else
                    listeners.remove(i);
            }
        }
    }

}
