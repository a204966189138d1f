package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_news.
 */
public class ListItemNewsBindingImpl extends ListItemNewsBinding {
    public ListItemNewsBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.thumbnail),
                root.findViewById(R.id.stage),
                root.findViewById(R.id.title),
                root.findViewById(R.id.description),
                root.findViewById(R.id.date),
                root.findViewById(R.id.btn_share));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
