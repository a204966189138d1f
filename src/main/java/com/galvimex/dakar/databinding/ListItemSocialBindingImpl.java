package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import com.galvimex.dakar.R;

/**
 * Made by DataBinderMapperImpl for layout list_item_social.
 */
public class ListItemSocialBindingImpl extends ListItemSocialBinding {
    public ListItemSocialBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.author_logo),
                root.findViewById(R.id.author_name),
                root.findViewById(R.id.user_name),
                root.findViewById(R.id.social_icon),
                root.findViewById(R.id.message),
                root.findViewById(R.id.content_photo),
                root.findViewById(R.id.btn_play),
                root.findViewById(R.id.date));
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
}
