package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Made by DataBinderMapperImpl for layout list_item_notification_item_small.
 */
public class ListItemNotificationItemSmallBindingImpl
        extends ListItemNotificationItemSmallBinding {
    public ListItemNotificationItemSmallBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
