/*
 * Answers the Dart side's getAppInstanceId request over a method channel and caches the id in a
 * field after a lookup succeeds. onAttachedToEngine must run first: it stores the application
 * context that the Firebase lookup needs and registers this object as the channel handler.
 * onMethodCall sends the one known method to getAppInstanceId, which either replies from the cache
 * or asks Firebase asynchronously. The Companion callbacks then store the id and post the success
 * or error reply through mainHandler, so every reply, cached or fresh, is sent from a posted
 * Runnable.
 */
package app.analytics;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.text.StringsKt;

public final class AnalyticsPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public Context appContext;
    /**
     * Built with no Looper argument, so it posts to the looper of the thread that constructed the
     * plugin; every channel reply goes through it.
     */
    public final Handler mainHandler;
    /**
     * Empty until a lookup succeeds; blank means not cached, so a lookup that yields null is
     * stored as "" and the next call asks Firebase again.
     */
    public String appInstanceId;
    public static final AnalyticsPlugin.Companion Companion = new AnalyticsPlugin.Companion();

    public AnalyticsPlugin() {
        mainHandler = new Handler();
        appInstanceId = "";
    }

    public final void getAppInstanceId(@NonNull final MethodChannel.Result result) {
        // Read once into a local so the posted reply sends the value seen at the check, even if a
        // completing lookup rewrites the field before the Runnable runs.
        final String currentAppInstanceId = appInstanceId;
        if (!StringsKt.isBlank(currentAppInstanceId)) {
            Runnable reply = new Runnable() {
                @Override
                public void run() {
                    AnalyticsPlugin.Companion.replyWithInstanceId(result, currentAppInstanceId);
                }
            };
            mainHandler.post(reply);
        } else {
            // Needs appContext from onAttachedToEngine; calls that arrive before the first lookup
            // completes each start their own lookup.
            FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(appContext);
            analytics.getAppInstanceId().addOnCompleteListener(
                    new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            AnalyticsPlugin.Companion.onInstanceIdComplete(AnalyticsPlugin.this, result, task);
                        }
                    }
            );
        }
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        appContext = flutterPluginBinding.getApplicationContext();
        final MethodChannel channel =
                new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "flutter.guru.guru_analytics_flutter");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.d("SampleAnalytics", "onMethodCall " + call.method);
        if ("getAppInstanceId".equals(call.method)) {
            this.getAppInstanceId(result);
        } else {
            // Any other method name tells Dart the call is unsupported.
            result.notImplemented();
        }

    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // A new channel object with the same name and messenger is enough to clear the handler,
        // because handlers are registered per channel name.
        new MethodChannel(binding.getFlutterEngine().getDartExecutor(), "flutter.guru.guru_analytics_flutter").setMethodCallHandler(null);
    }

    public static final class Companion {
        public final void replyWithCachedId(final @NonNull MethodChannel.Result result, final @NonNull AnalyticsPlugin plugin){
            result.success(plugin.appInstanceId);
        }
        public final void replyWithInstanceId(final @NonNull MethodChannel.Result result, final @NonNull String currentAppInstanceId){
            result.success(currentAppInstanceId);
        }

        public final void onInstanceIdComplete(final @NonNull AnalyticsPlugin plugin, final @NonNull MethodChannel.Result result, final @NonNull Task task){
            Runnable reply;
            if (task.isSuccessful()) {
                // The task is untyped, so its result is cast; a null id becomes "", which keeps
                // the field non-null but still counts as not cached.
                String id = (String) task.getResult();
                if (id == null) {
                    id = "";
                }

                plugin.appInstanceId = id;
                reply = new Runnable() {
                    @Override
                    public void run() {
                        // Replies from the field rather than the local id; both hold the same
                        // value unless another completion writes the field in between.
                        AnalyticsPlugin.Companion.replyWithCachedId(result, plugin);
                    }
                };
                plugin.mainHandler.post(reply);
            } else {
                reply = new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsPlugin.Companion.replyWithError(result, task);
                    }
                };
                plugin.mainHandler.post(reply);
            }
        }

        public final void replyWithError(final @NonNull MethodChannel.Result result, final @NonNull Task task){
            // The error code comes from ResultCodes, and the same text is passed as both the
            // message and the details.
            String code = ResultCodes.Companion.getInstanceIdFailedCode();
            // When there is no exception, the text "null" is appended, giving
            // "getAppInstanceId failed![null]".
            String message = "getAppInstanceId failed![" + task.getException() + "]";
            result.error(code, message, message);
        }

        private Companion() {
        }
    }

}
