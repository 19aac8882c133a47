// Stand-in for Tencent's TRTC TRTCCloudListener: room events, all optional, delivered on the main
// thread.
package com.tencent.trtc;

import android.os.Bundle;

/**
 * Far fewer callbacks than the SDK listener has, such as onUserAudioAvailable.
 */
public abstract class TRTCCloudListener {
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
    }

    /** result > 0: milliseconds taken to enter; < 0: error code. */
    public void onEnterRoom(long result) {
    }

    public void onExitRoom(int reason) {
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }
}
