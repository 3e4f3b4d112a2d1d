package mn.gmobile.gphonev2.model

/**
 * Token refresh response extending BaseResponse with an Info payload.
 */
data class TokenRefreshModel(
    val info: Info
) : BaseResponse()
