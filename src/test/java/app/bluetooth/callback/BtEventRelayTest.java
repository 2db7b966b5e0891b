/*
 * Checks that BtEventRelay forwards BtListener callbacks made on any thread to its listeners on
 * the main looper, in arrival order, and that add, remove and clear change who receives them.
 * recorder builds a proxy listener that writes "name.method" into events. fromWorker runs code on
 * its own thread and waits for it, so the events are posted instead of delivered at once.
 * Robolectric's paused main looper holds posted events until idle() runs them.
 */
package app.bluetooth.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.bluetooth.interfaces.BtListener;
import a.a.a.protocol.base.BaseError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BtEventRelayTest {
    private final BtEventRelay relay = new BtEventRelay();
    private final List<String> events = new ArrayList<>();

    private BtListener recorder(String name) {
        return (BtListener) Proxy.newProxyInstance(BtListener.class.getClassLoader(),
                new Class<?>[]{BtListener.class}, (proxy, method, args) -> {
                    // Equality is answered by identity so the relay can find and remove this
                    // listener; every other call is recorded and returns null, which void
                    // callbacks accept.
                    if (method.getName().equals("equals")) return proxy == args[0];
                    events.add(name + "." + method.getName());
                    return null;
                });
    }

    private static void fromWorker(Runnable work) throws InterruptedException {
        Thread worker = new Thread(work);
        worker.start();
        worker.join();
    }

    @Test
    public void eventsReachListenersOnTheMainThreadInOrder() throws InterruptedException {
        BtListener first = recorder("a");
        assertTrue(relay.add(first));
        // Adding the same listener twice still returns true, yet a.onConnection is delivered only
        // once below.
        assertTrue(relay.add(first));
        fromWorker(() -> {
            relay.onConnection(null, 1);
            relay.onError(new BaseError(1, "x"));
        });
        // Nothing has arrived yet because the main looper has not run.
        assertEquals(List.of(), events);
        // The list is read when the events run, so a listener added after they were posted gets them.
        relay.add(recorder("b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("a.onConnection", "b.onConnection", "a.onError", "b.onError"), events);
        events.clear();
        relay.remove(first);
        // Called on the main thread, the event arrives with no idle, and only at the listener
        // still present.
        relay.onMandatoryUpgrade(null);
        assertEquals(List.of("b.onMandatoryUpgrade"), events);
    }

    @Test
    public void clearDropsQueuedEvents() throws InterruptedException {
        relay.add(recorder("a"));
        fromWorker(() -> relay.onAdapterStatus(true, true));
        // clear drops the listener and also the event already queued, so listener b, added later,
        // gets nothing.
        relay.clear();
        relay.add(recorder("b"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), events);
    }
}
