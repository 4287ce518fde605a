/*
 * Bridges the shell's event bus to the WeChat open SDK for authorization login. onInitAtScene must
 * run first: it creates and registers the IWXAPI instance, and it registers it again whenever the
 * refresh broadcast arrives. A LOGIN_REQUEST event sends a SendAuth request and, only if the SDK
 * accepts it, stores the caller's LoginListener. A later ON_RESPONSE event carrying a SendAuth
 * response hands the authorization code to that listener and clears it. Only one listener is held
 * at a time, so a second login replaces the first before its response arrives.
 */
package wxopen

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import app.shell.core.event.EventArgs
import app.shell.core.module.BaseModule
import app.shell.core.module.ModuleResult
import app.shell.core.module.support.config.ModuleConfig

class WxOpenModule : BaseModule("WxOpen") {
    private var registered: Boolean = false
    /**
     * Assigned only in onInitAtScene; a login event before a successful init throws here, and
     * doWxOpenLogin's catch turns that into an error reply.
     */
    private lateinit var wxApi: IWXAPI

    private var requestCounter: Int = 0
    /**
     * Each read increments the counter under the module's lock, so concurrent logins get distinct
     * values: the first read gives request_state_1 and the second gives request_state_2.
     */
    private val nextRequestState: String
        get() = synchronized(this) {
            "request_state_${++requestCounter}"
        }

    /**
     * Set only after a successful sendReq, and cleared by handleLoginResponse before it calls
     * back.
     */
    private var loginListener: LoginListener? = null

    private fun doWxOpenLogin(args: EventArgs) {
        try {
            Log.d(TAG, "doWxOpenLogin: start! args=[$args]")

            // A missing or wrongly typed listener gets an error string as its reply, and no
            // request is sent because there would be nobody to deliver the code to.
            val listener = args.getArg("listener") as? LoginListener
            if (null == listener) {
                args.responder().reply("empty listener, login is useless!")
                return
            }

            Log.i(TAG, "doWxOpenLogin: start send req t wxApi!")

            // 发起微信登录请求
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = nextRequestState
            // If sendReq returns false, the SDK did not dispatch the request and the listener is
            // not kept.
            val reqRet: Boolean = wxApi.sendReq(req)
            Log.i(TAG, "doWxOpenLogin: send wx login request ret => [$reqRet]")

            // The responder receives true on success and a message string on every failure path,
            // so callers must check the reply's type.
            if (reqRet) {
                // 请求发起成功
                args.responder().reply(reqRet)
                // 记录监听者
                loginListener = listener
            } else {
                // 失败
                args.responder().reply("send request to wxApi fail!")
            }
        } catch (e: Exception) {
            Log.e(TAG, "doWxOpenLogin: args=>[$args]", e)
            args.responder().reply("login exception! message=>[${e.message}]")
        }
    }

    /**
     * Cleared before any callback, so a second response cannot reach the same listener; if no
     * login is pending, the response is dropped.
     */
    private fun handleLoginResponse(resp: SendAuth.Resp) {
        val listener = loginListener
        // 无论如何只回调一次
        loginListener = null

        try {
            Log.i(TAG, "handleResponse: received wx login response! args=>[$resp]")

            // 有授权码则回调成功，否则回调失败
            if (listener != null) {
                val code = resp.code
                // Null and empty codes both go to onFailure.
                if (!code.isNullOrEmpty()) {
                    listener.onSuccess(code)
                } else {
                    listener.onFailure("empty code!")
                }
            }
        } catch (e: Exception) {
            // If onSuccess itself throws, onFailure is called on the same listener, so that
            // listener sees both callbacks.
            listener?.onFailure("handle login response error! code=>[${resp.code}] message=>[${e.message}]")
        }
    }

    private fun handleResponse(args: EventArgs) {
        try {
            val resp = args.getArg("resp") as? BaseResp
            // A missing or non-BaseResp argument returns without sending any reply.
            if (null == resp) return

            Log.i(TAG, "handleResponse: response type => [${resp.type}]")
            // Only SendAuth responses are handled; any other type replies false to show the
            // response was not consumed.
            val ret: Boolean = when (resp.type) {
                ConstantsAPI.COMMAND_SENDAUTH -> {
                    handleLoginResponse(resp as SendAuth.Resp)
                    true
                }
                else -> false
            }

            args.responder().reply(ret)
        } catch (e: Exception) {
            Log.e(TAG, "handleResponse: args=>[$args]", e)
        }
    }

    override fun dispatchEvent(args: EventArgs) {
        when (args.eventName()) {
            // 请求登录
            WxOpenEvents.LOGIN_REQUEST -> doWxOpenLogin(args)

            // 响应
            WxOpenEvents.ON_RESPONSE -> handleResponse(args)

            else -> super.dispatchEvent(args)
        }
    }

    /**
     * Returns failure when the factory yields null, and error for any exception, including one
     * raised while reading appId from the config.
     */
    override fun onInitAtScene(configs: ModuleConfig?): ModuleResult? {
        try {
            val cfg = WxOpenConfig(configs)
            val actualId = cfg.appId

            // 初始化 API 实例
            val api = WXAPIFactory.createWXAPI(cfg.context(), actualId, false)
                ?: return ModuleResult.failure("create api instance fail! appid=>[$actualId]")

            // 成功
            wxApi = api
            Log.i(TAG, "onInitAtScene: wx api instance created! id=>[$actualId]")

            // 将该app注册到微信
            api.registerApp(actualId)
            Log.i(TAG, "onInitAtScene: wx api register app success! id=>[$actualId]")

            // 注册刷新广播 确保注册到了微信
            cfg.application().registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    Log.i(TAG, "onReceive: message received")
                    registered = true
                    wxApi.registerApp(actualId)
                }
            }, IntentFilter(ConstantsAPI.ACTION_REFRESH_WXAPP))

            // success
            return ModuleResult.success()
        } catch (e: Exception) {
            Log.e(TAG, "onInitAtScene: configs=>[$configs]", e)
            return ModuleResult.error(e)
        }
    }

    companion object {
        private const val TAG = "WxOpenSdk"
    }

    /**
     * Receives the result of one login: onSuccess with a non-empty code, otherwise onFailure with
     * a message.
     */
    interface LoginListener {
        fun onSuccess(code: String)

        fun onFailure(msg: String)
    }
}
