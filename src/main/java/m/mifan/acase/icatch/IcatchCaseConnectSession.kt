/*
 * Connects through the case's protocol, writing the result into the caller's flag.
 */
package m.mifan.acase.icatch

import kotlin.jvm.internal.Ref

internal suspend fun IcatchCase.connectSession(connected: Ref.BooleanRef) {
    connected.element = protocol.connectTo()
}
