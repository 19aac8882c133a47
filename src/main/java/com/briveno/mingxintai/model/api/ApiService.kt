/*
 * Declares, as a Retrofit interface, the HTTP calls made to one backend: SMS and WeChat login,
 * token refresh and checks, profile edits, doctor search and schedules, bookings and extra-slot
 * requests, follows, comments, VIP data, chat room lookup and income figures. Each method is a
 * suspend function, so Retrofit builds the request from its annotations and resumes the caller
 * with the converted body. Methods that return a bean throw retrofit2.HttpException on a non-2xx
 * status, while uploadImage hands back the raw Response. Apart from getSMS, the two login calls
 * and uploadImage, every call sends the access token as the access_token query parameter.
 */
package com.briveno.mingxintai.model.api

import com.briveno.mingxintai.model.bean.AdviceBean
import com.briveno.mingxintai.model.bean.BaseResponse2
import com.briveno.mingxintai.model.bean.BookAddNoRequestBean
import com.briveno.mingxintai.model.bean.BookRequestBean
import com.briveno.mingxintai.model.bean.CreateCommentRequest
import com.briveno.mingxintai.model.bean.CreateCommentResponse
import com.briveno.mingxintai.model.bean.DoctorBookList2Request
import com.briveno.mingxintai.model.bean.DoctorConsultationSettingsResponse
import com.briveno.mingxintai.model.bean.DoctorInfoBeanRequest
import com.briveno.mingxintai.model.bean.DoctorInfoListRequest
import com.briveno.mingxintai.model.bean.DoctorInfoListResponse
import com.briveno.mingxintai.model.bean.DoctorInfoNameRequest
import com.briveno.mingxintai.model.bean.DoctorInfoResponse
import com.briveno.mingxintai.model.bean.DoctorSchedulesRequest
import com.briveno.mingxintai.model.bean.DoctorSchedulesResponse
import com.briveno.mingxintai.model.bean.FollowStatusBean
import com.briveno.mingxintai.model.bean.GetCommentListResponse
import com.briveno.mingxintai.model.bean.GetCustomerServiceStaffResponse
import com.briveno.mingxintai.model.bean.GetDirectionsResponse
import com.briveno.mingxintai.model.bean.GetDoctorAddNoListResponse
import com.briveno.mingxintai.model.bean.GetDoctorBookListResponse
import com.briveno.mingxintai.model.bean.GetDoctorVipListResponse
import com.briveno.mingxintai.model.bean.GetFollowersResponse
import com.briveno.mingxintai.model.bean.GetFollowingListResponse
import com.briveno.mingxintai.model.bean.GetIncomeCountResponse
import com.briveno.mingxintai.model.bean.GetIncomeResponse
import com.briveno.mingxintai.model.bean.GetOrderListResponse
import com.briveno.mingxintai.model.bean.GetPsychologicalTestLoginUrlResponse
import com.briveno.mingxintai.model.bean.GetRoomIdResponse
import com.briveno.mingxintai.model.bean.GetUploadUrlResponse
import com.briveno.mingxintai.model.bean.GetUserVipsResponse
import com.briveno.mingxintai.model.bean.GetVisitorBookListResponse
import com.briveno.mingxintai.model.bean.IncomeRequest
import com.briveno.mingxintai.model.bean.LoginResponse
import com.briveno.mingxintai.model.bean.ModifyCardAddNumberStatusRequest
import com.briveno.mingxintai.model.bean.ModifyConsultationSettingsRequest
import com.briveno.mingxintai.model.bean.RefreshResponse
import com.briveno.mingxintai.model.bean.RefuseAddRequest
import com.briveno.mingxintai.model.bean.UserInfoResponse
import com.briveno.mingxintai.model.bean.VisitorInfoBean

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * Relative paths in the annotations resolve against BASE_URL, and an implementation comes from
 * Retrofit.create with that base URL.
 */
interface ApiService {

    /**
     * method defaults to "login", so callers usually pass only phone by name; loginByPhone has the
     * same default.
     */
    @GET("login/sendSms")
    suspend fun getSMS(@Query("method") method: String = "login", @Query("phone") phone: String): BaseResponse2

    /**
     * Phone and code travel as URL-encoded query text, so a code such as "0123" keeps its leading
     * zero.
     */
    @GET("login/phone")
    suspend fun loginByPhone(@Query("method") method: String = "login", @Query("phone") phone: String, @Query("code") code: String): LoginResponse

    /**
     * The Int type is sent as decimal text, so the default produces type=1 in the query.
     */
    @GET("login/vx")
    suspend fun loginByWechat(@Query("type") type: Int = 1, @Query("code") code: String): LoginResponse

    /**
     * Both tokens go in the query string, and the new values come back in RefreshResponse.
     */
    @GET("token/refresh")
    suspend fun refreshToken(@Query("access_token") access_token: String, @Query("refresh_token") refresh_token: String): RefreshResponse

    @GET("token/auth")
    suspend fun authToken(@Query("access_token") access_token: String): BaseResponse2

