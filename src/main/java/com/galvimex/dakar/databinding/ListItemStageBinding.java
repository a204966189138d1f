package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_stage.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemStageBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView stage;

    protected ListItemStageBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView stage) {
        super(bindingComponent, root, localFieldCount);
        this.stage = stage;
    }
}
