/*
 * Turns each remote call into a Kotlin Result so callers never handle raw responses. Every method
 * sends its request through one shared service object and shares no other state, so the methods
 * can be called in any order. All but webToken and newToken also send the caller's access token as
 * a "Bearer" value. Callers must check the Result, because a failure holds either the reason
 * phrase or the I/O exception.
 */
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
import java.io.IOException

/**
 * Every method follows one pattern. A 2xx response with a body gives success, and anything else
 * gives a failure carrying only the HTTP reason phrase. An I/O error of the call itself, such as
 * no network or a timeout, gives a failure carrying that exception.
 */
class MyRepository {
    /**
     * Created once with the repository, so every call made through this instance reuses the same
     * connector.
     */
    val connector = ApiConnector()
    /**
     * Kotlin runs property initializers from top to bottom, so connector already exists here;
     * swapping these two lines would not compile.
     */
    val service = connector.connect()
    /**
     * Takes no access token, so anything that identifies the caller has to travel inside
     * requestBody.
     */
    suspend fun webToken(requestBody: RequestBody): Result<WebTokenModel>{
        // Only IOException is caught. Any other exception thrown by the call, including coroutine
        // cancellation, is not caught here and reaches the caller.
        val response = try { service.apiWebToken(requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            // If the response is 2xx but the body is null, the elvis return exits early with a
            // failure before Result.success is built. For example, a 204 No Content reply gives a
            // failure whose message is "No Content".
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        // Only the reason phrase is kept and the error body is never read. For example, a 401
        // becomes a failure with the message "Unauthorized", and callers cannot see the numeric
        // status code.
        return Result.failure(Exception(response.message()))
    }

    suspend fun productInfo(requestBody: RequestBody, accessToken: String): Result<ProductInfoModel>{
        // The "Bearer " prefix is added here, so callers pass the bare token. A token that already
        // has the prefix would be sent as "Bearer Bearer abc".
        val response = try { service.apiProductInfo("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun createOrder(requestBody: RequestBody, accessToken: String): Result<CreateOrderModel>{
        val response = try { service.apiOrderCreate("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun sessionRegister(requestBody: RequestBody, accessToken: String): Result<SessionRegisterModel>{
        val response = try { service.apiSessionRegister("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun sessionUpdate(requestBody: RequestBody, accessToken: String): Result<BaseResponse>{
        val response = try { service.apiSessionUpdate("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun createWallet(requestBody: RequestBody, accessToken: String): Result<QpayModel>{
        // Calls apiBankWallet and returns the body as a QpayModel.
        val response = try { service.apiBankWallet("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    /**
     * Calls apiBankLists, so a success holds a BankListModel.
     */
    suspend fun createMerchant(requestBody: RequestBody, accessToken: String): Result<BankListModel>{
        val response = try { service.apiBankLists("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    suspend fun bankChoose(requestBody: RequestBody, accessToken: String): Result<BankChooseModel>{
        val response = try { service.apiBankChoose("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }

    /**
     * Shares SimpleModel as its result type with pushToken.
     */
    suspend fun bankCheck(requestBody: RequestBody, accessToken: String): Result<SimpleModel>{
        val response = try { service.apiBankCheck("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }
    suspend fun pushToken(requestBody: RequestBody, accessToken: String): Result<SimpleModel>{
        val response = try { service.apiPushToken("Bearer $accessToken", requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }
    /**
     * Like webToken, this method sends no bearer value, so all the data it needs must be inside
     * requestBody.
     */
    suspend fun newToken(requestBody: RequestBody): Result<TokenRefreshModel>{
        val response = try { service.apiTokenRefresh(requestBody) } catch (e: IOException) { return Result.failure(e) }
        if (response.isSuccessful)
            return Result.success(response.body() ?: return Result.failure(Exception(response.message())))
        return Result.failure(Exception(response.message()))
    }
}
