/*
 * Maps known server error codes to user-facing text; the two codes are public so callers can also
 * test for them directly.
 */
package com.briveno.mingxintai.util

/**
 * 服务端错误码对应的提示；未知的错误码返回 null，由调用方显示服务端的 errmsg
 */
object ServerConstants {
    const val ERROR_TOKEN_INVALID = 40001
    const val ERROR_INFO_INCOMPLETE = 110027

    private val errorMessages = mapOf(
        ERROR_TOKEN_INVALID to "登录已失效，请重新登录",
        ERROR_INFO_INCOMPLETE to "个人信息不完整，请先完善个人信息"
    )

    @JvmStatic
    fun getErrorMessage(errcode: Int): String? = errorMessages[errcode]
}
