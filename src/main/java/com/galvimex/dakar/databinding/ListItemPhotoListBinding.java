package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_photo_list.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemPhotoListBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView thumbnail;

    protected ListItemPhotoListBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView thumbnail) {
        super(bindingComponent, root, localFieldCount);
        this.thumbnail = thumbnail;
    }
}
