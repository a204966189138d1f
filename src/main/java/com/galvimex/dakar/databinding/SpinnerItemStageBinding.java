package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/spinner_item_stage.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class SpinnerItemStageBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView title;

    @NonNull
    public final TextView path;

    @NonNull
    public final ImageView checkIndicator;

    protected SpinnerItemStageBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView title,
            TextView path,
            ImageView checkIndicator) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
        this.path = path;
        this.checkIndicator = checkIndicator;
    }
}
