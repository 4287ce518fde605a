// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.module.sdk.device

import android.content.Context
import android.net.wifi.WifiManager

object MacAddressHelper {
    /**
     * The MAC of the current Wi-Fi connection, "" when there is none.
     */
    fun readMac(ctx: Context): String {
        val wifi = ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
        return wifi?.connectionInfo?.macAddress ?: ""
    }
}
