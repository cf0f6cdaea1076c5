/*
 * Reconnects on the IO dispatcher; the caller's flag receives the connect result.
 */
package m.mifan.acase.icatch

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IcatchCase.refreshSessionInBackground(connected: Ref.BooleanRef) =
    withContext(Dispatchers.IO) { connectSession(connected) }
