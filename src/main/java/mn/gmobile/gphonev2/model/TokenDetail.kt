package mn.gmobile.gphonev2.model

/**
 * Holds the refresh token and access token, both as non-nullable strings.
 */
data class TokenDetail(
    val refreshToken: String,
    val accessToken: String
)
