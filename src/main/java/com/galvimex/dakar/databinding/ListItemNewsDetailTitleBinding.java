package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_news_detail_title.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNewsDetailTitleBinding extends BindingWithoutVariables {
    @NonNull
    public final LinearLayout headerViews;

    @NonNull
    public final TextView category;

    @NonNull
    public final ImageView btnShare;

    @NonNull
    public final TextView title;

    protected ListItemNewsDetailTitleBinding(
            Object bindingComponent, View root, int localFieldCount,
            LinearLayout headerViews,
            TextView category,
            ImageView btnShare,
            TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.headerViews = headerViews;
        this.category = category;
        this.btnShare = btnShare;
        this.title = title;
    }
}