    /**
     * The Kotlin parameter user_id is sent under the query key "id", not "user_id".
     */
    @GET("user/info")
    suspend fun getUserInfo(@Query("access_token") access_token: String, @Query("id") user_id: String): UserInfoResponse

    /**
     * The token stays in the query while the bean becomes the request body through whatever
     * converter the Retrofit instance was built with.
     */
    @POST("user/setDoctorInfo")
    suspend fun setDoctorInfo(@Query("access_token") access_token: String, @Body bean: DoctorInfoBeanRequest): BaseResponse2

    @POST("user/setVisitorInfo")
    suspend fun setVisitorInfo(@Query("access_token") access_token: String, @Body bean: VisitorInfoBean): BaseResponse2

    @GET("user/ModifyPhone")
    suspend fun modifyPhone(@Query("access_token") access_token: String, @Query("phone") phone: String, @Query("code") code: String): BaseResponse2

    /**
     * The leading slash makes this path host-absolute; with the current BASE_URL it resolves to
     * the same address as "unregister", but a path prefix added to BASE_URL would be skipped here.
     */
    @GET("/unregister")
    suspend fun unregister(@Query("access_token") access_token: String): BaseResponse2

    /**
     * file_suffix is passed as given, so the caller decides whether it carries a leading dot.
     */
    @GET("uploadUrl")
    suspend fun getUploadUrl(@Query("access_token") access_token: String, @Query("file_suffix") file_suffix: String): GetUploadUrlResponse

    @PUT
    suspend fun uploadImage(@Url url: String, @Body body: RequestBody): Response<ResponseBody>

    @GET("doctor/directions")
    suspend fun getDirections(@Query("access_token") access_token: String): GetDirectionsResponse

    /**
     * Search by filter and search by name share DoctorInfoListResponse, so the same list handling
     * serves both.
     */
    @POST("doctor/list")
    suspend fun getDoctors(@Query("access_token") access_token: String, @Body bean: DoctorInfoListRequest): DoctorInfoListResponse

    @POST("doctor/getByName")
    suspend fun getDoctorsByName(@Query("access_token") access_token: String, @Body bean: DoctorInfoNameRequest): DoctorInfoListResponse

    @GET("doctor/getById")
    suspend fun getDoctorInfo(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String): DoctorInfoResponse

    /**
     * Uses POST so the filter fields ride in the body rather than the query.
     */
    @POST("doctor/schedules")
    suspend fun getDoctorsSchedules(@Query("access_token") access_token: String, @Body bean: DoctorSchedulesRequest): DoctorSchedulesResponse

    @POST("order/book")
    suspend fun doBookRequest(@Query("access_token") access_token: String, @Body bean: BookRequestBean): BaseResponse2

    /**
     * start_time and end_time are Ints sent as decimal text, e.g. 900 becomes start_time=900.
     */
    @GET("order/agreeAddNo")
    suspend fun doAgreeDoctorBookAdd(@Query("access_token") access_token: String, @Query("id") id: String, @Query("start_time") start_time: Int, @Query("end_time") end_time: Int): BaseResponse2

    /**
     * The refusal goes as a body, unlike the matching agree call, which uses only query
     * parameters.
     */
    @POST("order/refuseAddNo")
    suspend fun doRefuseDoctorBookAdd(@Query("access_token") access_token: String, @Body bean: RefuseAddRequest): BaseResponse2

    /**
     * Takes a single date string, while getDoctorBookList2 posts a request body; both return
     * GetDoctorBookListResponse.
     */
    @GET("order/doctorBookList")
    suspend fun getDoctorBookList(@Query("access_token") access_token: String, @Query("date") date: String): GetDoctorBookListResponse

    @POST("order/doctorBookList2")
    suspend fun getDoctorBookList2(@Query("access_token") access_token: String, @Body body: DoctorBookList2Request): GetDoctorBookListResponse

    /**
     * size and page are forwarded unchanged, so their base and limits are set by the server.
     */
    @GET("order/list")
    suspend fun getVisitorOrderList(@Query("access_token") access_token: String, @Query("size") size: Int, @Query("page") page: Int): GetOrderListResponse

    /**
     * All four filters are Ints in the query, and each paged list below follows the same size/page
     * pattern.
     */
    @GET("order/visitorBookList")
    suspend fun getVisitorBookList(@Query("access_token") access_token: String, @Query("type") type: Int, @Query("sort") sort: Int, @Query("size") size: Int, @Query("page") page: Int): GetVisitorBookListResponse

    @GET("order/cancelBook")
    suspend fun doCancelBookRequest(@Query("access_token") access_token: String, @Query("book_id") book_id: String): BaseResponse2

    /**
     * Lives under "book/" rather than "order/"; status is an Int sent as decimal text.
     */
    @GET("book/updateStatus")
    suspend fun updateBookStatus(@Query("access_token") access_token: String, @Query("book_id") book_id: String, @Query("status") status: Int): BaseResponse2

