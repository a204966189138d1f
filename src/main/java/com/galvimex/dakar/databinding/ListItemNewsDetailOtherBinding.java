package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_news_detail_other.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNewsDetailOtherBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView date;

    protected ListItemNewsDetailOtherBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView image,
            TextView title,
            TextView date) {
        super(bindingComponent, root, localFieldCount);
        this.image = image;
        this.title = title;
        this.date = date;
    }
}
