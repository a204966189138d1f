// Stand-in for the AT Internet tracker SDK, which is not served here (see Tracker): a gesture (click)
// hit, sent at once by sendTouch().
package com.atinternet.tracker;

public class Gesture {

    private final Tracker tracker;
    private final String name;
    private Integer level2;

    Gesture(Tracker tracker, String name) {
        this.tracker = tracker;
        this.name = name;
    }

    public Gesture setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    /** Sends this gesture now, as a touch ("A" action). */
    public void sendTouch() {
        tracker.send(name, level2, "click", "A");
    }
}
