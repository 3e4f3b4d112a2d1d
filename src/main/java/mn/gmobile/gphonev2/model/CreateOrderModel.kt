/*
 * Order-creation response that pairs an InfoOrder payload with BaseResponse's nullable status
 * fields.
 */
package mn.gmobile.gphonev2.model

data class CreateOrderModel(
    val info: InfoOrder

) : BaseResponse()
