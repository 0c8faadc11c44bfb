/*
 * Declares the app's whole REST API as one Retrofit interface: each method binds an HTTP verb and
 * a path relative to BASE_URL, and each returns an RxJava Observable that emits the server's
 * BaseModel envelope around a typed payload. Writes send a caller-built RequestBody, and list
 * reads pass a HashMap flattened into query parameters. Every request goes through the
 * interceptors: LanguageInterceptor adds lang, and TokenInterceptor adds the access_token header
 * except on paths containing "common", so the path prefix decides whether a call runs signed in.
 */
package com.solvito.sports.http.service

import com.solvito.sports.data.bean.HomeStepPrice
import com.solvito.sports.data.bean.SignUpBean
import com.solvito.sports.data.service.AppVersion
import com.solvito.sports.data.service.AssertStatisticsBean
import com.solvito.sports.data.service.CoinBean
import com.solvito.sports.data.service.CoinPriceBean
import com.solvito.sports.data.service.CurrencyBean
import com.solvito.sports.data.service.DataList
import com.solvito.sports.data.service.HelpCenterBean
import com.solvito.sports.data.service.InvestNode
import com.solvito.sports.data.service.MsgBean
import com.solvito.sports.data.service.MyProfitBeam
import com.solvito.sports.data.service.NewsBean
import com.solvito.sports.data.service.PayWayBean
import com.solvito.sports.data.service.ProfitRecordBean
import com.solvito.sports.data.service.QuickTradeBean
import com.solvito.sports.data.service.RegionBean
import com.solvito.sports.data.service.TeamStatisticsBean
import com.solvito.sports.data.service.TradeBean
import com.solvito.sports.data.service.UserInfo
import com.solvito.sports.data.service.base.BaseModel
import com.solvito.sports.data.service.base.NodeHasBuy
import com.solvito.sports.data.service.base.Page
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import java.util.HashMap

interface JustService {
    companion object {
        /**
         * The trailing slash matters: the paths below have no leading slash, so
         * "common/get_version" resolves to ".../api/common/get_version". Without the slash,
         * Retrofit would replace the "api" segment and drop it.
         */
        const val BASE_URL = "https://api.fitness-service.example/api/"
    }

    /**
     * Kotlin's default argument is applied at the call site, so a call like get_version() still
     * sends model=100 in the query string.
     */
    @GET("common/get_version")
    fun get_version(@Query("model") model: String = "100"): Observable<BaseModel<AppVersion>>

    @GET("common/get_country_list")
    fun get_regoin_code(): Observable<BaseModel<List<RegionBean>>>

    /**
     * The caller builds the body and its media type, so the JSON or form layout these endpoints
     * expect is set by whoever creates the RequestBody.
     */
    @POST("common/send_sms")
    fun send_sms(@Body requestBody: RequestBody): Observable<BaseModel<SignUpBean>>

    @POST("common/send_mail")
    fun send_email(@Body requestBody: RequestBody): Observable<BaseModel<SignUpBean>>

    @GET("common/get_download_page_url")
    fun get_download_page(): Observable<BaseModel<String>>

