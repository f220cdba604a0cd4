/*
 * Flattens billing types into plain lists for message encoding; null purchases stay null, so the
 * absence is sent as is.
 */
package billing

import purchases.BillingResult

/** Converts billing results and purchases into lists for messages. */
object ListConverter {
    /** The result as [responseCode, debugMessage]. */
    @JvmStatic
    fun billingResultToList(billingResult: BillingResult): List<Any?> {
        // For example, BillingResult(0, "ok") gives [0, "ok"].
        return listOf(billingResult.responseCode, billingResult.debugMessage)
    }

    /** The purchases as a list, or null for null. */
    @JvmStatic
    fun purchasesToList(purchases: List<*>?): List<Any?>? {
        return purchases?.toList()
    }
}
