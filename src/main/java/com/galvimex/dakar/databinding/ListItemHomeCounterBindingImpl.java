package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_home_counter.
 */
public class ListItemHomeCounterBindingImpl extends ListItemHomeCounterBinding {
    public ListItemHomeCounterBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.home_count_down));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
