package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_ranking.
 */
public class ListItemRankingBindingImpl extends ListItemRankingBinding {
    public ListItemRankingBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.rank),
                root.findViewById(R.id.photo),
                root.findViewById(R.id.number),
                root.findViewById(R.id.name1),
                root.findViewById(R.id.flag1),
                root.findViewById(R.id.vehicle),
                root.findViewById(R.id.team),
                root.findViewById(R.id.time),
                root.findViewById(R.id.expand_indicator),
                root.findViewById(R.id.copilots),
                root.findViewById(R.id.name2),
                root.findViewById(R.id.flag2),
                root.findViewById(R.id.name3),
                root.findViewById(R.id.flag3));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
