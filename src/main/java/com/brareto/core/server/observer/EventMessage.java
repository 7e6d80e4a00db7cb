package com.brareto.core.server.observer;

import android.app.Activity;

/**
 * An event of the login UI, named by the tag of the view it came from.
 */
public class EventMessage {
    private final String name;
    private final Activity activity;

    public EventMessage(String name, Activity activity) {
        this.name = name;
        this.activity = activity;
    }

    public String getName() {
        return name;
    }

    public Activity getActivity() {
        return activity;
    }
}
