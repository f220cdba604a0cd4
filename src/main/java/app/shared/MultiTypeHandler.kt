/*
 * Packs many unrelated jobs into one class: the constructor records a kind code and puts a
 * job-specific object into the shared value field, and each method casts that field to the type it
 * expects. The kind code picks the branch in construct, collect and toString, and the constructor
 * taking only a kind fills value with the matching container. Other methods use value as whatever
 * they need, such as a state reference, a preferences store, a stream, a result receiver, a nested
 * handler holding a messenger, or a client stream. A method called on an instance whose value
 * holds a different type fails with a ClassCastException. The companion adds a lazy singleton and
 * pure helpers for JSON conversion and character checks.
 */
package app.shared

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.util.SparseIntArray

import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller

import billing.CallbackCodec
import billing.ListConverter
import billing.PurchasesResultMessage

import cache.CacheState
import cache.CachedData
import cache.FinalState
import cache.ReadFailure
import cache.UnexpectedState
import cache.Uninitialized

import callbacks.ReplyHandler

import collectors.ForwardingCollector

import construction.ObjectFactory
import construction.UnsafeInstantiator

import context.ContextHolder

import core.MissingBranchException
import core.RequestHeaders

import encoding.Base64Encoder

import events.EventHub

import flow.StateRef
import flow.ValueCollector
import flow.ValueFlow

import messaging.MessageChannel

import plugin.EventSource
import plugin.Messenger

import provider.ValueProvider

import purchases.BillingResult

import reflection.ReflectionUtils

import support.HeaderBuilder
import support.StateOwner
import support.ValueHolder

import symbols.NullSentinel

import transport.ClientStream
import transport.StreamState

import util.ResultCallback
import util.TaskTracer

