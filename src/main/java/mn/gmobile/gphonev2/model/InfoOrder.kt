/*
 * Order id with its amount, both kept as non-null strings.
 */
package mn.gmobile.gphonev2.model

data class InfoOrder(
    val orderId : String,
    val amount : String
)
