/*
 * Holds user and token strings, and every field is nullable and defaults to null.
 */
package mn.gmobile.gphonev2.model

data class Info(
    val user : String? = null,
    val accessToken :String? = null,
    val refreshToken: String? = null,
    val error: String? = null
)
