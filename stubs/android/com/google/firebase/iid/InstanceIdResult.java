/*
 * Stand-in for the Firebase instance id result (see FirebaseInstanceId): the install's push token.
 */
package com.google.firebase.iid;

/**
 * Lacks the real interface's getId.
 */
public interface InstanceIdResult {
    String getToken();
}
