/*
 * Singleton that supplies the app's ApiService, which the base class's getService builds once on
 * first access. Its handleBuilder override gives that client a disk response cache in the app
 * cache directory. It also adds an interceptor that shows a toast when no network is available but
 * still sends the request.
 */
package com.briveno.mingxintai.model.api

import com.briveno.mingxintai.App
import com.briveno.mingxintai.util.NetWorkUtils
import com.briveno.mingxintai.util.ToastUtil
import java.io.File
import java.io.IOException
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

object RetrofitClient : BaseRetrofitClient() {

    /***
     * 定义自己的服务，一个服务占用一个单例
     */
    @get:JvmName("service")
    val service: ApiService by lazy {
        // Built on first access and reused afterwards. The system property "mingxintai.backend"
        // points the app at another backend address (runs and tests on this machine).
        getService(ApiService::class.java, System.getProperty("mingxintai.backend", "https://api.example:1443/"))
    }

    /**
     * Returns the same lazily created instance as the service property.
     */
    fun getService(): ApiService = service


    override fun handleBuilder(builder: OkHttpClient.Builder) {
        val cacheFile = File(App.CONTEXT.cacheDir, "responses")
        // 100 * 1024 * 1024 = 104,857,600 bytes, computed as an Int and then widened to Long.
        val cacheSize = (100 * 1024 * 1024).toLong()
        val cache = Cache(cacheFile, cacheSize)

        builder.cache(cache).addInterceptor { chain ->
            if (!NetWorkUtils.isNetworkAvailable(App.CONTEXT)) {
                ToastUtil.toastShortMessage("未连接网络，请先连接网络")
            }
            // The toast is only a warning, and the request is passed on in both cases.
            chain.proceed(chain.request())

        }
        val interceptor = object : Interceptor {
            @Throws(IOException::class)
            override fun intercept(chain: Interceptor.Chain): Response {
                val request = chain.request()
                if (NetWorkUtils.isNetworkAvailable(App.CONTEXT)) {
                    val response = chain.proceed(request)
                    return response.newBuilder()
                            .removeHeader("Pragma")
                            .removeHeader("Cache-Control")
                            .header("Cache-Control", "public, max-age=" + 60 * 30)
                            .build()
                } else {
                    return chain.proceed(request)
                }
            }
        }
    }


}
