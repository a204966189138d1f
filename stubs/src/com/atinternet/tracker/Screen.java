// Stand-in for the AT Internet tracker SDK, which is not served here (see Tracker): a queued screen hit.
package com.atinternet.tracker;

public class Screen {

    final String name;
    Integer level2;

    Screen(String name) {
        this.name = name;
    }

    public Screen setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }
}
