/*
 * Looks up the subscriber metadata recorded for a given subscriber class.
 */
package com.dalnora.eventbuslibrary.meta;

public interface SubscriberInfoIndex {
    SubscriberInfo getSubscriberInfo(Class<?> subscriberClass);
}
