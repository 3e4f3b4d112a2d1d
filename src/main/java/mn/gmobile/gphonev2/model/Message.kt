/*
 * Message with an integer show field and optional text that defaults to null.
 */
package mn.gmobile.gphonev2.model

data class Message(
    val show: Int,
    val text: String? = null
)
