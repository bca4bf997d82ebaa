package com.lannovia.utils;

/**
 * Created once by MainActivity at start-up; the project gives it no further job.
 */
public class ActivityLauncher {

    public ActivityLauncher() {
    }
}
