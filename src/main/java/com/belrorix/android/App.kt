/*
 * Runs once per process on the main thread before any activity is created, and initialises
 * AppPrefs, DeviceIdentity and the WeChat SDK in that order.
 */
package com.belrorix.android

import android.app.Application
import app.device.DeviceIdentity
import app.util.AppPrefs
import app.util.WxShareUtil

/**
 * The application: prepares the stored preferences, the device identity and the WeChat SDK
 * before any screen reads them.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        AppPrefs.init(this)
        DeviceIdentity.init(this)
        WxShareUtil.initSdk(this)
    }
}
