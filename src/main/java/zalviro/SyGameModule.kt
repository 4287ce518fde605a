/*
 * Connects device-identifier collection and activity and video-ad events to two upload paths.
 * onInitAtScene must succeed first. It collects DeviceInfo, gives the game tag to both the
 * transform uploader and the data reporter, and shares the same DeviceInfo object with the
 * reporter. Once READ_PHONE_STATE is granted, it sends one transform upload and one user-info
 * report. After that, lifecycle and ad events trigger reports through UploadDataReporter, which
 * reads the shared DeviceInfo at send time.
 */
package zalviro

import android.Manifest
import android.content.Context
import android.util.Log

import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier
import com.elephantmobi.gameshell.exception.InvalidConfigException
import com.elephantmobi.gameshell.sdk.zalviro.ZalviRoTransformType
import com.elephantmobi.gameshell.utils.DeviceUtils

import app.shell.core.event.EventArgs
import app.shell.core.module.BaseModule
import app.shell.core.module.ModuleResult
import app.shell.core.module.sdk.device.MacAddressHelper
import app.shell.core.module.support.config.ConfigHelper
import app.shell.core.module.support.config.ModuleConfig
import app.shell.core.util.system.permission.PermissionCallback
import app.shell.core.util.system.permission.PermissionHelper

class SyGameModule : BaseModule("SyGame") {
    private val uploader: ZalviRoTransformUploader = ZalviRoTransformUploader()

    /**
     * Must be set by collectDeviceInfo before any event reaches dataReporter, since the reporter
     * holds this same instance.
     */
    private lateinit var deviceInfo: DeviceInfo

    private val dataReporter: UploadDataReporter = UploadDataReporter()

    /**
     * The identifiers are read synchronously, except oaid, which starts empty and is filled later
     * by the OAID SDK callback; uploads sent before that callback carry an empty oaid.
     */
    private fun collectDeviceInfo(ctx: Context) {
        deviceInfo = DeviceInfo().apply {
            // imei
            imei = DeviceUtils.getImei()

            // oaid
            oaid = ""

            // android id
            androidid = DeviceUtils.getAndroidId()

            // mac
            mac = MacAddressHelper.readMac(ctx)
        }

        // 初始化 OAID SDK
        initOaidSdk(ctx)
    }

    private fun initOaidSdk(ctx: Context) {
        // The listener changes the shared DeviceInfo in place, so later reports pick up the OAID
        // without further wiring; a null supplier leaves oaid unchanged.
        val ret = MdidSdkHelper.InitSdk(ctx, true, object : IIdentifierListener {
            override fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?) {
                if (null != idSupplier) {
                    deviceInfo.oaid = idSupplier.getOAID()
                }
            }
        })

        Log.d("CommonSdk", "setOaid: init sdk ret=>[$ret]")
    }

    override fun dispatchEvent(args: EventArgs) {
        when (args.eventName()) {
            // 同步时长
            "Activity.Paused" -> {
                dataReporter.reportUserDuration()
            }
            "Activity.Resumed" -> {
                dataReporter.resetStartTime()
            }
            "Activity.Destroy" -> {
                dataReporter.reportUserDurationOnDestroy()
            }
            // 视频广告显示
            "VideoAdEvents.Display" -> {
                dataReporter.reportUserPlayVideo()
            }
            // 视频广告关闭
            "VideoAdvertiseEvents.Close" -> {
                dataReporter.reportUserVideo()
            }
            else -> {
                super.dispatchEvent(args)
            }
        }
    }

    @Throws(InvalidConfigException::class)
    override fun onInitAtScene(configs: ModuleConfig?): ModuleResult? {
        // 解析配置
        val cfg = ConfigHelper(configs)

        // App Tag [游戏 Tag]
        val gameTag = cfg.appTag()
        // An empty app tag stops init before any collection, since both request builders return
        // null without a game tag.
        if (gameTag.isEmpty()) {
            return ModuleResult.failure("invalid app tag!")
        } else {
            // 采集信息
            collectDeviceInfo(cfg.context())

            // 记录到上传器中
            uploader.setGameTag(gameTag)
            dataReporter.setGameTag(gameTag)
            dataReporter.setDeviceInfo(deviceInfo)

            // 权限申请
            PermissionHelper.requestPermissions(
                arrayOf(
                    Manifest.permission.READ_PHONE_STATE
                ),
                object : PermissionCallback {
                    // Uploads start only on grant, and no other PermissionCallback method is
                    // overridden here; onInitAtScene has already returned success before this
                    // runs.
                    override fun onGranted() {
                        // 开始上报数据
                        uploader.upload(ZalviRoTransformType.ControlledTransform, deviceInfo)

                        // 上报个人数据
                        dataReporter.reportUserInfo()
                    }
                }
            )
        }

        // done
        return ModuleResult.success()
    }
}
