// Stand-in for Crashlytics Answers (usage events), which is not served: the events are kept in
// memory, nothing is sent.
package com.crashlytics.android.answers;

import java.util.ArrayList;
import java.util.List;

public class Answers {

    private static final Answers instance = new Answers();

    private final List<CustomEvent> events = new ArrayList<CustomEvent>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        events.add(event);
    }

    public synchronized List<CustomEvent> getEvents() {
        return new ArrayList<CustomEvent>(events);
    }
}
