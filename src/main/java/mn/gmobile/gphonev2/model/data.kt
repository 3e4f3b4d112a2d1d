package mn.gmobile.gphonev2.model

/**
 * Single-property holder for one image string, with generated equals and copy.
 */
data class data(
    val image: String
)
