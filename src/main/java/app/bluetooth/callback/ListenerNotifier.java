/*
 * Runnable that hands each item of a listener list to one action; a null or empty list or a null
 * action does nothing.
 */
package app.bluetooth.callback;

import java.util.ArrayList;

public class ListenerNotifier<T> implements Runnable{
    private final ArrayList<T> items;
    private final Listener<T> listener;

    public ListenerNotifier(ArrayList<T> items, Listener<T> listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (items == null || items.isEmpty() || listener == null) return;
        // Iterates a copy, so listeners may unregister mid-loop.
        for (T item : new ArrayList<>(items)) {
            listener.accept(item);
        }
    }
}
