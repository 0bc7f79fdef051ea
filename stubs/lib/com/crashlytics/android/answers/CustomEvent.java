// Stand-in for Crashlytics Answers (usage events), which is not served: a named event with its
// attributes.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class CustomEvent {

    private final String name;
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    public CustomEvent(String name) {
        this.name = name;
    }

    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public String getName() {
        return name;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
