// Stand-in for the RecyclerViewFastScroller library (com.viethoa), which is not served here: one
// letter of the scroller, with the adapter position of its first item and whether it is the
// highlighted one.
package com.viethoa.models;

public class AlphabetItem {

    public int position;
    public String word;
    public boolean isActive;

    public AlphabetItem(int position, String word, boolean isActive) {
        this.position = position;
        this.word = word;
        this.isActive = isActive;
    }
}
