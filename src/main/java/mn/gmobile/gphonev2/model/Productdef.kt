/*
 * Serializable product definition pairing a title and slug with a list of metdata entries.
 */
package mn.gmobile.gphonev2.model

import java.io.Serializable

data class Productdef(val title:String,
                  val slug: String,
                  val data:List<metdata>):Serializable
