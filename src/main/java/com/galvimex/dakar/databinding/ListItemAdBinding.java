package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_ad.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemAdBinding extends BindingWithoutVariables {
    @NonNull
    public final FrameLayout adContainer;

    protected ListItemAdBinding(
            Object bindingComponent, View root, int localFieldCount,
            FrameLayout adContainer) {
        super(bindingComponent, root, localFieldCount);
        this.adContainer = adContainer;
    }
}
