/*
 * Holds listeners, with add keeping out duplicates, and delivers actions to them on the main
 * thread through ListenerNotifier. The list is passed by reference, so a posted notifier sees the
 * list as it is when it runs.
 */
package app.bluetooth.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public abstract class MainThreadListeners<T> {
    protected final ArrayList<T> items = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public boolean add(T item) {
        if (item == null) {
            return false;
        }
        // contains is checked first, so re-adding an existing listener returns true without
        // creating a second entry.
        return items.contains(item) || items.add(item);
    }

    public boolean remove(T item) {
        if (item == null || items.isEmpty()) {
            return false;
        }
        return items.remove(item);
    }

    public void clear() {
        items.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    protected void dispatch(Listener<T> l) {
        if (l == null) return;
        Runnable runnable = new ListenerNotifier<>(items, l);
        // Run directly on the main thread, otherwise post to it
        if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
