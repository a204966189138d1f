package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

/**
 * Binding of res/layout/list_item_notification_item.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNotificationItemBinding extends BindingWithoutVariables {
    @NonNull
    public final SwitchCompat switchCompat;

    protected ListItemNotificationItemBinding(
            Object bindingComponent, View root, int localFieldCount,
            SwitchCompat switchCompat) {
        super(bindingComponent, root, localFieldCount);
        this.switchCompat = switchCompat;
    }
}
