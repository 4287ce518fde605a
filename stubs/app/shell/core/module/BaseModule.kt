// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.module

import android.util.Log

import app.shell.core.event.EventArgs
import app.shell.core.module.support.config.ModuleConfig

abstract class BaseModule(val name: String) {
    open fun dispatchEvent(args: EventArgs) {
        Log.w(name, "dispatchEvent: event not handled=>[${args.eventName()}]")
    }

    abstract fun onInitAtScene(configs: ModuleConfig?): ModuleResult?
}
