/*
 * Extends `DeviceInfo` so a play time travels with the same four ids, unaffected by later changes
 * to the source.
 */
package zalviro

/**
 * Device info plus the play time in whole seconds; the fields are copied when it is made.
 */
class DurationInfo(info: DeviceInfo, val duration: Int) : DeviceInfo() {
    init {
        imei = info.imei
        oaid = info.oaid
        androidid = info.androidid
        mac = info.mac
    }
}
