/*
 * Wraps an integer tag with an optional payload of type T; the constructors set both, and after
 * that they can only be read.
 */
package com.dalnora.eventbuslibrary.meta;

/**
 * 适应组件化的EvenBus. 发送时可携带数据,接收时可直接获得对应参数
 *
 */
public class EventCenter<T> {

    private T data;
    private int tag = -1;

    public EventCenter(int tag) {
        // Tag-only events carry a null payload.
        this(tag, null);
    }

    public EventCenter(int tag, T data) {
        this.data = data;
        this.tag = tag;
    }

    public T getData() {
        return data;
    }

    public int getTag() {
        return tag;
    }
}
