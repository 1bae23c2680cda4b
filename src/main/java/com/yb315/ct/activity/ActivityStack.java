/*
 * Tracks every activity the app creates so screens can be closed in bulk. init registers lifecycle
 * callbacks on the Application. Each created activity is appended to one shared list and removed
 * again when it is destroyed, so the list holds the live activities oldest first. finishAll and
 * finishAllExcept walk that list and call finish on the matching entries. init must run once,
 * before the first activity is created, or earlier activities never enter the list.
 */
package com.yb315.ct.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities, in creation order, from the application's lifecycle callbacks.
 */
public class ActivityStack {

    private static ActivityStack instance;
    /**
     * Appended in onActivityCreated and pruned in onActivityDestroyed. A second init call would
     * register the callbacks twice and add each activity twice.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activities.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
            }
        });
    }

    public void finishAll() {
        // Loops over a copy, so the list can change while the loop runs without a
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    /**
     * Activities of exactly the given class stay open.
     */
    public void finishAllExcept(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() != cls) {
                activity.finish();
            }
        }
    }
}
