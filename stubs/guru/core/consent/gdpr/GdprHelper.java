// Small working replacement for the consent library that the plug-in imports, which no registry
// serves (nor the consent SDK that it wraps). Consent is required only for debug geography 1 (EEA):
// with no geography the stand-in has none of its own. The answer is kept in the app's
// SharedPreferences. Status codes: 0 unknown, 1 not required, 2 required, 3 obtained.
package guru.core.consent.gdpr;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class GdprHelper {
    private static final int NOT_REQUIRED = 1;
    private static final int OBTAINED = 3;
    private static final String ANSWER = "personalised_ads";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("gdpr_consent", Context.MODE_PRIVATE);
    }

    public static void request(ConsentRequest request) {
        Activity activity = request.activity;
        ConsentRequest.Listener listener = request.listener;
        if (activity.isFinishing() || activity.isDestroyed()) {
            listener.onConsentLoadFailure();
            return;
        }
        SharedPreferences preferences = preferences(activity);
        if (preferences.contains(ANSWER)) {
            listener.onConsentResult(OBTAINED);
            return;
        }
        Integer geography = request.debugGeography;
        if (geography == null || geography != 1) {
            listener.onConsentResult(NOT_REQUIRED);
            return;
        }
        DialogInterface.OnClickListener answer = (dialog, which) -> {
            preferences.edit().putBoolean(ANSWER, which == DialogInterface.BUTTON_POSITIVE).apply();
            listener.onConsentResult(OBTAINED);
        };
        new AlertDialog.Builder(activity)
                .setMessage("May we use your data to personalise ads?")
                .setPositiveButton("Accept", answer)
                .setNegativeButton("Decline", answer)
                .setCancelable(false)
                .show();
        listener.onConsentImpression();
    }

    public static void reset(Context context) {
        preferences(context).edit().remove(ANSWER).apply();
    }
}
