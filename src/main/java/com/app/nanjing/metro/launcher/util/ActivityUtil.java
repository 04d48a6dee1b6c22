/*
 * Process-wide registry of live activities, kept in one shared instance. Activities register and
 * unregister themselves through addActivity and removeActivity, and finishAll closes every one
 * still registered.
 */
package com.app.nanjing.metro.launcher.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录存活的 Activity,finishAll 关闭全部(退出应用)。
 */
public class ActivityUtil {
    private static ActivityUtil instance;
    private final List<Activity> activities = new ArrayList<>();

    /**
     * Lazily creates the single instance; synchronized so two threads calling at once cannot each
     * create one.
     */
    public static synchronized ActivityUtil getInstance() {
        if (instance == null) {
            instance = new ActivityUtil();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void finishAll() {
        // Iterates over a copy so the loop does not break if the list changes while activities are
        // finishing; activities already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Empties the registry even though finishing completes later, so a later finishAll does
        // not see these activities again.
        activities.clear();
    }
}
