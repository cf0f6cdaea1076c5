package com.dalnora.eventbuslibrary;

/** The thread a subscriber method is called on. */
public enum ThreadMode {
    /** The thread that posts the event. */
    POSTING
}
