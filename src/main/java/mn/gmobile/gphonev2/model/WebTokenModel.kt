package mn.gmobile.gphonev2.model

import java.io.Serializable

/**
 * Serializable response extending BaseResponse whose info nests TokenInfo and its tokens.
 */
data class WebTokenModel(
    val info: TokenInfo
) : BaseResponse(), Serializable
