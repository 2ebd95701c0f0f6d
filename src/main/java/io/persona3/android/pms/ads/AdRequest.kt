/*
 * An AdRequest takes its requestId from Util when constructed; Builder.build simply constructs
 * one.
 */
package io.persona3.android.pms.ads

import io.persona3.android.pms.ads.utils.Util

class AdRequest {
    val requestId: String = Util.generateRequestId()

    class Builder {
        fun build(): AdRequest {
            return AdRequest()
        }
    }
}
