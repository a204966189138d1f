package com.galvimex.dakar.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import com.galvimex.dakar.R;

/**
 * Binding of res/layout/list_item_route_stage.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemRouteStageBinding extends BindingWithoutVariables {
    @NonNull
    public final LinearLayout routeContainer;

    @NonNull
    public final TextView stageName;

    @NonNull
    public final TextView date;

    @NonNull
    public final TextView departure;

    @NonNull
    public final TextView arrival;

    @NonNull
    public final View separator;

    @NonNull
    public final LinearLayout winnerContainer;

    @NonNull
    public final TextView pilotNumber;

    @NonNull
    public final TextView pilotName;

    @NonNull
    public final LinearLayout resumeContainer;

    @NonNull
    public final TextView resumeText;

    @NonNull
    public final ImageView resumeVideo;

    protected ListItemRouteStageBinding(
            Object bindingComponent, View root, int localFieldCount,
            LinearLayout routeContainer,
            TextView stageName,
            TextView date,
            TextView departure,
            TextView arrival,
            View separator,
            LinearLayout winnerContainer,
            TextView pilotNumber,
            TextView pilotName,
            LinearLayout resumeContainer,
            TextView resumeText,
            ImageView resumeVideo) {
        super(bindingComponent, root, localFieldCount);
        this.routeContainer = routeContainer;
        this.stageName = stageName;
        this.date = date;
        this.departure = departure;
        this.arrival = arrival;
        this.separator = separator;
        this.winnerContainer = winnerContainer;
        this.pilotNumber = pilotNumber;
        this.pilotName = pilotName;
        this.resumeContainer = resumeContainer;
        this.resumeText = resumeText;
        this.resumeVideo = resumeVideo;
    }

    @NonNull
    public static ListItemRouteStageBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup root, boolean attachToRoot) {
        return DataBindingUtil.inflate(inflater, R.layout.list_item_route_stage, root,
                attachToRoot);
    }
}
