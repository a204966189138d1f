/*
 * Logs a share click with the tracker, then opens the share dialog built from the Shareable's
 * fields. The caller supplies the fragment manager that shows the dialog.
 */
package com.galvimex.dakar.util.share

import androidx.fragment.app.FragmentManager
import com.galvimex.dakar.ui.sharing.ShareData
import com.galvimex.dakar.ui.sharing.ShareDialogFragment
import com.galvimex.dakar.util.XitiTracker
import java.util.Locale

object ShareUtils {

    fun shareItem(shareable: Shareable, fragmentManager: FragmentManager, linkToMarket: Boolean) {
        // The share title is put into the tracker's format pattern using the device's default
        // locale.
        XitiTracker.hitClick(String.format(Locale.getDefault(), XitiTracker.TAG_SHARE_CLICK, shareable.shareTitle))
        ShareDialogFragment.newInstance(ShareData(shareable.shareTitle,
                shareable.shareUrl, linkToMarket, shareable.shareType, shareable.imageUrls))
                .show(fragmentManager, ShareDialogFragment.DIALOG_TAG)
    }

}