    @POST("user/bind_phone")
    fun bind_phone(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("user/bind_mail")
    fun bind_mail(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    /**
     * Because the path starts with "common/", TokenInterceptor sends this without access_token
     * even when a token is stored.
     */
    @POST("common/change_password")
    fun reset_password(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("user/add_pay_way")
    fun add_pay_way(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("user/del_pay_way")
    fun del_pay_way(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("user/upload")
    fun uploadFile(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/create_order")
    fun create_order(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/create_order_trade_and_pay")
    fun create_order_trade(@Body requestBody: RequestBody): Observable<BaseModel<TradeBean>>

    @POST("legal/fast_find_order")
    fun fast_find_order(@Body requestBody: RequestBody): Observable<BaseModel<QuickTradeBean>>

    @POST("legal/cancel")
    fun cancel_order_trade(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/feedback")
    fun feedback(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/cancel_order")
    fun cancel_order(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/confirm_pay")
    fun confirm_pay(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/internal_pay")
    fun internal_pay(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("legal/confirm_receipt")
    fun confirm_receipt(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    /**
     * Sign-up calls decode their payload into SignUpBean, while the sign-in calls below expect a
     * plain String payload. A response of the other shape would fail during conversion.
     */
    @POST("common/sign_up_phone_pass")
    fun sign_up(@Body requestBody: RequestBody): Observable<BaseModel<SignUpBean>>

    @POST("common/sign_up_mail_pass")
    fun sign_up_with_email(@Body requestBody: RequestBody): Observable<BaseModel<SignUpBean>>

    @POST("common/sign_in_mail_pass")
    fun sign_in_with_email(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("common/sign_in_mail_sms")
    fun sign_in_mail_sms(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("common/sign_in_phone_sms")
    fun sign_in_phone_sms(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("common/sign_in_phone_pass")
    fun sign_in(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    /**
     * The "user/", "asset/", "legal/", "static/", "dynamic/" and "banner/" paths contain no
     * "common", so they carry the access_token header whenever the stored token is non-empty.
     */
    @GET("user/info")
    fun user_info(): Observable<BaseModel<UserInfo>>

    @GET("asset/get_currency")
    fun get_currency(): Observable<BaseModel<List<CurrencyBean>>>

    /**
     * The payload is a JSON object keyed by string, and each value is decoded as a CoinPriceBean.
     */
    @GET("asset/get_currency_price")
    fun get_currency_price(): Observable<BaseModel<Map<String, CoinPriceBean>>>

    @GET("asset/get_asset_statistics")
    fun get_assert_statistics(): Observable<BaseModel<AssertStatisticsBean>>

    @POST("asset/get_profit")
    fun get_profit(): Observable<BaseModel<String>>

    /**
     * Each map entry becomes a query parameter using the value's toString(). For example, an entry
     * "page"→2 adds page=2 before LanguageInterceptor appends lang.
     */
    @GET("asset/get_asset")
    fun get_assert(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<CoinBean>>>

    @GET("asset/profit")
    fun get_my_profit(): Observable<BaseModel<MyProfitBeam>>


    @GET("static/get_static_asset")
    fun get_static_assert(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<NodeHasBuy>>>

    @GET("static/get_static_asset_statistics")
    fun get_static_asset_statistics(): Observable<BaseModel<DataList<InvestNode>>>

    /**
     * "log" is a literal path segment here and in the other ".../log" paths, not a parameter. Only
     * the HashMap entries vary per call.
     */
    @GET("dynamic/get_buy_static/log")
    fun get_buy_static(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<ProfitRecordBean>>>

    @GET("dynamic/get_team_statistics")
    fun get_team_statatics(): Observable<BaseModel<TeamStatisticsBean>>

    @GET("dynamic/get_team")
    fun get_team(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<ProfitRecordBean>>>

    @GET("dynamic/get_user_profit_pool/log")
    fun get_user_profit_pool(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<ProfitRecordBean>>>

    @GET("asset/get_walk_prize_statistics")
    fun get_walk_prize_statistics(): Observable<BaseModel<HomeStepPrice>>

    @GET("asset/get_profit/log")
    fun get_profit_log(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<ProfitRecordBean>>>

    @POST("static/buy_static")
    fun buy_static(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("static/quit_static")
    fun quit_static(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @GET("banner/get_broadcast")
    fun get_broadcast(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<MsgBean>>>

    @GET("banner/get_information")
    fun get_information(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<NewsBean>>>

    @GET("banner/get_help_info")
    fun get_help_info(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<HelpCenterBean>>>

    /**
     * The Int is written into the path, so type=1 posts to "asset/get_walk_prize/1" with an empty
     * body.
     */
    @POST("asset/get_walk_prize/{type}")
    fun get_walk_prize(@Path("type") type: Int): Observable<BaseModel<String>>


    @POST("asset/internal_transfer")
    fun innternal_transfer(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("asset/normal_transfer")
    fun normal_transfer(@Body requestBody: RequestBody): Observable<BaseModel<String>>

    @POST("asset/exchange")
    fun exchnage(@Body requestBody: RequestBody): Observable<BaseModel<String>>


    @GET("legal/get_legal_order")
    fun get_legal_order(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<TradeBean>>>

    @GET("legal/get_legal_order/trade")
    fun get_legal_order_trade(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<TradeBean>>>

    @GET("user/get_pay_way")
    fun get_pay_way(@QueryMap map: HashMap<String, Any>): Observable<BaseModel<Page<PayWayBean>>>


    /**
     * Retrofit URL-encodes the chainType path value by default, so a value with a slash or a space
     * stays inside one path segment.
     */
    @GET("user/get_addr/{chainType}")
    fun get_coin_address(@Path("chainType") chainType: String): Observable<BaseModel<String>>
}
