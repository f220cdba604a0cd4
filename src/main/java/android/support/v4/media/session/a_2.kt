package android.support.v4.media.session

import purchases.BillingResult

/** Converts billing results and purchases into lists for messages. */
object a_2 {
    /** The result as [responseCode, debugMessage]. */
    @JvmStatic
    fun n(billingResult: BillingResult): List<Any?> {
        return listOf(billingResult.responseCode, billingResult.debugMessage)
    }

    /** The purchases as a list, or null for null. */
    @JvmStatic
    fun o(purchases: List<*>?): List<Any?>? {
        return purchases?.toList()
    }
}
