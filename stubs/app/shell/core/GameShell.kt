// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core

import android.app.Application

/**
 * The host's Application, handed over once at start; DeviceUtils and PermissionHelper read it.
 */
object GameShell {
    lateinit var application: Application
}
