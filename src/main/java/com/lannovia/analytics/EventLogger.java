/*
 * Appends tagged strings to one static synchronized list that any thread may call into and that is
 * never trimmed. Anyone iterating the list must synchronize on it.
 */
package com.lannovia.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Event sink beside AnalyticsTracker: keeps every logged event and screen in memory, in order,
 * for the life of the process ("event: ..." and "screen: ..." entries).
 */
public class EventLogger {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void logEvent(Context context, String event) {
        events.add("event: " + event);
    }

    public static void logScreen(Context context, String screen) {
        events.add("screen: " + screen);
    }
}
