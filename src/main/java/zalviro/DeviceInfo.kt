/*
 * Mutable holder of device identifiers, all defaulting to empty strings; SyGameModule fills it and
 * the uploaders serialize it to JSON.
 */
package zalviro

import app.shell.core.model.DeviceInfoBase

open class DeviceInfo : DeviceInfoBase() {
    /**
     * IMEI
     */
    var imei: String = ""

    /**
     * OAID
     */
    var oaid: String = ""

    /**
     * android id
     */
    var androidid: String = ""

    /**
     * MAC
     */
    var mac: String = ""
}
