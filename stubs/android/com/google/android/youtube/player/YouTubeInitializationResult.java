/*
 * Stand-in for the YouTube player API's result codes (see YouTubeStandalonePlayer): the one the app
 * uses, with a plain dialog that says the player app is missing.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SERVICE_MISSING;

    /**
     * requestCode is ignored here; the library passes it on when starting its resolution screen.
     */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("De YouTube-app ontbreekt op dit toestel. Installeer die app om de video te bekijken.")
                .setPositiveButton("OK", null)
                .create();
    }
}
