/*
 * Application class that stores itself in a static instance and sets up media storage, Wi-Fi
 * binding, exception capture and Hawk storage when it starts. It also reads and writes two boolean
 * flags in Hawk, each defaulting to false.
 */
package cn.renvofen.qscase

import cn.renvofen.caeuicore.album.MediaStorage
import cn.renvofen.caeuicore.ex.BaseApplication
import com.lzx.camera.wifi.bindToWifi
import com.orhanobut.hawk.Hawk
import m.mifan.acase.core.CachException

class App : BaseApplication() {
    companion object {
        @JvmStatic
        lateinit var instance: App
    }

    fun hasAgreePrivacyPolicy(): Boolean = Hawk.get<Boolean>("hasAgreePrivacyPolicy", false)

    fun setAgreePrivacyPolicy(value: Boolean) {
        Hawk.put("hasAgreePrivacyPolicy", value)
    }

    // 是否请求过权限
    fun hasRequestPermission(): Boolean = Hawk.get<Boolean>("hasRequestPermission", false)

    fun setRequestPermission(value: Boolean) {
        Hawk.put("hasRequestPermission", value)
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is set before any other setup, so the code that follows can already reach
        // App.instance.
        instance = this
        MediaStorage.init(this)
        bindToWifi(this)
        CachException().attach(this)
        // The flag accessors all go through Hawk, so they depend on this init having run.
        Hawk.init(this).build()
    }
}
