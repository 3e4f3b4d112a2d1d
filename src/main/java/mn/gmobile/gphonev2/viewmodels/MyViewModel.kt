/*
 * Builds JSON request bodies for ordering, session, wallet, bank and push-token requests, sends
 * each through MyRepository inside viewModelScope, and publishes the outcome for the UI to
 * observe. Each public method launches its own coroutine, serializes a JSONObject into an
 * application/json RequestBody, waits for the repository's Result, and then writes either the
 * success value to that request's own SingleLiveEvent or the exception message to the shared error
 * stream. Every method except getNewToken reports failures on that one error stream, so an
 * observer cannot tell from it alone which request failed. The class does not enforce any order
 * between the calls; each one relies on the token and ids its caller passes in.
 */
package mn.gmobile.gphonev2.viewmodels

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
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
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Each mutable event is private and exposed only as read-only LiveData, so only this class can
 * publish results; the single repository instance lives as long as the ViewModel does.
 */
class MyViewModel : ViewModel() {
    private val _webtoken: SingleLiveEvent<WebTokenModel> = SingleLiveEvent()
    val webtoken: LiveData<WebTokenModel> get() = _webtoken
    private val _productinfo: SingleLiveEvent<ProductInfoModel> = SingleLiveEvent()
    val productinfo: LiveData<ProductInfoModel> get() = _productinfo
    private val _ordercreate: SingleLiveEvent<CreateOrderModel> = SingleLiveEvent()
    val ordercreate: LiveData<CreateOrderModel> get() = _ordercreate
    private val _sessionregister: SingleLiveEvent<SessionRegisterModel> = SingleLiveEvent()
    val sessionregister: LiveData<SessionRegisterModel> get() = _sessionregister
    private val _createwallet: SingleLiveEvent<QpayModel> = SingleLiveEvent()
    val createwallet: LiveData<QpayModel> get() = _createwallet
    private val _sessionupdate: SingleLiveEvent<BaseResponse> = SingleLiveEvent()
    val sessionupdate: LiveData<BaseResponse> get() = _sessionupdate
    private val _createmerchant: SingleLiveEvent<BankListModel> = SingleLiveEvent()
    val createmerchant: LiveData<BankListModel> get() = _createmerchant
    private val _bankchoose: SingleLiveEvent<BankChooseModel> = SingleLiveEvent()
    val bankchoose: LiveData<BankChooseModel> get() = _bankchoose
    private val _bankcheck: SingleLiveEvent<SimpleModel> = SingleLiveEvent()
    val bankcheck: LiveData<SimpleModel> get() = _bankcheck
    private val _pushtoken: SingleLiveEvent<SimpleModel> = SingleLiveEvent()
    val pushtoken: LiveData<SimpleModel> get() = _pushtoken
    private val _newtoken: SingleLiveEvent<TokenRefreshModel> = SingleLiveEvent()
    val newtoken: LiveData<TokenRefreshModel> get() = _newtoken

    /**
     * The type is nullable because Throwable.message can be null, so an exception without a
     * message is published as a null error value rather than being skipped.
     */
    private val _error: SingleLiveEvent<String?> = SingleLiveEvent()
    val error: LiveData<String?> get() = _error

    private val myRepository = MyRepository()

