package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_menu.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemMenuBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView ivIcon;

    @NonNull
    public final TextView tvText;

    protected ListItemMenuBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView ivIcon,
            TextView tvText) {
        super(bindingComponent, root, localFieldCount);
        this.ivIcon = ivIcon;
        this.tvText = tvText;
    }
}
