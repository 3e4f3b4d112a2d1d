/*
 * Serializable list of ListInfo entries that declares its own non-null status fields rather than
 * extending BaseResponse.
 */
package mn.gmobile.gphonev2.model

import java.io.Serializable

data class BankListModel (
    val info: List<ListInfo>,
    val status: String,
    val message: Message,
    val error: String
): Serializable
