/*
 * Tracks live ActivityBase instances on one static stack and passes each lifecycle callback on to
 * observers held per instance. Each instance pushes itself in onCreate and pops itself in finish
 * or onDestroy, but only while it is on top. finishAll drains the stack from the top. Observers
 * are notified in the order they were added, and all of them are dropped on destroy.
 */
package com.zalveno.appbase.activity;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

/**
 * 基本的活动类，用于管理所有活动。
 *
 */
public class ActivityBase extends AppCompatActivity implements IActivityHost{
    /**
     * Static, so every instance shares it; the top is the most recently created activity still on
     * it.
     */
    static Stack<Activity> activityStack = new Stack<Activity>();
    private ArrayList<IActivityObserver> observers = new ArrayList<IActivityObserver>();
    /**
     * True between onResume and onPause.
     */
    protected boolean resumed = false;

    @Override
    public void addObserver(IActivityObserver observer) {
        synchronized (observers) {
            // indexOf compares with equals, so an observer already in the list is not added again.
            if (observers.indexOf(observer) < 0) {
                observers.add(observer);
            }
        }
    }

    public void removeObserver(IActivityObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    private void popFromStack() {
        if (!activityStack.isEmpty()) {
            // An activity that finishes while lower in the stack stays on it.
            if (activityStack.peek().equals(this)) {
                activityStack.pop();
            }
        }
    }

    public static void finishAll() {
        // Each pass finishes the top activity, and the loop advances because ActivityBase.finish
        // pops it.
        while (!activityStack.empty()) {
            Activity activity = activityStack.peek();
            activity.finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        popFromStack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityStack.push(this);
        for (IActivityObserver observer : observers) {
            observer.onActivityCreated(this);
        }
        return;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Iterator<IActivityObserver> iterator = observers.iterator();
        while (iterator.hasNext()) {
            IActivityObserver observer = iterator.next();
            observer.onActivityDestroyed(this);
            // Each observer is removed right after its destroyed callback, so the list is empty
            // afterwards.
            iterator.remove();
        }
        popFromStack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        for (IActivityObserver observer : observers) {
            observer.onActivityPaused(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        for (IActivityObserver observer : observers) {
            observer.onActivityResumed(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (IActivityObserver observer : observers) {
            observer.onActivityStarted(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (IActivityObserver observer : observers) {
            observer.onActivityStopped(this);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    protected boolean isStackEmpty() {
        return activityStack.isEmpty();
    }
}
