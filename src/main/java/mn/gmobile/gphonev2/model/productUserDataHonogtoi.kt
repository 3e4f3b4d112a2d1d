/*
 * A data class of seven nullable String fields, so any of them may be absent.
 */
package mn.gmobile.gphonev2.model

    data class productUserDataHonogtoi (
    val image: String?,
    val price: String?,
    val discount: String?,
    val amount: String?,
    val local: String?,
    val other: String?,
    val bonus: String?
    )
