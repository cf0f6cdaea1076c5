/*
 * Checks that the default EventBus delivers an EventCenter only to Subscribe methods whose tag
 * matches the event's, and only while the receiver is registered.
 */
package com.dalnora.eventbuslibrary

import com.dalnora.eventbuslibrary.meta.EventCenter
import org.junit.Assert.assertEquals
import org.junit.Test

class EventBusTest {
    class Receiver {
        val got = mutableListOf<Any?>()

        @Subscribe(tag = 1)
        fun onModeChanged(event: EventCenter<*>) {
            got.add(event.data)
        }
    }

    @Test
    fun postReachesOnlyTheMethodsOfTheEventsTagWhileRegistered() {
        val bus = EventBus.getDefault()
        val receiver = Receiver()
        bus.register(receiver)
        bus.post(EventCenter(1, "time-lapse"))
        bus.post(EventCenter(2, "other"))
        bus.unregister(receiver)
        bus.post(EventCenter(1, "after"))
        // The tag 2 event matches no method, and the post after unregister reaches nobody.
        assertEquals(listOf<Any?>("time-lapse"), receiver.got)
    }
}
