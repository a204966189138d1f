package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_pilot.
 */
public class ListItemPilotBindingImpl extends ListItemPilotBinding {
    public ListItemPilotBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.photo),
                root.findViewById(R.id.number),
                root.findViewById(R.id.name),
                root.findViewById(R.id.flag),
                root.findViewById(R.id.birthday),
                root.findViewById(R.id.vehicle),
                root.findViewById(R.id.team));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
