/*
 * Plays Flutter's part under Robolectric. It builds a real activity and FlutterEngine, attaches
 * the AppLovin and analytics plug-ins to the engine and, optionally, to the activity, and swaps
 * the Dart side of the executor for a recorder. Calls from Dart go in through call, which waits
 * for the main looper to go idle, so posted work and replies are done before it returns.
 * Everything the plug-ins send back lands in events, in order. detach, attach and rotate replay
 * Flutter's lifecycle calls, so tests can watch handlers follow a new activity.
 */
package app

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import app.ads.applovin.AppLovinFlutterPlugin
import app.analytics.AnalyticsPlugin
import app.navigator.NavigatorChannel
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

const val APPLOVIN = "plugins.flutter.io/guru_applovin_flutter"
const val ANALYTICS = "flutter.guru.guru_analytics_flutter"

/** Does Flutter's part: an activity and an engine, with the plug-ins attached as Flutter does. */
class Host(attachActivity: Boolean = true) {
    /**
     * A var because rotate replaces it; the activity getter always returns the current one.
     */
    private var controller = Robolectric.buildActivity(Activity::class.java).setup()
    val activity: Activity get() = controller.get()
    /**
     * Built once on the first activity and kept through rotate.
     */
    val engine = FlutterEngine(activity)
    val applovin = AppLovinFlutterPlugin()
    val analytics = AnalyticsPlugin()
    val navigator: NavigatorChannel
    /** Every call that the Java side sent to Dart: channel, method, arguments. */
    val events = mutableListOf<Triple<String, String, Any?>>()

    init {
        engine.dartExecutor.dartSide = DartExecutor.DartSide { channel, call, _ ->
            events.add(Triple(channel, call.method, call.arguments))
        }
        val binding = FlutterPlugin.FlutterPluginBinding(activity.applicationContext, engine)
        applovin.onAttachedToEngine(binding)
        analytics.onAttachedToEngine(binding)
        // With false the plug-in never gets an activity, which is how the tests provoke
        // no_activity.
        if (attachActivity) attach()
        // Bound to the first activity and not rebuilt by rotate.
        navigator = NavigatorChannel(activity, engine.dartExecutor)
    }

    /** The activity's content, where banners are placed. */
    val content: ViewGroup get() = activity.findViewById(android.R.id.content)!!

    fun attach() = applovin.onAttachedToActivity(ActivityPluginBinding(activity))

    fun detach() = applovin.onDetachedFromActivity()

    /** A rotation: the activity is destroyed and recreated, and the plug-in gets the new one. */
    fun rotate() {
        // The plug-in lets go before the old activity is destroyed and gets the new one only after
        // setup, the same order Flutter uses.
        applovin.onDetachedFromActivityForConfigChanges()
        controller.pause().stop().destroy()
        controller = Robolectric.buildActivity(Activity::class.java).setup()
        applovin.onReattachedToActivityForConfigChanges(ActivityPluginBinding(activity))
    }

    /** A call from the Dart side, then the main looper run until idle. */
    fun call(channel: String, method: String, arguments: Map<String, Any?>? = null): Reply {
        val reply = Reply()
        engine.dartExecutor.callFromDart(channel, MethodCall(method, arguments), reply)
        // A reply that waits for user input, such as the consent dialog, still has text null after
        // idling.
        idle()
        return reply
    }

    fun applovin(method: String, vararg arguments: Pair<String, Any?>) = call(APPLOVIN, method, mapOf(*arguments))

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** The Dart side's end of one call: like Flutter's, it takes one reply only. */
class Reply : MethodChannel.Result {
    /**
     * null until a reply arrives; value is set only by success and code only by error.
     */
    var text: String? = null
    var value: Any? = null
    var code: String? = null

    private fun reply(text: String) {
        // A second reply of any kind throws IllegalStateException, so a handler that answers twice
        // fails the test.
        check(this.text == null) { "Reply already submitted" }
        this.text = text
    }

    override fun success(result: Any?) {
        value = result
        reply("success: $result")
    }

    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
        code = errorCode
        reply("error: $errorCode $errorMessage")
    }

    override fun notImplemented() = reply("not implemented")

    override fun toString() = text ?: "no reply yet"
}
