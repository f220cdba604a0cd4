/*
 * Receives profile-install diagnostics and result codes, with optional serializable data.
 */
package app.shared

import java.io.Serializable

/** Told of the outcome of a profile install. */
interface InstallResultCallback {
    fun onDiagnosticReceived()

    fun onResultReceived(code: Int, data: Serializable?)
}
