package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_route_stage.
 */
public class ListItemRouteStageBindingImpl extends ListItemRouteStageBinding {
    public ListItemRouteStageBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.route_container),
                root.findViewById(R.id.stage_name),
                root.findViewById(R.id.date),
                root.findViewById(R.id.departure),
                root.findViewById(R.id.arrival),
                root.findViewById(R.id.separator),
                root.findViewById(R.id.winner_container),
                root.findViewById(R.id.pilot_number),
                root.findViewById(R.id.pilot_name),
                root.findViewById(R.id.resume_container),
                root.findViewById(R.id.resume_text),
                root.findViewById(R.id.resume_video));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
