// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package com.elephantmobi.gameshell.utils

import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager

import app.shell.core.GameShell

object DeviceUtils {
    /**
     * The IMEI, "" when it can't be read (no permission, no telephony).
     */
    fun getImei(): String = try {
        val tm = GameShell.application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.imei ?: ""
    } catch (e: Exception) {
        ""
    }

    fun getAndroidId(): String =
        Settings.Secure.getString(GameShell.application.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
