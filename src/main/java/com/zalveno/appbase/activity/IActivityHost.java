/*
 * Lets observers register for an activity's lifecycle events.
 */
package com.zalveno.appbase.activity;

public interface IActivityHost {
    public void addObserver(IActivityObserver activityObserver);
}
