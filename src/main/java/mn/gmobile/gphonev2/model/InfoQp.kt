/*
 * Payment details: a numeric id, QR code and image, invoice id, long and short URLs, and a
 * QPayDeeplink list.
 */
package mn.gmobile.gphonev2.model

data class InfoQp(
    val paymentId: Long,
    val qPay_QRcode: String,
    val qPay_QRimage: String,
    val qPayUrl: String,
    val invoiceId: String,
    val qPayShortUrl: String,
    val urls :List<QPayDeeplink>
)
