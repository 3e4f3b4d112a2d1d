package mn.gmobile.gphonev2.model

/**
 * The chosen bank's reply: url is the payment page that MerchantActivity opens.
 */
data class InfoChoose(
    val url: String
)
