/*
 * Keeps named groups of open activities in one shared instance so that a flow spanning several
 * screens can be closed together. Screens join a group with add and leave every group with remove.
 * Each list keeps insertion order, so index 0 is the first screen added. The pop and finish
 * methods walk all groups, not one, and call finish without taking activities out of the lists.
 */
package com.dorrifen.menuwhite.activities;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityStackManager {
    public static final String ORDER_STACK = "order_stack";
    public static final String DISCOUNT_STACK = "discount_stack";
    public static final String DISCOUNT_VENUE_INFO_STACK = "discount_venue_info_stack";
    private static ActivityStackManager INSTANCE;

    private final Object lock = new Object();

    /**
     * Maps a group name to its activities in the order they were added; a name gets a list only on
     * its first add.
     */
    private final Map<String, List<Activity>> stackMap;

    private ActivityStackManager() {
        this.stackMap = new HashMap<>();
    }

    public static ActivityStackManager get() {
        if (INSTANCE == null) {
            INSTANCE = new ActivityStackManager();
        }

        return INSTANCE;
    }

    /**
     * Returns the live list, so changes the caller makes show up here; null when nothing was ever
     * added under the name.
     */
    public List<Activity> getStack(String name) {
        return stackMap.get(name);
    }

    /**
     * An activity already in the group is not added again, so a screen that calls add twice keeps
     * its first position.
     */
    public void add(String name, Activity activity) {
        if (stackMap.get(name) != null) {
            List<Activity> stack = stackMap.get(name);
            // verify if stack don't have the activity instance
            if (!activityInstanceAlreadyExists(stack, activity)) stack.add(activity);
        } else {
            stackMap.put(name, new ArrayList<Activity>() {{
                add(activity);
            }});
        }
    }

    private boolean activityInstanceAlreadyExists(@NonNull List<Activity> stack, @NonNull  Activity activityInstance) {
        // AtomicBoolean is used because the lambda can only write through an effectively final
        // reference; it ends true once any element equals the instance.
        AtomicBoolean activityInstanceExists = new AtomicBoolean(false);
        stack.stream()
                .filter(activity -> activity.equals(activityInstance))
                .findFirst()
                .ifPresent(activity -> activityInstanceExists.set(true));

        return activityInstanceExists.get();
    }

    public void remove(Activity activity) {
        // Runs under the lock; an activity listed in several groups leaves all of them.
        synchronized (lock) {
            if (!stackMap.isEmpty()) {
                for (Map.Entry<String, List<Activity>> item : stackMap.entrySet()) {
                    if (!CollectionUtils.isEmpty(item.getValue())) {
                        item.getValue().remove(activity);
                    }
                }
            }
        }
    }

    public void finishAllActivities() {
        if (!stackMap.isEmpty()) {
            for (Map.Entry<String, List<Activity>> item : stackMap.entrySet()) {
                if (!CollectionUtils.isEmpty(item.getValue())) {
                    List<Activity> activities = item.getValue();
                    for (int i = 0; i < activities.size(); i++) {
                        activities.get(i).finish();
                    }
                }
            }
        }
    }

    /**
     * Finishes each activity except index 0 in every group, from the newest down; for [A, B, C] it
     * finishes C then B and keeps A.
     */
    public void popToFirst() {
        if (!stackMap.isEmpty()) {
            for (Map.Entry<String, List<Activity>> item : stackMap.entrySet()) {
                if (!CollectionUtils.isEmpty(item.getValue())) {
                    List<Activity> activities = item.getValue();
                    for (int i = activities.size() - 1; i > 0; i--) {
                        activities.get(i).finish();
                    }
                }
            }
        }
    }

    /**
     * Same walk as popToFirst, but each activity first gets the result code plus a new Intent
     * carrying only the given action.
     */
    public void popToFirstWithActionAndResult(String action, int result) {
        if (!stackMap.isEmpty()) {

            for (Map.Entry<String, List<Activity>> item : stackMap.entrySet()) {
                if (!CollectionUtils.isEmpty(item.getValue())) {
                    List<Activity> activities = item.getValue();

                    for (int i = activities.size() - 1; i > 0; i--) {

                        Intent intent = new Intent();
                        intent.setAction(action);
                        activities.get(i).setResult(result, intent);
                        activities.get(i).finish();
                    }
                }
            }
        }
    }

    /**
     * The loop stops before the last index, so the newest activity in each group and the given
     * activity are both kept; for [A, B, C] and B, only A is finished.
     */
    public void finishPreviousActivities(Activity activity) {
        if (!stackMap.isEmpty()) {

            for (Map.Entry<String, List<Activity>> item : stackMap.entrySet()) {
                if (!CollectionUtils.isEmpty(item.getValue())) {
                    List<Activity> activities = item.getValue();

                    for (int i = 0; i < activities.size() - 1; i++) {
                        if (!activities.get(i).equals(activity)) {
                            activities.get(i).finish();
                        }
                    }
                }
            }
        }
    }

    /**
     * Forgets all groups without finishing their activities.
     */
    public void clear() {
        stackMap.clear();
    }
}
