package com.galvimex.dakar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.galvimex.dakar.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * Binding of res/layout/list_item_fab_country.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemFabCountryBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView text;

    @NonNull
    public final FloatingActionButton fab;

    protected ListItemFabCountryBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView text,
            FloatingActionButton fab) {
        super(bindingComponent, root, localFieldCount);
        this.text = text;
        this.fab = fab;
    }

    @NonNull
    public static ListItemFabCountryBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_fab_country, root,
                attachToRoot);
    }
}
