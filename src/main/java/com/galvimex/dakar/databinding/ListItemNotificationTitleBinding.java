package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_notification_title.xml.
 * Written by hand as the data-binding build plugin would generate it: the layout has no view
 * with an id.
 */
public abstract class ListItemNotificationTitleBinding extends BindingWithoutVariables {
    protected ListItemNotificationTitleBinding(
            Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
