package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_favorites.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemFavoritesBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView name;

    @NonNull
    public final ImageView star;

    protected ListItemFavoritesBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView name,
            ImageView star) {
        super(bindingComponent, root, localFieldCount);
        this.name = name;
        this.star = star;
    }
}
