// Stand-in for the billing library's BillingResult: billing is not rebuilt here.
package purchases

/** A billing call's response code and debug message. */
class BillingResult(@JvmField val responseCode: Int, @JvmField val debugMessage: String)
