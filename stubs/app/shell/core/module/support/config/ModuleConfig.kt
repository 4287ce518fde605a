// Stand-in for the game shell (the host program that loads the modules), which is served nowhere.
package app.shell.core.module.support.config

import android.app.Application
import android.content.Context

import com.elephantmobi.gameshell.exception.InvalidConfigException

/**
 * A module's settings as the host reads them, with the host's Application.
 */
class ModuleConfig(val application: Application, val values: Map<String, String>)

open class ConfigHelper(private val configs: ModuleConfig?) {
    @Throws(InvalidConfigException::class)
    fun getConfigString(key: String): String {
        val value = configs?.values?.get(key)
        if (value.isNullOrEmpty()) {
            throw InvalidConfigException("missing config=>[$key]")
        }
        return value
    }

    fun appTag(): String = configs?.values?.get("appTag") ?: ""

    fun context(): Context = application()

    fun application(): Application =
        configs?.application ?: throw InvalidConfigException("no module config!")
}
