/*
 * Response holding a ProductInfo, status text, a Message and an error string.
 */
package mn.gmobile.gphonev2.model

data class ProductInfoModel(

        val info: ProductInfo,
        val status: String,
        val message: Message,
        val error: String
)
