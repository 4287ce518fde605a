// Stand-in for the MSA OAID SDK, which is served nowhere.
package com.bun.miitmdid.core

import java.util.UUID

import android.content.Context

import com.bun.supplier.IIdentifierListener
import com.bun.supplier.IdSupplier

object MdidSdkHelper {
    /**
     * The device's anonymous id, made once per process.
     */
    private val oaid: String = UUID.randomUUID().toString()

    /**
     * Answers the listener with support and the OAID; 0 means the SDK started.
     */
    fun InitSdk(ctx: Context, isLogOn: Boolean, listener: IIdentifierListener): Int {
        listener.OnSupport(true, object : IdSupplier {
            override fun getOAID(): String = oaid
        })
        return 0
    }
}
