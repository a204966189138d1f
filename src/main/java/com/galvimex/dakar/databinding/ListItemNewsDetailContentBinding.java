package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_news_detail_content.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNewsDetailContentBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView date;

    @NonNull
    public final TextView text;

    protected ListItemNewsDetailContentBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView date,
            TextView text) {
        super(bindingComponent, root, localFieldCount);
        this.date = date;
        this.text = text;
    }
}
