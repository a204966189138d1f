// Stand-in for the AT Internet tracker SDK, which is not served here (see Tracker): the gestures of a
// tracker.
package com.atinternet.tracker;

public class Gestures {

    private final Tracker tracker;

    Gestures(Tracker tracker) {
        this.tracker = tracker;
    }

    public Gesture add(String name) {
        return new Gesture(tracker, name);
    }
}
