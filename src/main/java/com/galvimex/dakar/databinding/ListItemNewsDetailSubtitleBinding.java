package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_news_detail_subtitle.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNewsDetailSubtitleBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView text;

    protected ListItemNewsDetailSubtitleBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView text) {
        super(bindingComponent, root, localFieldCount);
        this.text = text;
    }
}
