package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_news_detail_banner.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemNewsDetailBannerBinding extends BindingWithoutVariables {
    @NonNull
    public final FrameLayout adContainer;

    protected ListItemNewsDetailBannerBinding(
            Object bindingComponent, View root, int localFieldCount,
            FrameLayout adContainer) {
        super(bindingComponent, root, localFieldCount);
        this.adContainer = adContainer;
    }
}
