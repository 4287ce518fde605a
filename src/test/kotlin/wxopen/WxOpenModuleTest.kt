/*
 * Checks `WxOpenModule` under Robolectric. Init registers with WeChat by broadcast,
 * `LOGIN_REQUEST` opens WeChat with an auth request, `ON_RESPONSE` hands the code to the waiting
 * listener, and a refresh broadcast registers again. Replies from every send land in `replies` in
 * send order and listener callbacks in `answers`, so the assertions index them by position.
 */
package wxopen

import android.app.Application
import android.content.Intent
import android.os.Looper

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

import app.shell.core.event.EventArgs
import app.shell.core.module.support.config.ModuleConfig

@RunWith(RobolectricTestRunner::class)
class WxOpenModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val replies = mutableListOf<Any?>()
    private val answers = mutableListOf<String>()

    private val listener = object : WxOpenModule.LoginListener {
        override fun onSuccess(code: String) {
            answers += "code:$code"
        }

        override fun onFailure(msg: String) {
            answers += "failure:$msg"
        }
    }

    private fun initedModule(): WxOpenModule = WxOpenModule().apply {
        assertTrue(onInitAtScene(ModuleConfig(app, mapOf("wxopenAppId" to "wx0123")))!!.isSuccess)
    }

    private fun send(module: WxOpenModule, name: String, args: Map<String, Any?>) =
        module.dispatchEvent(EventArgs(name, args) { replies += it })

    /**
     * Robolectric keeps every broadcast sent, so the count of register actions stands for how
     * often a module registered with WeChat.
     */
    private fun registrations(): Int =
        shadowOf(app).broadcastIntents.count { it.action == ConstantsAPI.ACTION_HANDLE_APP_REGISTER }

    @Test
    fun initRegistersWithWeChatOnlyWithAnAppId() {
        initedModule()
        assertEquals(1, registrations())

        // A missing app id fails init with the key named in the message and sends no further
        // register broadcast.
        val missing = WxOpenModule().onInitAtScene(ModuleConfig(app, emptyMap()))!!
        assertFalse(missing.isSuccess)
        assertTrue(missing.message!!.contains("wxopenAppId"))
        assertEquals(1, registrations())
    }

    @Test
    fun loginRequestSendsAuthRequestToWeChat() {
        send(initedModule(), WxOpenEvents.LOGIN_REQUEST, mapOf("listener" to listener))
        // `replies[1]` comes from this send without a listener, and `replies[2]` from the next
        // one, on a module never initialized. Neither starts an activity, as the null read at the
        // end shows.
        send(initedModule(), WxOpenEvents.LOGIN_REQUEST, emptyMap())
        send(WxOpenModule(), WxOpenEvents.LOGIN_REQUEST, mapOf("listener" to listener))

        assertEquals(true, replies[0])
        assertEquals("empty listener, login is useless!", replies[1])
        assertTrue((replies[2] as String).startsWith("login exception!"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals("com.tencent.mm", intent.component!!.packageName)
        val req = SendAuth.Req(intent.extras)
        assertEquals("snsapi_userinfo", req.scope)
        assertEquals("request_state_1", req.state)
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun responseHandsTheCodeToTheListenerOnce() {
        val module = initedModule()
        send(module, WxOpenEvents.LOGIN_REQUEST, mapOf("listener" to listener))
        // Trace: C1 reaches the waiting listener, and C2 finds no login pending, so it adds
        // nothing. The second login then gets a `Resp` without a code, giving "failure:empty
        // code!". A `SendMessageToWX.Resp` is not an auth answer and is the only send that replies
        // false.
        send(module, WxOpenEvents.ON_RESPONSE, mapOf("resp" to SendAuth.Resp().apply { code = "C1" }))
        send(module, WxOpenEvents.ON_RESPONSE, mapOf("resp" to SendAuth.Resp().apply { code = "C2" }))
        send(module, WxOpenEvents.LOGIN_REQUEST, mapOf("listener" to listener))
        send(module, WxOpenEvents.ON_RESPONSE, mapOf("resp" to SendAuth.Resp()))
        send(module, WxOpenEvents.ON_RESPONSE, mapOf("resp" to SendMessageToWX.Resp()))

        assertEquals(listOf("code:C1", "failure:empty code!"), answers)
        assertEquals(listOf<Any?>(true, true, true, true, true, false), replies)
    }

    @Test
    fun refreshBroadcastRegistersWithWeChatAgain() {
        initedModule()
        // The refresh broadcast reaches the module's receiver only when the main looper runs,
        // hence the idle before counting.
        app.sendBroadcast(Intent(ConstantsAPI.ACTION_REFRESH_WXAPP))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(2, registrations())
    }
}
