package mn.gmobile.gphonev2.viewmodels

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
import mn.gmobile.mygmobile.globals.ApiConnector
import okhttp3.RequestBody

/**
 * Every method follows one pattern. A 2xx response with a body gives success, and anything else
 * gives a failure carrying only the HTTP reason phrase. Exceptions thrown by the call itself, such
 * as I/O errors, are not wrapped and reach the caller.
 */
class MyRepository {
    val connector = ApiConnector()
    /**
     * The service is built once here and shared by every call made through this repository
     * instance.
     */
    val service = connector.connect()
    /**
     * Sends no Authorization header, so a token can be obtained before any exists.
     */
    suspend fun webToken(requestBody: RequestBody): Result<WebTokenModel>{
        val response = service.apiWebToken(requestBody)
        if (response.isSuccessful)
            // A 2xx response with no body, such as 204, still returns a failure rather than a
            // success with null.
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        // The error body is never read, so any server-side error detail is lost here.
        return Result.failure(Exception(response.message()))
    }

    suspend fun productInfo(requestBody: RequestBody, accessToken: String): Result<ProductInfoModel>{
        // The "Bearer " scheme is added here, so callers pass the bare token; a token that already
        // has the prefix would be sent doubled.
        val response = service.apiProductInfo("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun createOrder(requestBody: RequestBody, accessToken: String): Result<CreateOrderModel>{
        val response = service.apiOrderCreate("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun sessionRegister(requestBody: RequestBody, accessToken: String): Result<SessionRegisterModel>{
        val response = service.apiSessionRegister("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun sessionUpdate(requestBody: RequestBody, accessToken: String): Result<BaseResponse>{
        val response = service.apiSessionUpdate("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun createWallet(requestBody: RequestBody, accessToken: String): Result<QpayModel>{
        val response = service.apiBankWallet("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun createMerchant(requestBody: RequestBody, accessToken: String): Result<BankListModel>{
        val response = service.apiBankLists("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun bankChoose(requestBody: RequestBody, accessToken: String): Result<BankChooseModel>{
        val response = service.apiBankChoose("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun bankCheck(requestBody: RequestBody, accessToken: String): Result<SimpleModel>{
        val response = service.apiBankCheck("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }
    suspend fun pushToken(requestBody: RequestBody, accessToken: String): Result<SimpleModel>{
        val response = service.apiPushToken("Bearer $accessToken", requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }
    /**
     * Like webToken, this sends no Authorization header, so it works after the access token has
     * expired.
     */
    suspend fun newToken(requestBody: RequestBody): Result<TokenRefreshModel>{
        val response = service.apiTokenRefresh(requestBody)
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }
}
