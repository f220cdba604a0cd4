/*
 * Exercises MultiTypeHandler on an Android runtime: profile-install results reaching a receiver
 * and the log, messages read from and removed from shared preferences, and purchase updates sent
 * over a channel whose answer becomes a logged outcome.
 */
package app.shared

import android.content.BroadcastReceiver
import android.util.Log
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import billing.CallbackCodec
import context.ContextHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import plugin.Messenger
import purchases.BillingResult
import java.io.IOException
import java.nio.ByteBuffer

@RunWith(RobolectricTestRunner::class)
class MultiTypeHandlerAndroidTest {
    @Test
    fun installResultReachesTheReceiverAndTheLog() {
        val receiver = ProfileInstallReceiver()
        // An ordered broadcast's pending result, so that the receiver takes a result code.
        receiver.pendingResult = BroadcastReceiver.PendingResult(
            0, null, null, BroadcastReceiver.PendingResult.TYPE_UNREGISTERED, true, false, null, 0, 0
        )
        val handler = MultiTypeHandler(receiver, 0)
        handler.onResultReceived(ProfileInstaller.RESULT_INSTALL_SUCCESS, null)
        assertEquals(ProfileInstaller.RESULT_INSTALL_SUCCESS, receiver.resultCode)
        val error = IOException("disk")
        // An error result carries its exception as the data.
        handler.onResultReceived(ProfileInstaller.RESULT_IO_EXCEPTION, error)
        assertEquals(ProfileInstaller.RESULT_IO_EXCEPTION, receiver.resultCode)
        handler.onDiagnosticReceived()

        // Entries under the tag ProfileInstaller, checked as level and message in call order.
        val logs = ShadowLog.getLogsForTag("ProfileInstaller")
        assertEquals(
            listOf(
                Log.DEBUG to "RESULT_INSTALL_SUCCESS",
                Log.ERROR to "RESULT_IO_EXCEPTION",
                Log.DEBUG to "DIAGNOSTIC_PROFILE_IS_COMPRESSED"
            ),
            logs.map { it.type to it.msg }
        )
        // The same exception object, not a copy, is attached to the error entry.
        assertSame(error, logs[1].throwable)
    }

    @Test
    fun storedMessagesAreReadAndRemoved() {
        ContextHolder.applicationContext = RuntimeEnvironment.getApplication()
        val handler = MultiTypeHandler(null, 0)
        // Seeds a valid message, an unparsable entry, and an id list ending in a comma.
        handler.getPreferences().edit()
            .putString("m1", """{"data":{"k":"v"},"from":"x"}""")
            .putString("bad", "not json")
            .putString("notification_ids", "m1,m2,")
            .commit()

        // The stored JSON comes back as nested maps under "message", with "to" set to the key it
        // was read from.
        val expected = mapOf("message" to mapOf("data" to mapOf("k" to "v"), "from" to "x", "to" to "m1"))
        assertEquals(expected, handler.getStoredMessage("m1"))
        // A missing key and non-JSON text both give null instead of throwing.
        assertNull(handler.getStoredMessage("none"))
        assertNull(handler.getStoredMessage("bad"))

        // Removing m1 deletes its entry and cuts "m1," from the id list, leaving "m2,".
        handler.removeNotificationId("m1")
        assertNull(handler.getPreferences().getString("m1", null))
        assertEquals("m2,", handler.getPreferences().getString("notification_ids", null))
    }

    @Test
    fun purchasesUpdateGoesOverTheChannelAndItsAnswerToTheCallback() {
        val channel = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated"
        val codec = CallbackCodec.INSTANCE
        val received = ArrayList<Any?>()
        var answer: Any? = null
        // The other side of the channel: it decodes what it gets and answers encoded.
        val messenger = object : Messenger {
            override fun send(channel: String, message: ByteBuffer?, reply: (ByteBuffer?) -> Unit) {
                received.add(channel)
                received.add(codec.decodeMessage(message))
                // answer is read when send runs, so each update uses whatever value was set just
                // before it.
                reply(codec.encodeMessage(answer))
            }
        }
        // Only the outer handler is used; it is built from an inner handler that holds the
        // messenger.
        val handler = MultiTypeHandler(MultiTypeHandler(messenger, 0), 0)
        val update = { handler.sendPurchasesUpdated(BillingResult(0, "ok"), listOf("p1")) }

        // An empty answer means success, so nothing is logged.
        answer = listOf<Any?>()
        update()
        // The decoded message is a one-element list holding [[0, "ok"], ["p1"]]: the billing
        // result as [code, message], then the purchases.
        assertEquals(listOf(channel, listOf(listOf(listOf(0, "ok"), listOf("p1")))), received)
        assertEquals(emptyList<Any>(), ShadowLog.getLogsForTag("ResultCallback"))

        // A three-element answer is an error; its first two elements become the logged code and
        // message.
        answer = listOf("code", "message", null)
        update()
        // A null answer is sent back as null bytes, which the codec decodes to null, not a list,
        // so the channel error naming the channel is logged.
        answer = null
        update()
        assertEquals(
            listOf(
                Log.ERROR to "code: message",
                Log.ERROR to "channel-error: Unable to establish connection on channel: '$channel'."
            ),
            ShadowLog.getLogsForTag("ResultCallback").map { it.type to it.msg }
        )
    }
}
