/*
 * Describes one subscriber method: its name, event type, delivery thread mode, priority,
 * stickiness and tag. The fields are final and package-visible, so code in this package reads them
 * directly and no instance changes after construction.
 */
package com.dalnora.eventbuslibrary.meta;

import com.dalnora.eventbuslibrary.ThreadMode;

/** Used internally by EventBus and generated subscriber indexes. */
public class SubscriberMethodInfo {
    final String methodName;
    final ThreadMode threadMode;
    final Class<?> eventType;
    final int priority;
    final boolean sticky;
    final int tag;

    public SubscriberMethodInfo(String methodName, Class<?> eventType, ThreadMode threadMode,
                                int priority, boolean sticky, int tag) {
        this.methodName = methodName;
        this.threadMode = threadMode;
        this.eventType = eventType;
        this.priority = priority;
        this.sticky = sticky;
        this.tag = tag;
    }

    public SubscriberMethodInfo(String methodName, Class<?> eventType) {
        // Defaults: deliver on the posting thread, priority 0, not sticky, tag -1.
        this(methodName, eventType, ThreadMode.POSTING, 0, false,-1);
    }

    public SubscriberMethodInfo(String methodName, Class<?> eventType, ThreadMode threadMode) {
        // Same defaults as the two-argument form, but the caller picks the thread mode.
        this(methodName, eventType, threadMode, 0, false,-1);
    }

}