import java.io.InputStream
import java.io.Serializable
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MultiTypeHandler : InstallResultCallback, ValueFlow, ValueHolder, ObjectFactory, ValueProvider {

    @JvmField
    val kind: Int

    @JvmField
    var value: Any? = null

    companion object {
        @JvmField
        var INSTANCE: MultiTypeHandler? = null

        @JvmStatic
        fun getInstance(): MultiTypeHandler {
            if (INSTANCE == null) {
                // Created on first call with kind 1 and no value; the check is not synchronized,
                // so two threads calling at the same time could each build an instance.
                INSTANCE = MultiTypeHandler(1, false)
            }
            return INSTANCE!!
        }

        @JvmStatic
        fun countGroups(length: Int, bucketSize: Int): Int {
            var groups = 0
            var digitsInCurrentGroup = 0

            for (i in 0 until length) {
                // Increase the size of the current group
                digitsInCurrentGroup++

                if (digitsInCurrentGroup == bucketSize) {
                    // Current group finished
                    groups++
                    digitsInCurrentGroup = 0
                } else if (digitsInCurrentGroup > bucketSize) {
                    // Current group has grown too big, start a new one
                    groups++
                    digitsInCurrentGroup = 1
                }
            }

            // One more group if the current one cannot take another digit
            if (digitsInCurrentGroup + 1 <= bucketSize) {
                return groups
            }
            return groups + 1
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonObjectToMap(jsonObject: JSONObject): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            val keys = jsonObject.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // Nested arrays and objects are converted by calling back into these two helpers,
                // so the result holds only plain maps, lists and leaf values. Leaf values,
                // including the library's null marker, are stored unchanged.
                var value = jsonObject.get(key)
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                map[key] = value
            }
            return map
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToList(jsonArray: JSONArray): ArrayList<Any?> {
            val list = ArrayList<Any?>()
            for (i in 0 until jsonArray.length()) {
                var value = jsonArray.get(i)
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                list.add(value)
            }
            return list
        }

        @JvmStatic
        fun isDialChar(c: Int): Boolean {
            // True only for the ASCII digits and the '#' and '*' keys.
            return c in '0'.code..'9'.code || c == '#'.code || c == '*'.code
        }
    }

    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    fun getState(): CacheState? {
        // Requires value to be a StateRef, as set up by the kind 11 constructor. The stored null
        // sentinel is turned back into a Kotlin null.
        val state = value as StateRef
        val current = StateRef.VALUE_UPDATER.get(state)
        return (if (current === NullSentinel.NULL) null else current) as CacheState?
    }

    // Compare-and-set loop: replaces the stored state unless it is final or newer
    fun updateState(newState: CacheState) {
        do {
            val state = value as StateRef
            // The raw stored object is read each time through the loop, so a retry after a failed
            // compare-and-set sees the newer state.
            var expected = StateRef.VALUE_UPDATER.get(state)
            if (expected === NullSentinel.NULL) {
                expected = null
            }
            val current = expected as CacheState?
            val updated: CacheState = when (current) {
                is ReadFailure, Uninitialized.INSTANCE -> newState
                is CachedData -> if (newState.version > current.version) newState else current
                is FinalState -> current
                is UnexpectedState -> error("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
                else -> throw MissingBranchException()
            }
            if (expected == null) {
                // The null is mapped back to the sentinel so that compareAndSet compares against
                // the object that is actually stored.
                expected = NullSentinel.NULL
            }
        } while (!state.compareAndSet(expected, updated))
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 9 holds a counter starting at 0, kind 11 holds a state reference starting
        // uninitialized, kind 24 holds a sparse int map, and every other kind holds a concurrent
        // map with initial capacity 16.
        value = when (kind) {
            9 -> AtomicInteger(0)
            11 -> StateRef(Uninitialized.INSTANCE)
            24 -> SparseIntArray()
            else -> ConcurrentHashMap<Any, Any>(16)
        }
    }

    constructor(initialValue: Boolean) {
        kind = 19
        value = AtomicBoolean(initialValue)
    }

    constructor(builder: HeaderBuilder) {
        kind = 18
        val entries = builder.namesAndValues
        // The builder's list is copied into an array of alternating names and values, which
        // toString reads in pairs.
        value = entries.toArray(arrayOfNulls<String>(entries.size))
    }

    constructor(hub: EventHub) {
        kind = 2
        value = CopyOnWriteArrayList<Any>()
    }

    override fun construct(): Any? {
        return when (kind) {
            // Kind 20 holds a Class and builds it without calling any constructor. Every other
            // kind expects value to be a no-argument Constructor.
            20 -> {
                val clazz = value as Class<*>
                try {
                    UnsafeInstantiator.INSTANCE.newInstance(clazz)
                } catch (e: Exception) {
                    throw RuntimeException("Unable to create instance of $clazz. Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", e)
                }
            }
            else -> {
                val ctor = value as Constructor<*>
                try {
                    ctor.newInstance()
                } catch (e: InstantiationException) {
                    throw RuntimeException("Failed to invoke constructor '${ReflectionUtils.constructorToString(ctor)}' with no args", e)
                } catch (e: InvocationTargetException) {
                    // The wrapped cause is passed on, so the trace shows the exception thrown
                    // inside the constructor rather than the reflection wrapper.
                    throw RuntimeException("Failed to invoke constructor '${ReflectionUtils.constructorToString(ctor)}' with no args", e.cause)
                } catch (e: IllegalAccessException) {
                    throw RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.10.1). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", e)
                }
            }
        }
    }

    override fun onDiagnosticReceived() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    override suspend fun collect(collector: ValueCollector) {
        when (kind) {
            // Kind 6 wraps an upstream flow and every other kind wraps an event source, and each
            // uses a different ForwardingCollector mode.
            6 -> (value as ValueFlow).collect(ForwardingCollector(collector, 0))
            else -> (value as EventSource).collect(ForwardingCollector(collector, 1))
        }
    }

    /**
     * RESULT_BASELINE_PROFILE_NOT_FOUND, RESULT_IO_EXCEPTION and RESULT_PARSE_EXCEPTION are logged
     * as errors, with data as the throwable. Unknown codes log an empty message. The code is always
     * passed on to the receiver.
     */
    override fun onResultReceived(code: Int, data: Serializable?) {
        val message = when (code) {
            ProfileInstaller.RESULT_INSTALL_SUCCESS -> "RESULT_INSTALL_SUCCESS"
            ProfileInstaller.RESULT_ALREADY_INSTALLED -> "RESULT_ALREADY_INSTALLED"
            ProfileInstaller.RESULT_UNSUPPORTED_ART_VERSION -> "RESULT_UNSUPPORTED_ART_VERSION"
            ProfileInstaller.RESULT_NOT_WRITABLE -> "RESULT_NOT_WRITABLE"
            ProfileInstaller.RESULT_DESIRED_FORMAT_UNSUPPORTED -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            ProfileInstaller.RESULT_IO_EXCEPTION -> "RESULT_IO_EXCEPTION"
            ProfileInstaller.RESULT_PARSE_EXCEPTION -> "RESULT_PARSE_EXCEPTION"
            ProfileInstaller.RESULT_INSTALL_SKIP_FILE_SUCCESS -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            ProfileInstaller.RESULT_DELETE_SKIP_FILE_SUCCESS -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code != ProfileInstaller.RESULT_BASELINE_PROFILE_NOT_FOUND && code != ProfileInstaller.RESULT_IO_EXCEPTION && code != ProfileInstaller.RESULT_PARSE_EXCEPTION) {
            Log.d("ProfileInstaller", message)
        } else {
            // For the three error codes, data must be null or a Throwable, or the cast throws
            // before the result code is passed on.
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (value as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * The preferences are loaded once and then reused.
     */
    fun getPreferences(): SharedPreferences {
        if (value == null) {
            // The preferences object is stored in the shared value field, so this works only on an
            // instance whose value is null or already holds the preferences.
            value = ContextHolder.applicationContext.getSharedPreferences("io.flutter.plugins.firebase.messaging", Context.MODE_PRIVATE)
        }
        return value as SharedPreferences
    }

    fun getStoredMessage(messageID: String): HashMap<String, Any?>? {
        // Returns null when no message is stored under this id, or when the stored text is not
        // valid JSON, in which case the stack trace is printed.
        val message = getPreferences().getString(messageID, null)
        if (message != null) {
            try {
                val messageMap = jsonObjectToMap(JSONObject(message))
                val generatedMap = HashMap<String, Any?>(1)
                // The id is written into the message under "to", and the message is wrapped under
                // a single "message" key.
                messageMap["to"] = messageID
                generatedMap["message"] = messageMap
                return generatedMap
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun takeStream(): InputStream? {
        // A second call returns null.
        val inputStream = value as InputStream?
        value = null // The stream is handed out only once.
        return inputStream
    }

    fun sendPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<*>
    ) {
        val resultList = ListConverter.billingResultToList(billingResult)
        val purchaseList = ListConverter.purchasesToList(purchases)
        val message = PurchasesResultMessage()
        message.billingResult = resultList
        message.purchases = purchaseList ?: error("Nonnull field \"purchases\" is null.")
        val callback = ResultCallback(7)
        // The messenger is two levels down: value holds another handler, and that handler's value
        // holds the Messenger.
        val handler = value as MultiTypeHandler
        val channelName = "dev.flutter.pigeon.in_app_purchase_android.InAppPurchaseCallbackApi.onPurchasesUpdated"
        val codec = CallbackCodec.INSTANCE
        val messenger = handler.value as Messenger
        val channel = MessageChannel(messenger, channelName, codec, null)
        // The message goes out as a one-element argument list, and the reply is handled by a
        // ReplyHandler that holds the callback and the channel name.
        channel.send(
                ArrayList<Any?>(Collections.singletonList(message)),
                ReplyHandler(
                        8,
                        callback,
                        channelName
                )
        )
    }

    fun removeNotificationId(notificationId: String) {
        // The message is removed first. The id list is then updated with a separate edit.
        getPreferences().edit().remove(notificationId).apply()

        // Update shared list
        var sharedString = getPreferences().getString("notification_ids", "")
        if (sharedString != null) {
            if (!sharedString.isEmpty()) {
                // The list stores each id followed by a comma, so for "a,b," removing a leaves
                // "b,". A missing or empty list writes nothing.
                sharedString = sharedString.replace("$notificationId,", "")
                getPreferences().edit().putString("notification_ids", sharedString).apply()
            }
        }
    }

    fun applyFlag(value: Boolean) {
        val owner = this.value as StateOwner
        // Forwards the owner's key together with the new flag to the owner's observer.
        owner.observer.onFlagChanged(owner.key, value)
    }

    override fun get(): Any? {
        // Returns the raw value for every kind, without any cast.
        return value
    }


    override fun toString(): String {
        return when (kind) {
            18 -> {
                // Name/value pairs, one pair per line
                val builder = StringBuilder()
                val array = value as Array<String?>
                // Reads the array in name/value pairs, so ["a","1","b","2"] prints "a: 1\nb: 2\n".
                // If the array has an odd length, the last element is skipped.
                for (i in 0 until array.size / 2) {
                    builder.append(array.getOrNull(i * 2)).append(": ")
                        .append(array.getOrNull(i * 2 + 1)).append("\n")
                }
                builder.toString()
            }
            else -> super.toString()
        }
    }

    fun sendRequest(headers: RequestHeaders?, payload: ByteArray?) {
        TaskTracer.startTask()
        try {
            // A payload switches the stream to GET and is sent as a Base64 query string after the
            // method path instead of in a body.
            var path = "/" + (value as ClientStream).method.fullName
            if (payload != null) {
                (value as ClientStream).useGet = true
                path = path + "?" + Base64Encoder.BASE64.encode(payload)
            }
            // The stream state is started while holding its own lock.
            synchronized((value as ClientStream).streamState.lock) {
                StreamState.start((value as ClientStream).streamState, headers, path)
            }
        } catch (e: Throwable) {
            try {
                // The task is stopped exactly once on each path. If stopping fails while an error
                // is already being thrown, that failure is attached to the original error as
                // suppressed.
                TaskTracer.stopTask()
            } catch (e2: Throwable) {
                e.addSuppressed(e2)
            }
            throw e
        }
        TaskTracer.stopTask()
    }

}
