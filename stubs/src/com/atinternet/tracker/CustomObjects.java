// Stand-in for the AT Internet tracker SDK, which is not served here (see Tracker): the custom objects of
// a tracker, sent (as JSON) with every later hit.
package com.atinternet.tracker;

import java.util.Map;

public class CustomObjects {

    private final Tracker tracker;

    CustomObjects(Tracker tracker) {
        this.tracker = tracker;
    }

    public void add(Map<String, Object> values) {
        tracker.addCustomObjects(values);
    }
}
