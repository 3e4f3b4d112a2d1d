/*
 * Declares Retrofit endpoints as suspend POST calls, each taking a caller-built OkHttp RequestBody
 * and returning a Retrofit Response that wraps a typed model. Most calls also take the
 * Authorization header value as an argument on every call. apiWebToken and apiTokenRefresh take
 * only a body.
 */
package mn.gmobile.gphonev2.service

import mn.gmobile.gphonev2.model.BankChooseModel
import mn.gmobile.gphonev2.model.BankListModel
import mn.gmobile.gphonev2.model.BaseResponse
import mn.gmobile.gphonev2.model.CreateOrderModel
import mn.gmobile.gphonev2.model.ProductInfoModel
import mn.gmobile.gphonev2.model.QpayModel
import mn.gmobile.gphonev2.model.SessionRegisterModel
import mn.gmobile.gphonev2.model.SimpleModel
import mn.gmobile.gphonev2.model.TokenRefreshModel
import mn.gmobile.gphonev2.model.WebTokenModel

import okhttp3.RequestBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * Each method returns Response, so an HTTP error status does not throw; callers check isSuccessful
 * and may get a null body.
 */
interface ApiService {

    /**
     * These headers are attached only to apiProductInfo; annotations on one method do not carry
     * over to the others.
     */
    @Headers(
        "Allow: OPTIONS, GET",
        "Content-Type: application/json",
        "Vary: Accept"
    )
    @POST("plugins/api/product/info")
    suspend fun apiProductInfo(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<ProductInfoModel>

    @POST("plugins/api/websession/register")
    suspend fun apiSessionRegister(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<SessionRegisterModel>

    /**
     * Takes only a body, with no Authorization header.
     */
    @POST("plugins/api/user/webtoken")
    suspend fun apiWebToken(
        @Body requestBody: RequestBody
    ): Response<WebTokenModel>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path in
     * the base URL, unlike the paths written without one.
     */
    @POST("/plugins/api/bank/list")
    suspend fun apiBankLists(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<BankListModel>

    @POST("plugins/api/bank/wallet")
    suspend fun apiBankWallet(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<QpayModel>

    @POST("plugins/api/order/create")
    suspend fun apiOrderCreate(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<CreateOrderModel>

    @POST("plugins/api/websession/update")
    suspend fun apiSessionUpdate(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<BaseResponse>

    @POST("/plugins/api/bank/choose")
    suspend fun apiBankChoose(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<BankChooseModel>

    @POST("/plugins/api/bank/check")
    suspend fun apiBankCheck(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<SimpleModel>

    /**
     * Like apiWebToken, this sends no Authorization header, and its leading slash resolves it from
     * the host root.
     */
    @POST("/plugins/api/token/refresh")
    suspend fun apiTokenRefresh(
        @Body requestBody: RequestBody
    ): Response<TokenRefreshModel>

    @POST("/plugins/api/token/push/get")
    suspend fun apiPushToken(
        @Header("Authorization") auth: String,
        @Body requestBody: RequestBody
    ): Response<SimpleModel>

}
