/*
 * Lazily created singleton around a java.util.Stack. push adds an activity on top, and
 * finishActivity removes an activity from any position.
 */
package com.caldarel.uav.activity;

import android.app.Activity;

import java.util.Stack;

/**
 * The app's open activities, in the order they were created.
 */
public class ActivityStack {
    private static ActivityStack instance;
    private final Stack<Activity> activities = new Stack<>();

    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        activities.push(activity);
    }

    /**
     * Takes the activity off the stack and finishes it unless it is finishing already.
     */
    public void finishActivity(Activity activity) {
        // remove matches by equals and drops only the first occurrence. An activity that is not in
        // the stack is still finished.
        activities.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
