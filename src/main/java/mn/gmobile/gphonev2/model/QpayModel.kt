/*
 * Serializable response carrying InfoQp info alongside status text, a Message and an error string.
 */
package mn.gmobile.gphonev2.model

import java.io.Serializable

data class QpayModel(val info: InfoQp,
                     val status:String,

                     val message: Message,
                     val error: String):Serializable
