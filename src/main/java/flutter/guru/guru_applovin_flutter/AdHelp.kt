/*
 * A single object shared by all ad handlers. onActivityAttached and onActivityDetached set and
 * clear the activity that getContext returns, and the handlers build every channel payload here,
 * so each ad event map carries the ad's "id" key.
 */
package flutter.guru.guru_applovin_flutter

import android.app.Activity
import android.content.Context
import com.applovin.mediation.MaxAd

/**
 * Keeps the activity that the plug-in is attached to, and builds the argument maps that tag each
 * ad event sent to Dart.
 */
object AdHelp {
    private var activity: Activity? = null

    fun onActivityAttached(activity: Activity) {
        this.activity = activity
    }

    fun onActivityDetached() {
        activity = null
    }

    /** The attached activity, or null when none is. */
    fun getContext(): Context? = activity

    fun idArguments(id: Int): Map<String, Any?> = mapOf("id" to id)

    /** {"id": id} plus each key/value pair, given as key, value, key, value... */
    fun idArgumentsWith(id: Int, vararg keysAndValues: Any?): Map<String, Any?> {
        val arguments = mutableMapOf<String, Any?>("id" to id)
        // An odd trailing key is dropped: ("a", 1, "b") gives {"id": id, "a": 1}. A key that is
        // not a String throws ClassCastException.
        for (i in 0 until keysAndValues.size - 1 step 2) {
            arguments[keysAndValues[i] as String] = keysAndValues[i + 1]
        }
        return arguments
    }

    /**
     * "id" is added last, so it replaces any "id" already in params.
     */
    fun idArgumentsWithMap(id: Int, params: Map<String, Any?>): Map<String, Any?> = params + ("id" to id)

    /** The ad's data for revenue tracking; a null ad gives revenue -1 and empty strings. */
    fun adPayload(maxAd: MaxAd?): Map<String, Any?> = mapOf(
        "ad_revenue" to (maxAd?.revenue ?: -1.0),
        "ad_format" to (maxAd?.format?.label ?: ""),
        "ad_source" to (maxAd?.networkName ?: ""),
        "ad_unit_name" to (maxAd?.adUnitId ?: "")
    )
}
