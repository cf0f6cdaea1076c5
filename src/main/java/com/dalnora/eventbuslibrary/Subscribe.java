package com.dalnora.eventbuslibrary;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a public method with one EventCenter parameter; EventBus calls it for each posted
 * EventCenter whose tag equals this tag.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * RUNTIME retention is needed so EventBus can find the tag by reflection. -1 is the tag of an
     * untagged method.
     */
    int tag() default -1;
}
