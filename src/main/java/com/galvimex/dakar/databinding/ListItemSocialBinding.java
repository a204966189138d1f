package com.galvimex.dakar.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;

/**
 * Binding of res/layout/list_item_social.xml.
 * Written by hand as the data-binding build plugin would generate it: one field per view
 * with an id, named after the id.
 */
public abstract class ListItemSocialBinding extends BindingWithoutVariables {
    @NonNull
    public final ImageView authorLogo;

    @NonNull
    public final TextView authorName;

    @NonNull
    public final TextView userName;

    @NonNull
    public final ImageView socialIcon;

    @NonNull
    public final TextView message;

    @NonNull
    public final ImageView contentPhoto;

    @NonNull
    public final ImageView btnPlay;

    @NonNull
    public final TextView date;

    protected ListItemSocialBinding(
            Object bindingComponent, View root, int localFieldCount,
            ImageView authorLogo,
            TextView authorName,
            TextView userName,
            ImageView socialIcon,
            TextView message,
            ImageView contentPhoto,
            ImageView btnPlay,
            TextView date) {
        super(bindingComponent, root, localFieldCount);
        this.authorLogo = authorLogo;
        this.authorName = authorName;
        this.userName = userName;
        this.socialIcon = socialIcon;
        this.message = message;
        this.contentPhoto = contentPhoto;
        this.btnPlay = btnPlay;
        this.date = date;
    }
}
