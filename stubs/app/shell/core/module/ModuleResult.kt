// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.module

/**
 * Whether a module's init succeeded, and why not.
 */
data class ModuleResult(val isSuccess: Boolean, val message: String?) {
    companion object {
        fun success(): ModuleResult = ModuleResult(true, null)

        fun failure(message: String): ModuleResult = ModuleResult(false, message)

        fun error(e: Throwable): ModuleResult = ModuleResult(false, e.message)
    }
}
