/*
 * Process-wide list of open activities behind a lazily created singleton. Activities are inserted
 * at the head, so index 0, peek and getTopActivity give the newest and getLast gives the oldest.
 * finishAll and finishRecent call finish() on tracked activities and drop them from the list,
 * while removeActivity and finishActivity only drop them. getActivities returns the live list, so
 * changes a caller makes to it change the stack.
 */
package com.brarelix.novel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;

import java.util.Iterator;
import java.util.LinkedList;

public class ActivityStack {
    private static final String TAG = "a";
    private static ActivityStack instance;   //懒汉加单例设计模式
    private LinkedList<Activity> activities = new LinkedList();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        // The check and the creation both happen under the class lock, so concurrent first calls
        // still produce one instance.
        synchronized(ActivityStack.class) {
            if (instance == null) {
                instance = new ActivityStack();
            }

            return instance;
        }
    }

    public void removeActivity(Activity activity) {

        if (this.activities.contains(activity)) {
            this.activities.remove(activity);
        }

    }

    /**
     * Index counts from the newest entry; an index past the end returns null, but a negative index
     * makes get throw.
     */
    public Activity getActivityAt(int index) {
        return this.activities != null && this.activities.size() > index ? (Activity)this.activities.get(index) : null;
    }

    /**
     * Only removes the activity from the list and does not call finish() on it.
     */
    public void finishActivity(Activity activity) {
        instance.removeActivity(activity);

        Iterator iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            Activity mactivity = (Activity)iterator.next();
        }

    }

    public void addActivity(Activity activity) {

        instance.pushActivity(activity);


        Iterator iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            Activity mactivity = (Activity)iterator.next();
        }

    }

    /**
     * The tail is the first activity that was added.
     */
    public Activity getBottomActivity() {
        return this.activities != null && this.activities.size() > 0 ? (Activity)this.activities.getLast() : null;
    }

    public Activity getTopActivity() {
        return this.activities != null && this.activities.size() > 0 ? (Activity)this.activities.peek() : null;
    }

    /**
     * Removing through the iterator before finish() avoids a ConcurrentModificationException; the
     * list is empty afterwards.
     */
    public void finishAll() {
        Iterator iterator = this.activities.iterator();

        while(iterator.hasNext()) {
            Activity activity = (Activity)iterator.next();
            iterator.remove();
            activity.finish();
        }

    }

    public void clearStack() {
        instance.finishAll();
    }

    public LinkedList<Activity> getActivities() {
        return this.activities;
    }

    public int getActivityCount() {
        return this.activities.size();
    }

    @SuppressLint({"NewApi"})
    public void pushActivity(Activity activity) {
        // Both branches insert at the head, because Deque.push is defined as addFirst.
        if (Build.VERSION.SDK_INT > 8) {
            this.activities.push(activity);
        } else {
            this.activities.addFirst(activity);
        }

    }

    /**
     * Finishes up to count activities starting from the oldest and walking toward the newest.
     * Example: list [C, B, A] with C newest and count 2: j = 2 finishes A, j = 1 finishes B, then
     * i reaches 2 and the loop stops, leaving C. Because entries are removed from the tail while j
     * moves down, the index stays valid. Any exception is printed and swallowed.
     */
    public void finishRecent(int count) {
        if (count > 0) {
            // With one tracked activity or none, nothing is finished.
            if (null == this.activities || this.activities.size() > 1) {
                try {
                    int i = 0;

                    for(int j = this.activities.size() - 1; j >= 0; --j) {
                        Activity activity = (Activity)this.activities.get(j);
                        if (null != activity) {
                            activity.finish();
                            this.activities.remove(activity);
                            ++i;
                        } else {
                            if (this.activities.size() <= 1) {
                                break;
                            }

                            activity.finish();
                            this.activities.remove(activity);
                            ++i;
                        }

                        if (i == count) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }
}
