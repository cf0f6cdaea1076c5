package com.dalnora.eventbuslibrary.meta;

/** What a SubscriberInfoIndex holds for one subscriber class. */
public interface SubscriberInfo {
}
