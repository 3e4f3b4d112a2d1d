package mn.gmobile.gphonev2.model

/**
 * Wraps a single TokenDetail under the token property, adding nothing else.
 */
data class TokenInfo(
    val token: TokenDetail
)
