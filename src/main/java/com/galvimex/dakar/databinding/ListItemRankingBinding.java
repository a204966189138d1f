package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_ranking.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemRankingBinding extends BindingWithoutVariables {
    @NonNull
    public final TextView rank;

    @NonNull
    public final ImageView photo;

    @NonNull
    public final TextView number;

    @NonNull
    public final TextView name1;

    @NonNull
    public final TextView flag1;

    @NonNull
    public final TextView vehicle;

    @NonNull
    public final TextView team;

    @NonNull
    public final TextView time;

    @NonNull
    public final ImageView expandIndicator;

    @NonNull
    public final LinearLayout copilots;

    @NonNull
    public final TextView name2;

    @NonNull
    public final TextView flag2;

    @NonNull
    public final TextView name3;

    @NonNull
    public final TextView flag3;

    protected ListItemRankingBinding(
            Object bindingComponent, View root, int localFieldCount,
            TextView rank,
            ImageView photo,
            TextView number,
            TextView name1,
            TextView flag1,
            TextView vehicle,
            TextView team,
            TextView time,
            ImageView expandIndicator,
            LinearLayout copilots,
            TextView name2,
            TextView flag2,
            TextView name3,
            TextView flag3) {
        super(bindingComponent, root, localFieldCount);
        this.rank = rank;
        this.photo = photo;
        this.number = number;
        this.name1 = name1;
        this.flag1 = flag1;
        this.vehicle = vehicle;
        this.team = team;
        this.time = time;
        this.expandIndicator = expandIndicator;
        this.copilots = copilots;
        this.name2 = name2;
        this.flag2 = flag2;
        this.name3 = name3;
        this.flag3 = flag3;
    }
}
