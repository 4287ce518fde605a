/*
 * Reads the WeChat open-platform app credentials from the module configuration through
 * ConfigHelper's string lookup, evaluating each property on every access.
 */
package wxopen

import com.elephantmobi.gameshell.exception.InvalidConfigException

import app.shell.core.module.support.config.ConfigHelper
import app.shell.core.module.support.config.ModuleConfig

class WxOpenConfig(configs: ModuleConfig?) : ConfigHelper(configs) {
    /**
     * 微信开放平台应用注册的 appId
     */
    val appId: String
        /**
         * Declared to throw InvalidConfigException, so callers such as WxOpenModule.onInitAtScene
         * read it inside a try block.
         */
        @Throws(InvalidConfigException::class)
        get() = this.getConfigString("wxopenAppId")


    /**
     * 微信开发平台应用注册的 appSecret
     */
    val appSecret: String
        @Throws(InvalidConfigException::class)
        get() = this.getConfigString("wxopenAppSecret")
}
