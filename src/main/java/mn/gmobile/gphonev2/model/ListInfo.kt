/*
 * One list entry with an id, a name and an image string.
 */
package mn.gmobile.gphonev2.model

data class ListInfo(
    val id : String,
    val name : String,
    val image : String
)
