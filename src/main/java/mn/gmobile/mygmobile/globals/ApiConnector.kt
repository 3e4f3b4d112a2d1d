package mn.gmobile.mygmobile.globals

import mn.gmobile.gphonev2.globals.Constants
import mn.gmobile.gphonev2.service.ApiService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Builds the Retrofit client for the carrier's API at Constants.mydomain, reading replies as JSON
 * with Gson.
 */
class ApiConnector {

    /**
     * Each call builds a new client; callers keep the one they get.
     */
    fun connect(): ApiService {
        // Retrofit wants the base address to end with a slash.
        val baseUrl = if (Constants.mydomain.endsWith("/")) Constants.mydomain else Constants.mydomain + "/"
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }
}
