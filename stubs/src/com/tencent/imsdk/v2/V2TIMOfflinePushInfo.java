// Stand-in for Tencent's IM SDK V2TIMOfflinePushInfo. There is no offline push here, so it carries
// nothing; sendMessage accepts and ignores it.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
