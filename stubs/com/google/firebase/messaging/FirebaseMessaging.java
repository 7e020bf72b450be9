package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Stand-in for Firebase Messaging's FirebaseMessaging, with the R8 names the app calls
 * (f = getInstance, i = getToken, C = setAutoInitEnabled, G = subscribeToTopic,
 * J = unsubscribeFromTopic). Nothing reaches a server: topic changes complete at once; the token
 * is made once per process.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * getInstance.
     */
    public static FirebaseMessaging f() {
        return instance;
    }

    /**
     * setAutoInitEnabled.
     */
    public void C(boolean enable) {
    }

    /**
     * subscribeToTopic.
     */
    public Task<Void> G(String topic) {
        return Tasks.forResult(null);
    }

    /**
     * unsubscribeFromTopic.
     */
    public Task<Void> J(String topic) {
        return Tasks.forResult(null);
    }

    /**
     * getToken: a completed task.
     */
    public Task<String> i() {
        return Tasks.forResult(token);
    }
}
