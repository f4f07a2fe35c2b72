package com.solvalia.android.util;

import de.greenrobot.event.EventBus;

/**
 * The app's one event bus. Subscribers receive events in their public onEvent, onEventMainThread
 * and onEventAsync methods.
 */
public final class Bus {

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Delivered now, and kept for getStickyEvent until removed or replaced by one of its class.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static <T> T getStickyEvent(Class<T> eventType) {
        return EventBus.getDefault().getStickyEvent(eventType);
    }

    public static void removeStickyEvent(Object event) {
        EventBus.getDefault().removeStickyEvent(event);
    }

    public static void removeStickyEvent(Class<?> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }
}
