package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for Firebase Messaging's FirebaseMessaging, with the R8 names the app calls
 * (f = getInstance, i = getToken, C = setAutoInitEnabled, G = subscribeToTopic,
 * J = unsubscribeFromTopic). Nothing reaches a server: topic subscriptions are kept in memory and
 * read back with {@link #getTopics()}; the token is made once per process.
 */
public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();
    private final String token = UUID.randomUUID().toString();
    private boolean autoInitEnabled;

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
        autoInitEnabled = enable;
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    /**
     * subscribeToTopic.
     */
    public synchronized Task<Void> G(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    /**
     * unsubscribeFromTopic.
     */
    public synchronized Task<Void> J(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /**
     * getToken: a completed task.
     */
    public Task<String> i() {
        return Tasks.forResult(token);
    }

    /**
     * The topics subscribed now, in the order they were subscribed.
     */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