    fun getWebToken() {
        // viewModelScope runs on the main dispatcher and is cancelled when the ViewModel is
        // cleared, which is why assigning .value directly is allowed here and why a response that
        // arrives after clearing is never published.
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("channel", "Gphone")
            jObj.put("username", "api-user@service.example")
            jObj.put("password", "PASSWORD_PLACEHOLDER")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.webToken(requestBody = body)
            // A Result holds either a value or an exception, never both, so each call publishes to
            // exactly one of its own stream and the error stream.
            if (result.isSuccess) _webtoken.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    fun getProductInfo(accessToken : String, number: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("phoneNumber", number)
            jObj.put("keyword", "unit")
            jObj.put("channel", "Gphone")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.productInfo(requestBody = body, accessToken = accessToken)
            if (result.isSuccess) _productinfo.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    fun getOrder(accessToken : String, productId: String, amount: String, number: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
                jObj.put("phoneNumber", number)
                jObj.put("productId", productId)
                jObj.put("amount", amount)
                // quantity is fixed at one and is serialized as the JSON number 1, while amount
                // keeps the string the caller passed; for example, amount "5000" is sent as
                // "amount":"5000", not 5000.
                jObj.put("quantity", 1)
                jObj.put("customer_type", "user")
                jObj.put("channel", "Gphone")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.createOrder(requestBody = body, accessToken = accessToken)
            if (result.isSuccess) _ordercreate.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    /**
     * slug is a fixed value, so the access token is the only input the caller supplies for this
     * request.
     */
    fun getSessionRegister(accessToken : String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("slug", "unit")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.sessionRegister(requestBody = body, accessToken = accessToken)
            if (result.isSuccess) _sessionregister.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    // jsonList is sent as an empty object
    fun getSessionUpdate(accessToken : String, sessionId: String, productId: String, number: String, orderId: String, amount: String, email: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            val jsonList = JSONObject()
            jObj.put("websessionId", sessionId)
            // Fields with no matching parameter are fixed constants, so every update request
            // carries the same set of keys whatever the caller passes.
            jObj.put("serviceId", "")
            jObj.put("packageId", "")
            jObj.put("productId", productId)
            jObj.put("phoneNumber", number)
            jObj.put("simType", "")
            jObj.put("shippingType", "")
            jObj.put("shippingAddress", "")
            jObj.put("userId", "")
            jObj.put("orderId", orderId)                    // order id
            jObj.put("amount", amount)
            jObj.put("jsonList", jsonList)
            jObj.put("email", email)
            jObj.put("channel", "Gphone")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.sessionUpdate(requestBody = body, accessToken = accessToken)
            if (result.isSuccess) _sessionupdate.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    fun getWallets(accessToken : String, orderId: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            // This request and bankCheck send the order id under order_id, while getSessionUpdate
            // and getBankChoose use orderId; each request has its own key spellings, so renaming a
            // key in one method does not change the others.
            jObj.put("order_id", orderId)           // order id
            jObj.put("channel", "Gphone")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.createWallet(requestBody = body, accessToken = accessToken)
            if (result.isSuccess) _createwallet.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    fun getMerchant(accessToken : String, number: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("channel", "Gphone")
            jObj.put("number", number)
            jObj.put("ostype", "android")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            // The response is parsed as BankListModel and published on createmerchant, and
            // failures go to the shared error stream like the other requests.
            val result = myRepository.createMerchant(requestBody = body, accessToken = accessToken)
            if (result.isSuccess) _createmerchant.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    fun getBankChoose(accessToken : String, number: String, bankId: String, orderId: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("bankId", bankId)
            jObj.put("orderId", orderId)           // order id
            jObj.put("channel", "Gphone")
            jObj.put("number", number)
            jObj.put("ostype", "android")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.bankChoose(requestBody = body, accessToken = accessToken)
            // This log line runs after the repository returns, whether the request succeeded or
            // failed, so it does not show the outcome.
            Log.i("getBankChoose", "ajillaw")
            if (result.isSuccess) _bankchoose.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    fun bankCheck(accessToken : String, number: String, bankId: String, orderId: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("order_id", orderId)           // order id
            jObj.put("bankId", bankId)
            jObj.put("number", number)
            jObj.put("ostype", "android")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.bankCheck(requestBody = body, accessToken = accessToken)
            Log.i("bankCheck", "ajillaw")
            if (result.isSuccess) _bankcheck.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    /**
     * All three parameters are nullable, and org.json removes a key when put is given a null
     * value: with number == null, neither phoneNumber nor number appears in the body, and with
     * firebaseToken == null, pushToken is left out.
     */
    fun pushToken(accessToken : String?, number: String?, firebaseToken: String?) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("pushToken", firebaseToken)
            jObj.put("deviceType", "android")
            jObj.put("phoneNumber", number)
            // The same number value is sent under both phoneNumber and number.
            jObj.put("number", number)
            jObj.put("ostype", "android")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            // The repository takes no null token, so a null one is sent as an empty token.
            val result = myRepository.pushToken(requestBody = body, accessToken = accessToken ?: "")
            Log.i("pushToken", "ajillaw")
            if (result.isSuccess) _pushtoken.value = result.getOrNull() else result.exceptionOrNull()?.let {
                _error.value = it.message
            }
        }
    }

    /**
     * Unlike the other requests, this one sends no access token to the repository; the caller's
     * token travels inside the JSON body instead.
     */
    fun getNewToken(token: String, number: String) {
        viewModelScope.launch {
            val jObj = JSONObject()
            jObj.put("number", number)
            jObj.put("token", token)
            jObj.put("ostype", "android")
            val body =
                jObj.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val result = myRepository.newToken(requestBody = body)
            // On failure this sets newtoken to null instead of posting to the error stream, so
            // observers of newtoken must treat a null value as the failure case; the exception
            // itself is discarded.
            if (result.isSuccess) _newtoken.value = result.getOrNull() else _newtoken.value = null
        }
    }
}
