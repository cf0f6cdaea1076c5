package cn.renvofen.caeuicore.ex

import android.app.Application

/**
 * The application base of apps built on the UI core.
 */
open class BaseApplication : Application()
