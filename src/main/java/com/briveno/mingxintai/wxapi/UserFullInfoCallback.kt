/*
 * Keeps the first user record of a profile query in a shared Ref, leaving any value already set
 * and ignoring errors.
 */
package com.briveno.mingxintai.wxapi

import com.tencent.imsdk.v2.V2TIMUserFullInfo
import com.tencent.imsdk.v2.V2TIMValueCallback
import kotlin.jvm.internal.Ref

class UserFullInfoCallback(private val v2TIMUserFullInfo: Ref.ObjectRef<V2TIMUserFullInfo>) :
    V2TIMValueCallback<List<V2TIMUserFullInfo>> {

    override fun onSuccess(v2TIMUserFullInfos: List<V2TIMUserFullInfo>) {
        if (v2TIMUserFullInfo.element == null) {
            // An empty list throws here.
            v2TIMUserFullInfo.element = v2TIMUserFullInfos[0]
        }
    }

    // Errors are ignored.
    override fun onError(code: Int, desc: String) {
    }

}
