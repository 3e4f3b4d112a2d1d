/*
 * Serializable wrapper for Productdef items; Java serialization of it succeeds only if the list
 * and each element are serializable too.
 */
package mn.gmobile.gphonev2.model

import java.io.Serializable

data class ProductInfo(
    val products : List<Productdef>

) : Serializable
