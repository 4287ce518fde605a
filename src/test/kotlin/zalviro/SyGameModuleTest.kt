/*
 * Checks the reports `SyGameModule` posts to a local `BuyPlatformServer`, with IMEI, Android id
 * and Wi-Fi MAC fixed through Robolectric shadows so bodies compare exactly. Every URL carries
 * os=0 and the app tag as game. Init posts two reports, and each lifecycle or video ad event adds
 * one. Posts come from background threads, so `await` polls the server and groups bodies by path
 * and query.
 */
package zalviro

import android.Manifest
import android.app.Application
import android.net.wifi.WifiManager
import android.provider.Settings
import android.telephony.TelephonyManager

import buyplatform.BuyPlatformServer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoTransformType
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoUploadDataType

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo

import app.shell.core.GameShell
import app.shell.core.event.EventArgs
import app.shell.core.module.ModuleResult
import app.shell.core.module.support.config.ModuleConfig

@RunWith(RobolectricTestRunner::class)
class SyGameModuleTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a free port,
     * stopped in `tearDown`.
     */
    private val server = BuyPlatformServer(0)

    @Before
    fun setUp() {
        System.setProperty("shell.http.base", "http://127.0.0.1:${server.port}")
        GameShell.application = app
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setImei("860000")
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2")
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55")
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
    }

    @After
    fun tearDown() {
        server.stop()
        // Cleared so that later tests in the same JVM don't post to this stopped server's port.
        System.clearProperty("shell.http.base")
    }

    private fun initedModule(): SyGameModule = SyGameModule().apply {
        assertTrue(onInitAtScene(ModuleConfig(app, mapOf("appTag" to "G1")))!!.isSuccess)
    }

    private fun send(module: SyGameModule, name: String) =
        module.dispatchEvent(EventArgs(name, emptyMap()) {})

    /** Waits up to 10 s for [count] reports; gives each path with its JSON body. */
    private fun await(count: Int): Map<String, List<JSONObject>> {
        val end = System.currentTimeMillis() + 10_000
        while (server.received.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
        // The count must match exactly: fewer than `count` after 10 s fails, and so do extra
        // reports already in when the loop stops. Reports arriving later go unchecked.
        assertEquals(count, server.received.size)
        // A path reported twice, such as user_duration after Paused and Destroy, maps to a list of
        // two bodies.
        return server.received.groupBy({ it.first }, { JSON.parseObject(it.second) })
    }

    @Test
    fun initReportsTheDeviceInfoWithItsOaid() {
        initedModule()

        val reports = await(2)
        assertEquals(setOf("/platform/take_transform?os=0&game=G1", "/buy/user_info?os=0&game=G1"), reports.keys)
        for (body in reports.values.flatten()) {
            assertEquals(listOf("860000", "a1b2", "02:11:22:33:44:55"),
                listOf(body["imei"], body["androidid"], body["mac"]))
            // 36 characters is the length of a UUID string, which is what the `MdidSdkHelper` stub
            // gives as OAID.
            assertEquals(36, body.getString("oaid").length)
        }
    }

    @Test
    fun initSendsNothingWithoutTagOrPermission() {
        // An empty tag fails at once. With the permission denied, init still succeeds but posts
        // nothing.
        assertEquals(ModuleResult.failure("invalid app tag!"),
            SyGameModule().onInitAtScene(ModuleConfig(app, mapOf("appTag" to ""))))
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE)
        initedModule()

        // Nothing is awaited here, so a fixed pause gives stray background posts time to arrive
        // before zero is checked.
        Thread.sleep(500)
        assertEquals(0, server.received.size)
    }

    @Test
    fun playTimeCountsFromStartOrLastResume() {
        val module = initedModule()
        // Trace: 1100 ms after init, Paused reports at least 1 s, and Resumed restarts the clock,
        // so Destroy right after reports 0. Posts may arrive in either order, hence the sort. The
        // 4 is two init reports plus two durations.
        Thread.sleep(1100)
        send(module, "Activity.Paused")
        send(module, "Activity.Resumed")
        send(module, "Activity.Destroy")

        val durations = await(4).getValue("/buy/user_duration?os=0&game=G1")
        assertEquals("860000", durations[0]["imei"])
        val seconds = durations.map { it.getIntValue("duration") }.sorted()
        assertEquals(0, seconds[0])
        assertTrue(seconds[1] >= 1)
    }

    @Test
    fun videoAdEventsAreReported() {
        val module = initedModule()
        send(module, "VideoAdEvents.Display")
        send(module, "VideoAdvertiseEvents.Close")

        // Four reports: two from init, one for Display and one for Close.
        val reports = await(4)
        assertEquals("860000", reports.getValue("/buy/user_play_video?os=0&game=G1")[0]["imei"])
        assertEquals("860000", reports.getValue("/buy/user_video?os=0&game=G1")[0]["imei"])
    }

    @Test
    fun noRequestForUnknownTypeOrEmptyTag() {
        // A blank `DeviceInfo` is enough, since an `Unknown` type or an empty tag gives null
        // instead of a request.
        val info = DeviceInfo()
        assertNull(UploadDataPayload.create("G1", ZalviRoUploadDataType.Unknown, info))
        assertNull(UploadDataPayload.create("", ZalviRoUploadDataType.UserInfo, info))
        assertNull(ZalviRoTransformReport.report("G1", ZalviRoTransformType.Unknown, info))
        assertNull(ZalviRoTransformReport.report("", ZalviRoTransformType.ControlledTransform, info))
    }
}
