/*
 * Drives both modules end to end against a local buy platform server. It hands the shell the
 * Application, then feeds SyGame lifecycle and video ad events and a full WeChat login round trip,
 * printing every reply. The HTTP base property and `GameShell.application` must be set before the
 * modules run, since `HttpSender` and the device helpers read them.
 */
import android.Manifest

import buyplatform.BuyPlatformServer
import com.tencent.mm.opensdk.modelmsg.SendAuth

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import app.shell.core.GameShell
import app.shell.core.event.EventArgs
import app.shell.core.module.support.config.ModuleConfig
import wxopen.WxOpenEvents
import wxopen.WxOpenModule
import zalviro.SyGameModule

/**
 * The start: plays the game shell's part under Robolectric and sets both modules going, with the
 * buy platform replacement in-process. Run with `mvn -q test -Dtest=ShellExample`.
 */
@RunWith(RobolectricTestRunner::class)
class ShellExample {
    @Test
    fun run() {
        val server = BuyPlatformServer(0)
        // Every report goes to this in-process server; `HttpSender` puts this value in place of
        // the URL's scheme and host, keeping the path and query.
        System.setProperty("shell.http.base", "http://127.0.0.1:${server.port}")
        val app = RuntimeEnvironment.getApplication()
        GameShell.application = app
        // `SyGameModuleTest` shows that init posts no reports when `READ_PHONE_STATE` is denied.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        ShadowLog.stream = System.out
        val reply = EventArgs.Responder { println("reply: $it") }

        val syGame = SyGameModule()
        println("SyGame init: ${syGame.onInitAtScene(ModuleConfig(app, mapOf("appTag" to "demo")))}")
        val wxOpen = WxOpenModule()
        println("WxOpen init: ${wxOpen.onInitAtScene(ModuleConfig(app, mapOf("wxopenAppId" to "wx0123456789")))}")

        // Paused and Destroy each post a play-time report; Display and Close each post one video
        // report.
        for (event in listOf("Activity.Resumed", "VideoAdEvents.Display", "VideoAdvertiseEvents.Close",
                "Activity.Paused", "Activity.Destroy")) {
            syGame.dispatchEvent(EventArgs(event, emptyMap(), reply))
        }

        val listener = object : WxOpenModule.LoginListener {
            override fun onSuccess(code: String) = println("login code: $code")

            override fun onFailure(msg: String) = println("login failure: $msg")
        }
        wxOpen.dispatchEvent(EventArgs(WxOpenEvents.LOGIN_REQUEST, mapOf("listener" to listener), reply))
        // Robolectric records the activity that `LOGIN_REQUEST` starts instead of opening WeChat,
        // and its extras rebuild the `SendAuth.Req` that was sent.
        val intent = shadowOf(app).nextStartedActivity
        val req = SendAuth.Req(intent.extras)
        println("intent to WeChat: $intent scope=${req.scope} state=${req.state}")
        val resp = SendAuth.Resp().apply { code = "auth-code-1" }
        wxOpen.dispatchEvent(EventArgs(WxOpenEvents.ON_RESPONSE, mapOf("resp" to resp), reply))

        // Six reports are expected: two from init, plus one each for Display, Close, Paused and
        // Destroy. They come from background threads, so this polls for up to 10 s.
        val end = System.currentTimeMillis() + 10_000
        while (server.received.size < 6 && System.currentTimeMillis() < end) Thread.sleep(50)
        println("buy platform received ${server.received.size} reports: ${server.received.map { it.first }}")
        server.stop()
    }
}
