/*
 * Plain value holding a QPay deeplink's name, description, logo and link strings.
 */
package mn.gmobile.gphonev2.model

data class QPayDeeplink(val name: String,
                        val description: String,
                        val logo: String,
                        val link: String)
