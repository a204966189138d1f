package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_news_detail_banner.
 */
public class ListItemNewsDetailBannerBindingImpl extends ListItemNewsDetailBannerBinding {
    public ListItemNewsDetailBannerBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.ad_container));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
