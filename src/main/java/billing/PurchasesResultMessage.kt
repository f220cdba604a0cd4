/*
 * Two mutable fields, null until set; the codec reads both when encoding.
 */
package billing

/** The billing result and the purchases, sent when the purchases are updated. */
class PurchasesResultMessage {
    @JvmField
    var billingResult: List<Any?>? = null

    @JvmField
    var purchases: List<Any?>? = null
}
