/*
 * Holds one process-wide bus, from getDefault. register scans a subscriber's public methods once
 * and stores the matching ones per object. post copies the registrations under the lock, then
 * calls the methods without holding it. Because of this, a subscriber may register or unregister
 * from inside a handler, and the change takes effect from the next post.
 */
package com.dalnora.eventbuslibrary;

import com.dalnora.eventbuslibrary.meta.EventCenter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers an EventCenter to the registered objects' methods whose @Subscribe tag equals the
 * event's tag, on the posting thread (ThreadMode.POSTING).
 */
public class EventBus {
    /**
     * volatile lets the double-checked lock in getDefault publish a fully built instance to other
     * threads.
     */
    private static volatile EventBus defaultInstance;

    /**
     * Keys are compared by reference, so two equal but distinct subscribers keep separate entries.
     */
    private final Map<Object, List<Method>> subscribers = new IdentityHashMap<>();

    public static EventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    /** Registering the same object again replaces its earlier entry. */
    public synchronized void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // getMethods returns only public methods, including inherited ones; non-public @Subscribe
        // methods are skipped.
        for (Method method : subscriber.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.isAnnotationPresent(Subscribe.class) && types.length == 1
                    && types[0].isAssignableFrom(EventCenter.class)) {
                methods.add(method);
            }
        }
        subscribers.put(subscriber, methods);
    }

    public synchronized void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }

    /** A subscriber method that throws makes post throw. */
    public void post(EventCenter<?> event) {
        List<Map.Entry<Object, List<Method>>> entries;
        synchronized (this) {
            // Because of this snapshot, an object unregistered while a post is running may still
            // receive that post.
            entries = new ArrayList<>(subscribers.entrySet());
        }
        for (Map.Entry<Object, List<Method>> entry : entries) {
            for (Method method : entry.getValue()) {
                // Tags must be equal; a method left at the default -1 receives only events tagged
                // -1.
                if (method.getAnnotation(Subscribe.class).tag() != event.getTag()) continue;
                try {
                    method.invoke(entry.getKey(), event);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // The remaining subscribers of this post are skipped once one of them fails.
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
