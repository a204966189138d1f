// Stand-in for the AT Internet tracker SDK, which is not served here (see Tracker): the screens of a
// tracker.
package com.atinternet.tracker;

public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    /** Queues a screen; the tracker's dispatch() sends it. */
    public Screen add(String name) {
        Screen screen = new Screen(name);
        tracker.queue(screen);
        return screen;
    }
}
