/*
 * Stand-in for the Firebase instance id client (com.google.firebase.iid), which needs Google Play
 * services and Google's servers: the push token is made once per install, which takes a network
 * as the real one does, and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) instance = new FirebaseInstanceId();
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        Context app = ActivityThread.currentApplication();
        SharedPreferences preferences = app.getSharedPreferences("firebase_instance_id", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity.getActiveNetworkInfo() == null) return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        String result = token;
        // The task comes back already done, unlike the real client's, which completes later.
        return Tasks.forResult(() -> result);
    }
}
