/*
 * Holds compile-time string constants in a companion object, so callers read them as
 * Constants.name without creating an instance. The values include a base address, the OS type,
 * channel and customer labels, and texts for token and result status.
 */
package mn.gmobile.gphonev2.globals

class Constants {

   companion object {
       const val mydomain: String = "https://api.carrier.example"
       const val ostype: String = "android"
       const val passwordSession = "YOUR_SESSION_PASSWORD"
       const val channel = "Gphone"
       const val channelTest = "Mobile"
       const val usernameSession = "service@carrier.example"
       const val customerType = "user"
       const val tokenExpired = "Access token expired"
       const val keyword = "unit"
       const val notFoundToken = "Not found token"
       const val invalidToken = "Invalid token"
        const val successful = "successful"
       const val unsuccessful = "unsuccessful"
       const val fail = "Амжилтгүй"
       const val paymentSuccess = "Таны төлбөр амжилттай төлөгдлөө"
    }
}
