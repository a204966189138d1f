package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_favorites_letter.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemFavoritesLetterBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView name;

    protected ListItemFavoritesLetterBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView name) {
        super(bindingComponent, root, localFieldCount);
        this.name = name;
    }
}
