/*
 * Reads the file named by the calls property, calls.txt by default, and skips blank lines and
 * lines starting with #. Applovin and analytics lines go through Host.call with a JSON object as
 * arguments. Navigator lines call NavigatorChannel directly, and any other first word runs a host
 * command. Replies that arrive on a later line are reported then, and log output goes to standard
 * out.
 */
package app

import android.app.AlertDialog
import android.content.DialogInterface
import android.widget.FrameLayout
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File

/**
 * The example host: plays the Dart side from a file of calls, one a line (see README), and prints
 * each line, its reply and the calls that the Java side sent to Dart meanwhile.
 * Run with: mvn -q test -Dtest=HostExample -Dcalls=path/to/calls.txt
 */
@RunWith(RobolectricTestRunner::class)
class HostExample {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val host = Host()
        val pending = mutableListOf<Pair<String, Reply>>()
        for (line in File(System.getProperty("calls", "calls.txt")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            // Splits into at most three parts, so JSON containing spaces stays whole. Two empty
            // strings pad short lines, so "host views" gets rest "".
            val (target, method, rest) = (line.split(Regex("\\s+"), 3) + listOf("", "")).take(3)
            val eventsBefore = host.events.size
            val reply = when (target) {
                "applovin", "analytics" -> host.call(if (target == "applovin") APPLOVIN else ANALYTICS, method, json(rest))
                "navigator" -> null.also { if (method == "openLink") host.navigator.openLink(rest) else host.navigator.navigateTo(rest) }
                else -> null.also { host(host, method) }
            }
            host.idle()
            if (reply != null) {
                println("  reply: $reply")
                // An empty reply waits in pending until a later line finds it answered.
                if (reply.text == null) pending.add(line to reply)
            }
            // The current line's reply is excluded because it was printed just above.
            pending.filter { it.second.text != null && it.second !== reply }.forEach { (earlier, late) ->
                println("  reply to '$earlier': $late")
                pending.remove(earlier to late)
            }
            host.events.drop(eventsBefore).forEach { (channel, name, arguments) -> println("  to Dart on $channel: $name $arguments") }
        }
    }

    /**
     * Values keep JSONObject's types: numbers stay Integer, Long or Double, and nested objects
     * stay JSONObject rather than Map.
     */
    private fun json(text: String): Map<String, Any?>? =
        if (text.isBlank()) null else JSONObject(text).let { o -> o.keys().asSequence().associateWith { o.get(it) } }

    /** host detach | attach | rotate | accept | decline (the consent dialog) | views (the activity's content) */
    private fun host(host: Host, command: String) {
        when (command) {
            "detach" -> host.detach()
            "attach" -> host.attach()
            "rotate" -> host.rotate()
            "accept", "decline" -> (ShadowDialog.getLatestDialog() as AlertDialog)
                .getButton(if (command == "accept") DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
            "views" -> {
                val content = host.content
                if (content.childCount == 0) println("  no views")
                for (i in 0 until content.childCount) {
                    val view = content.getChildAt(i)
                    val params = view.layoutParams as FrameLayout.LayoutParams
                    // Sizes are in pixels; margins print as left, top, bottom.
                    println("  view ${view.javaClass.simpleName} visibility=${view.visibility} size=${params.width}x${params.height}px " +
                        "gravity=${params.gravity} margins(left,top,bottom)=${params.leftMargin},${params.topMargin},${params.bottomMargin}")
                }
            }
        }
    }
}
