/*
 * Global context slot; reading it before assignment throws, since the property is lateinit.
 */
package context

import android.content.Context

/** The app sets its application context here once, when it starts. */
object ContextHolder {
    lateinit var applicationContext: Context
}
