/*
 * Response pairing an InfoChoose payload with the nullable error, message and status fields it
 * inherits from BaseResponse.
 */
package mn.gmobile.gphonev2.model

data class BankChooseModel(
    val info: InfoChoose

) : BaseResponse()
