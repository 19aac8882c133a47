/*
 * Checks that the service built by BaseRetrofitClient writes requests and reads replies as JSON,
 * by pointing it at a MockWebServer started for each test instance. Each test enqueues one canned
 * reply and makes one call through ApiService. It then inspects both the parsed bean and the
 * request recorded by takeRequest.
 */
package com.briveno.mingxintai.model.api

import com.briveno.mingxintai.AppTest
import com.briveno.mingxintai.model.bean.RefuseAddRequest
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test

class BaseRetrofitClientTest : AppTest() {
    private val server = MockWebServer().apply { start() }

    /**
     * An anonymous subclass with an empty handleBuilder adds nothing to the OkHttp client, so
     * requests reach the mock server as the service builds them.
     */
    private val service = object : BaseRetrofitClient() {
        override fun handleBuilder(builder: OkHttpClient.Builder) {}
    }.getService(ApiService::class.java, server.url("/").toString())

    /**
     * Shuts the server down after each test, since every test instance starts its own.
     */
    @After
    fun stop() = server.shutdown()

    @Test
    fun readsAResponseIntoItsBean() = runBlocking {
        server.enqueue(MockResponse().setBody(
            """{"errcode":0,"errmsg":"ok","access_token":"t1","expires_in":7200,"refresh_token":"r1","user_id":"42","open_id":"o1"}"""
        ))
        val login = service.loginByPhone(phone = "8613800000000", code = "123456")

        assertEquals("t1", login.access_token)
        assertEquals("42", login.user_id)
        assertEquals(7200, login.expires_in)
        val request = server.takeRequest()
        // The phone and code go out as query parameters, and method=login is present even though
        // the call does not pass it.
        assertEquals("/login/phone?method=login&phone=8613800000000&code=123456", request.path)
    }

    @Test
    fun writesARequestBodyAsJson() = runBlocking {
        // A nonzero errcode still parses into the result bean rather than failing the call.
        server.enqueue(MockResponse().setBody("""{"errcode":110001,"errmsg":"not found"}"""))
        val result = service.doRefuseDoctorBookAdd("t1", RefuseAddRequest("7", "时间冲突"))

        assertEquals(110001, result.errcode)
        assertEquals("not found", result.errmsg)
        val request = server.takeRequest()
        // The request bean is written as a compact JSON object with its two fields in order, and
        // the Chinese reason is sent as UTF-8.
        assertEquals("""{"id":"7","reason":"时间冲突"}""", request.body.readUtf8())
        assertEquals("application/json; charset=UTF-8", request.getHeader("Content-Type"))
    }
}
