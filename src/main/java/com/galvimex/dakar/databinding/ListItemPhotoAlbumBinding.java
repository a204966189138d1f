package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_photo_album.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemPhotoAlbumBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView thumbnail;

    @NonNull
    public final TextView title;

    protected ListItemPhotoAlbumBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView thumbnail,
            TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.thumbnail = thumbnail;
        this.title = title;
    }
}