    @POST("order/addNo")
    suspend fun doAddNoRequest(@Query("access_token") access_token: String, @Body bean: BookAddNoRequestBean): BaseResponse2

    @GET("order/delete")
    suspend fun delVisitorOrder(@Query("access_token") access_token: String, @Query("order_id") order_id: String): BaseResponse2

    @GET("doctor/consultation/settings")
    suspend fun getConsultationSettings(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String):DoctorConsultationSettingsResponse

    /**
     * Card extra-slot status and consultation settings are changed by two separate POSTs with
     * their own request beans.
     */
    @POST("doctor/card/modifyAddNumberStatus")
    suspend fun doDoctorAddCardSetting(@Query("access_token") access_token: String, @Body bean: ModifyCardAddNumberStatusRequest): BaseResponse2

    @POST("doctor/consultation/modifySettinigs")
    suspend fun doDoctorConsultationSetting(@Query("access_token") access_token: String, @Body bean: ModifyConsultationSettingsRequest): BaseResponse2

    @GET("order/addNoList")
    suspend fun getDoctorBookAddList(@Query("access_token") access_token: String, @Query("size") size: Int, @Query("page") page: Int): GetDoctorAddNoListResponse

    /**
     * Scoped to one doctor_id, while getVipInfos uses only the token; both return
     * GetUserVipsResponse.
     */
    @GET("doctor/vips")
    suspend fun getVipInfo(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String): GetUserVipsResponse

    @GET("user/vips")
    suspend fun getVipInfos(@Query("access_token") access_token: String): GetUserVipsResponse

    @GET("doctor/vipList")
    suspend fun getVipsList(@Query("access_token") access_token: String): GetDoctorVipListResponse

    @POST("advice")
    suspend fun doAdvice(@Query("access_token") access_token: String, @Body bean: AdviceBean): BaseResponse2

    /**
     * Follow and unfollow are both plain GETs carrying only the token and doctor_id.
     */
    @GET("follow")
    suspend fun doFollow(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String): BaseResponse2

    @GET("unfollow")
    suspend fun doUnfollow(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String): BaseResponse2

    @GET("follow/list")
    suspend fun getFollowingList(@Query("access_token") access_token: String, @Query("size") size: Int, @Query("page") page: Int): GetFollowingListResponse

    /**
     * Returns FollowStatusBean directly rather than a response wrapper.
     */
    @GET("follow/status")
    suspend fun getFollowStatus(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String): FollowStatusBean

    /**
     * Lists followers of the given doctor_id, paged by size and page.
     */
    @GET("followers")
    suspend fun getFollowingUserList(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String, @Query("size") size: Int, @Query("page") page: Int): GetFollowersResponse

    /**
     * Unlike the other actions, which return BaseResponse2, creating a comment returns
     * CreateCommentResponse.
     */
    @POST("comment/create")
    suspend fun doComment(@Query("access_token") access_token: String, @Body bean: CreateCommentRequest): CreateCommentResponse

    @GET("comment/delete")
    suspend fun deleteComment(@Query("access_token") access_token: String, @Query("comment_id") comment_id: String): BaseResponse2

    @GET("comment/list")
    suspend fun getCommentList(@Query("access_token") access_token: String, @Query("doctor_id") doctor_id: String, @Query("size") size: Int, @Query("page") page: Int): GetCommentListResponse

    @GET("comment/like")
    suspend fun doLikeComment(@Query("access_token") access_token: String, @Query("comment_id") comment_id: String): BaseResponse2

    @GET("comment/unlike")
    suspend fun doUnlikeComment(@Query("access_token") access_token: String, @Query("comment_id") comment_id: String): BaseResponse2

    /**
     * Looks up the room by book_id, so a booking must exist first.
     */
    @GET("im/roomId")
    suspend fun getRoomId(@Query("access_token") access_token: String, @Query("book_id") book_id: String): GetRoomIdResponse

    /**
     * Another host-absolute path, which also ignores any path prefix on BASE_URL.
     */
    @GET("/rg/loginUrl")
    suspend fun getPsychologicalReport(@Query("access_token") access_token: String, @Query("user_id") user_id: String): GetPsychologicalTestLoginUrlResponse

    /**
     * Income filters go in the body, while getMonthIncome takes just a year as an Int.
     */
    @POST("income")
    suspend fun getIncome(@Query("access_token") access_token: String, @Body bean: IncomeRequest): GetIncomeResponse

    @GET("income/count")
    suspend fun getMonthIncome(@Query("access_token") access_token: String, @Query("year") year: Int): GetIncomeCountResponse

    @GET("user/customerServiceStaff")
    suspend fun getCustomerServiceInfo(@Query("access_token") access_token: String): GetCustomerServiceStaffResponse

    companion object {
        /**
         * Retrofit rejects a base URL that does not end in "/", so the trailing slash must stay;
         * the explicit port is part of every relative request.
         */
        const val BASE_URL = "https://api.service.example:1443/"
    }
}
