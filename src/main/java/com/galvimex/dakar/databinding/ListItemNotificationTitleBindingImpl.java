package com.galvimex.dakar.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Made by DataBinderMapperImpl for layout list_item_notification_title.
 * The layout declares no variables: executeBindings has nothing to set, and the dirty flag
 * only tells the runtime whether it is due.
 */
public class ListItemNotificationTitleBindingImpl extends ListItemNotificationTitleBinding {
    private long mDirtyFlags = -1;

    public ListItemNotificationTitleBindingImpl(
            @Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // The "layout/..._0" tag has done its job (choosing this class); the binding is kept
        // under the runtime's own tag key instead.
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
