/*
 * Open base class that gives subclasses nullable error, message and status fields, each starting
 * as null.
 */
package mn.gmobile.gphonev2.model

open class BaseResponse {
    val error: String? = null
    val message: Message? = null
    val status: String? = null
}
