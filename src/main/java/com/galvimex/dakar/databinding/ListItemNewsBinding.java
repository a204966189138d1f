package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_news.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNewsBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView stage;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView description;

    @NonNull
    public final TextView date;

    @NonNull
    public final ImageView btnShare;

    protected ListItemNewsBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView thumbnail,
            TextView stage,
            TextView title,
            TextView description,
            TextView date,
            ImageView btnShare) {
        super(bindingComponent, root, localFieldCount);
        this.thumbnail = thumbnail;
        this.stage = stage;
        this.title = title;
        this.description = description;
        this.date = date;
        this.btnShare = btnShare;
    }
}
