/*
 * Loads a raw resource's preferences for the current work mode and sdcard state.
 */
package m.mifan.acase.icatch

import android.content.Context
import m.mifan.acase.hisi.HisiPreferenceBuilder

internal fun IcatchCase.loadParameterList(context: Context, rawId: Int) =
    HisiPreferenceBuilder(currentWorkMode.key, hasSdcard, context, emptyMap(), protocol).loadForRaw(rawId)
