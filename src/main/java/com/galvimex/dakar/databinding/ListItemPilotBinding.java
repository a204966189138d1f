package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_pilot.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemPilotBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView photo;

    @NonNull
    public final TextView number;

    @NonNull
    public final TextView name;

    @NonNull
    public final TextView flag;

    @NonNull
    public final TextView birthday;

    @NonNull
    public final TextView vehicle;

    @NonNull
    public final TextView team;

    protected ListItemPilotBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView photo,
            TextView number,
            TextView name,
            TextView flag,
            TextView birthday,
            TextView vehicle,
            TextView team) {
        super(bindingComponent, root, localFieldCount);
        this.photo = photo;
        this.number = number;
        this.name = name;
        this.flag = flag;
        this.birthday = birthday;
        this.vehicle = vehicle;
        this.team = team;
    }
}
