package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/spinner_item_route_dropdown.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class SpinnerItemRouteDropdownBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView title;

    protected SpinnerItemRouteDropdownBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
    }
}
