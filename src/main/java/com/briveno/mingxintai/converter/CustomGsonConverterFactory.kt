/*
 * Wraps GsonConverterFactory.create() in a @JvmStatic create(), so Java callers can call it as a
 * static method.
 */
package com.briveno.mingxintai.converter

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 接口数据的 JSON 转换：请求体与返回体都经 Gson 转换
 */
object CustomGsonConverterFactory {
    @JvmStatic
    fun create(): Converter.Factory = GsonConverterFactory.create()
}
