// Stand-in for the RecyclerViewFastScroller library (com.viethoa), which is not served here: a
// vertical bar of letters (a LinearLayout of TextViews) beside a RecyclerView. Tapping a letter
// scrolls the list to that letter's first item; the letter of the first visible item (given by an
// adapter that is a BubbleTextGetter) is highlighted in bold as the list scrolls.
package com.viethoa;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.viethoa.models.AlphabetItem;

import java.util.ArrayList;
import java.util.List;

public class RecyclerViewFastScroller extends LinearLayout {

    /** Gives the text (its first letter) of the item at a position. */
    public interface BubbleTextGetter {
        String getTextToShowInBubble(int pos);
    }

    private RecyclerView recyclerView;
    private final List<AlphabetItem> alphabet = new ArrayList<>();

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (!(rv.getLayoutManager() instanceof LinearLayoutManager)
                    || !(rv.getAdapter() instanceof BubbleTextGetter)) return;
            int first = ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
            if (first < 0) return;
            String text = ((BubbleTextGetter) rv.getAdapter()).getTextToShowInBubble(first);
            if (text == null || text.isEmpty()) return;
            for (int i = 0; i < alphabet.size(); i++) {
                String word = alphabet.get(i).word;
                if (word != null && word.regionMatches(true, 0, text, 0, 1)) {
                    setActive(i);
                    return;
                }
            }
        }
    };

    public RecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) this.recyclerView.removeOnScrollListener(scrollListener);
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    /** Shows one letter per item, in order; each scrolls the list to its item's position. */
    public void setUpAlphabet(List<AlphabetItem> items) {
        alphabet.clear();
        alphabet.addAll(items);
        removeAllViews();
        for (int i = 0; i < alphabet.size(); i++) {
            final int index = i;
            TextView letter = new TextView(getContext());
            letter.setText(alphabet.get(i).word);
            letter.setGravity(Gravity.CENTER);
            letter.setOnClickListener(v -> {
                scrollToItem(alphabet.get(index).position);
                setActive(index);
            });
            addView(letter, new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        }
        updateStyles();
    }

    private void scrollToItem(int position) {
        if (recyclerView == null) return;
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
    }

    private void setActive(int index) {
        for (int i = 0; i < alphabet.size(); i++) {
            alphabet.get(i).isActive = i == index;
        }
        updateStyles();
    }

    private void updateStyles() {
        for (int i = 0; i < getChildCount() && i < alphabet.size(); i++) {
            ((TextView) getChildAt(i)).setTypeface(null, alphabet.get(i).isActive ? Typeface.BOLD : Typeface.NORMAL);
        }
    }
}
