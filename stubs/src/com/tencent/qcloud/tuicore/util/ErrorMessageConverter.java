// Stand-in for Tencent's TUICore ErrorMessageConverter: a readable text for the error codes the IM
// stand-in gives; any other code keeps its own message.
package com.tencent.qcloud.tuicore.util;

public class ErrorMessageConverter {
    public static String convertIMError(int code, String msg) {
        switch (code) {
            case 6014:
                return "未登录";
            case 6017:
                return "参数无效";
            case 70003:
                return "UserSig 无效";
            default:
                return msg;
        }
    }
}
