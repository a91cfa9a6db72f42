// Small working replacement for Firebase Analytics: the real library can't run here (see README).
// The app instance id is 32 lowercase hex characters, made at random on first use and kept in the
// app's SharedPreferences, so that it stays the same across calls and restarts.
package com.google.firebase.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public final class FirebaseAnalytics {
    private static final Map<Context, FirebaseAnalytics> instances = new WeakHashMap<>();
    private final SharedPreferences preferences;

    private FirebaseAnalytics(Context context) {
        preferences = context.getSharedPreferences("firebase_analytics", Context.MODE_PRIVATE);
    }

    /** One per application. */
    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseAnalytics analytics = instances.get(context.getApplicationContext());
        if (analytics == null) instances.put(context.getApplicationContext(), analytics = new FirebaseAnalytics(context));
        return analytics;
    }

    public Task<String> getAppInstanceId() {
        String id = preferences.getString("app_instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("app_instance_id", id).apply();
        }
        // The task is already complete when returned, whereas Firebase resolves the instance id
        // asynchronously.
        return Tasks.forResult(id);
    }
}
