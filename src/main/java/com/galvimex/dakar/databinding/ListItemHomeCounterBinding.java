package com.galvimex.dakar.databinding;

import android.view.View;
import android.webkit.WebView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_home_counter.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemHomeCounterBinding extends BindingWithoutVariables {
    @NonNull
    public final WebView homeCountDown;

    protected ListItemHomeCounterBinding(
            Object bindingComponent, View root, int localFieldCount,
            WebView homeCountDown) {
        super(bindingComponent, root, localFieldCount);
        this.homeCountDown = homeCountDown;
    }
}
