// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.util.system.permission

import android.content.pm.PackageManager
import android.util.Log

import app.shell.core.GameShell

interface PermissionCallback {
    fun onGranted()
}

object PermissionHelper {
    /**
     * Calls onGranted when the app holds every permission; otherwise only logs.
     */
    fun requestPermissions(permissions: Array<String>, callback: PermissionCallback) {
        val app = GameShell.application
        val missing = permissions.filter {
            app.checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            callback.onGranted()
        } else {
            Log.w("PermissionHelper", "requestPermissions: not granted=>$missing")
        }
    }
}
