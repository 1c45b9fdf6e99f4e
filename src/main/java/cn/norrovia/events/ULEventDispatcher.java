/*
 * Holds one listener list per event type string and keeps it sorted at insertion, so dispatch only
 * walks the list in order with a single shared event.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's one event bus: listeners of a type are called by priority, higher first, equal ones
 * in the order added.
 */
public class ULEventDispatcher {
    private static final ULEventDispatcher instance = new ULEventDispatcher();
    private final HashMap<String, List<Listener>> listenerMap = new HashMap<>();

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> listeners = listenerMap.get(type);
        if (listeners == null) {
            listeners = new ArrayList<>();
            listenerMap.put(type, listeners);
        }
        int index = 0;
        // Skipping every listener whose priority is at least the new one puts equal priorities
        // after those already there. Adding 1 to [2, 1, 0] stops at index 2, giving [2, 1, 1, 0].
        while (index < listeners.size() && listeners.get(index).priority >= priority) {
            index++;
        }
        listeners.add(index, new Listener(priority, callBack));
    }

    public void dispatchEventWith(String type, Object data) {
        List<Listener> listeners = listenerMap.get(type);
        // A type nobody listens to creates no event and calls nothing.
        if (listeners == null) {
            return;
        }
        ULEvent event = new ULEvent(data);
        // A callback that adds a listener for the type being dispatched changes this ArrayList
        // during iteration, and the next step then throws ConcurrentModificationException.
        for (Listener listener : listeners) {
            listener.callBack.callEvent(event);
            if (event.isStopped) {
                return;
            }
        }
    }

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }
}
