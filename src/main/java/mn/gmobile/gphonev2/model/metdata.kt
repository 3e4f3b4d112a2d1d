/*
 * Holds nine non-null String values; implementing Serializable lets instances pass through Java
 * object serialization.
 */
package mn.gmobile.gphonev2.model

import java.io.Serializable

data class metdata (
        val id: String,
        val name: String,
        val slug: String,
        val price: String,
        val image: String,
        val saledPrice: String,
        val span: String,
        val plan: String,
        val bonus: String

) : Serializable
