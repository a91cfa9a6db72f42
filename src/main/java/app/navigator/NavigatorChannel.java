/*
 * Sends navigation requests from Android to Dart over a named method channel, passing the target
 * as a map with one entry.
 */
package app.navigator;

import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public final class NavigatorChannel {
    public final Context context;
    public final MethodChannel channel;

    public NavigatorChannel(final Context context, final BinaryMessenger messenger) {
        this.context = context;
        channel = new MethodChannel(messenger, "block.puzzle.free.games.channels.NAVIGATOR");
    }

    public final void openLink(final String uri) {
        final HashMap<String, String> arguments = new HashMap<>();
        arguments.put("uri", uri);
        // The null callback means any reply or error from Dart is ignored; for example
        // openLink("x") sends the map {"uri": "x"}.
        channel.invokeMethod("openLink", arguments, null);
    }

    public final void navigateTo(final String uri) {
        // Sends exactly what openLink sends, under the method name openLink.
        this.openLink(uri);
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static final Companion Companion = new Companion();
}
