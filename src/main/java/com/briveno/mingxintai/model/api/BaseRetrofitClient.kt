/*
 * Builds Retrofit service implementations on top of a newly configured OkHttp client. getService
 * asks getClient for a client, which adds body-level logging and a TLS socket factory backed by
 * the platform's default trust store. getClient then passes the builder to the subclass's
 * handleBuilder before building. Because handleBuilder runs last, subclass settings are added
 * after the base setup.
 */
package com.briveno.mingxintai.model.api

import android.util.Log
import com.briveno.mingxintai.converter.CustomGsonConverterFactory
import java.security.KeyStore
import java.security.SecureRandom
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

/**
 * # 公共服务函数
 */
abstract class BaseRetrofitClient {
    val TAG = "HttpLog"

    companion object {
        private const val TIME_OUT: Int = 5
    }

    /***
     * 处理Builder
     */
    protected abstract fun handleBuilder(builder: OkHttpClient.Builder)

    /***
     * 创建OkHttpClient
     */
    private fun getClient(): OkHttpClient {
        // Each call makes a new builder, so every getService call gets its own client and its own
        // interceptors.
        val builder = OkHttpClient.Builder()

        //log拦截器
        val level: HttpLoggingInterceptor.Level = HttpLoggingInterceptor.Level.BODY
        val httpLoggingInterceptor = HttpLoggingInterceptor(object : HttpLoggingInterceptor.Logger {
            override fun log(message: String) {
                // At BODY level every line, including full request and response bodies, goes to
                // Logcat at info level under TAG.
                Log.i(TAG, "log: $message")
            }
        })
        httpLoggingInterceptor.setLevel(level)
        builder.addInterceptor(httpLoggingInterceptor)


        // Trust certificates accepted by the platform's default trust store.
        val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory load the system's default trust anchors.
        trustManagerFactory.init(null as KeyStore?)
        val trustManager: X509TrustManager =
                trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        val sslContext: SSLContext = SSLContext.getInstance("TLS")
        sslContext.init(null, arrayOf<TrustManager>(trustManager), SecureRandom())

        builder.sslSocketFactory(sslContext.socketFactory, trustManager)

        // Runs after the logging interceptor is added, so any interceptor added here comes later
        // in the chain than the logger.
        handleBuilder(builder)
        return builder.build()
    }

    /***
     * 服务抽取，根据不同的请求服务
     */
    fun <S> getService(serviceClass: Class<S>, baseUrl: String): S {
        return Retrofit.Builder()
                .client(getClient())//1.重写okhttp的默认配置,
                .addConverterFactory(CustomGsonConverterFactory.create())//2.自定义GSON转换
                .baseUrl(baseUrl)//3.配置baseUrl
                .build()//4.创建一个retrofit实例
                .create(serviceClass) //5.生成api的实现类
    }
}
