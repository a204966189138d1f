package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_video.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemVideoBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final ImageView btnPlay;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView duration;

    @NonNull
    public final ImageView btnBookmarks;

    @NonNull
    public final ImageView btnShare;

    protected ListItemVideoBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView thumbnail,
            ImageView btnPlay,
            TextView title,
            TextView duration,
            ImageView btnBookmarks,
            ImageView btnShare) {
        super(bindingComponent, root, localFieldCount);
        this.thumbnail = thumbnail;
        this.btnPlay = btnPlay;
        this.title = title;
        this.duration = duration;
        this.btnBookmarks = btnBookmarks;
        this.btnShare = btnShare;
    }
}
