/*
 * Lets an object hold and expose an arbitrary execution scope object.
 */
package com.dalnora.eventbuslibrary.util;

public interface HasExecutionScope {
    Object getExecutionScope();
    void setExecutionScope(Object executionScope);
}
