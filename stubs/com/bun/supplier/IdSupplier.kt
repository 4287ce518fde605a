// Stand-in for the MSA OAID SDK, which is served nowhere.
package com.bun.supplier

interface IdSupplier {
    fun getOAID(): String
}

interface IIdentifierListener {
    fun OnSupport(isSupport: Boolean, idSupplier: IdSupplier?)
}
