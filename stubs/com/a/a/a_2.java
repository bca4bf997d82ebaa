// Stand-in for the Amplitude analytics client: keeps the events and user properties it is given in
// memory (no network).
package com.a.a;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class a_2 {

    private static a_2 instance;
    private final List<JSONObject> events = new ArrayList<JSONObject>();
    private final JSONObject userProperties = new JSONObject();

    /** The one client. */
    public static synchronized a_2 a() {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    /** Logs an event without properties. */
    public void a(String eventType) {
        a(eventType, null);
    }

    /** Logs an event with its properties (copied as they are now). */
    public synchronized void a(String eventType, JSONObject eventProperties) {
        JSONObject event = new JSONObject();
        try {
            event.put("event_type", eventType);
            event.put("event_properties", copy(eventProperties));
            event.put("user_properties", copy(userProperties));
            event.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // Events pile up in this list and are never uploaded or removed, unlike the Amplitude
        // client, which stores them and sends them to its servers in batches.
        events.add(event);
    }

    /** Merges the given properties into the user's properties. */
    public synchronized void a(JSONObject properties) {
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                userProperties.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject source) {
        try {
            return source == null ? new JSONObject() : new JSONObject(source.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
