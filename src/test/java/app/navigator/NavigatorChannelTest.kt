/*
 * Checks that both openLink and navigateTo reach Dart as an openLink call whose only argument is
 * "uri", in call order, on the named channel.
 */
package app.navigator

import app.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NavigatorChannelTest {
    @Test
    fun openLinkAndNavigateToSendOpenLink() {
        val host = Host()
        host.navigator.openLink("app://a")
        host.navigator.navigateTo("app://b")
        val channel = "block.puzzle.free.games.channels.NAVIGATOR"
        assertEquals(listOf(Triple(channel, "openLink", mapOf("uri" to "app://a")), Triple(channel, "openLink", mapOf("uri" to "app://b"))),
            host.events)
    }
}
