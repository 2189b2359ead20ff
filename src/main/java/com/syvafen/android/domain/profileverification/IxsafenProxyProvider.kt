package com.syvafen.android.domain.profileverification

import com.ixsafen.android.sdk.capture.Ixsafen

object IxsafenProxyProvider {
    private var factory: (ixsafen: Ixsafen, callback: IxsafenProxy.Callback) -> IxsafenProxy = ::AppIxsafenProxy

    /**
     * Each call creates a new proxy. By default this is an AppIxsafenProxy.
     */
    fun provide(ixsafen: Ixsafen, callback: IxsafenProxy.Callback) = factory(ixsafen, callback)
}
