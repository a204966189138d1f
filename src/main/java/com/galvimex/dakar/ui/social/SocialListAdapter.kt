/*
 * Binds social posts from every network to one list row layout, filling the icon, author, date,
 * linked text, handle and an optional image. The fragment reads countPerPage as its page size.
 * Because rows are recycled between items, each bind resets every view it does not fill.
 */
package com.galvimex.dakar.ui.social

import android.view.View
import com.galvimex.dakar.R
import com.galvimex.dakar.base.adapter.BindableViewHolder
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.databinding.ListItemSocialBinding
import com.galvimex.dakar.model.social.SocialItem
import com.galvimex.dakar.util.ImageUtils
import com.galvimex.dakar.util.SocialUtils
import java.text.SimpleDateFormat
import java.util.Locale

class SocialListAdapter : BaseBindingLoaderTypedAdapter<SocialItem>() {

    override fun getLayoutResId(viewType: Int) = R.layout.list_item_social

    override fun onBind(holder: BindableViewHolder<*>, position: Int) {
        // getLayoutResId ignores viewType, so every row uses list_item_social and the bindings are
        // of this class.
        val binding = holder.bindings as ListItemSocialBinding
        val data = data[position]

        with(binding) {
            socialIcon.setImageResource(getSocialIcon(data))

            with(authorName) {
                text = data.getAuthorName()
            }

            val publishedTime = data.getPublishedTime()
            // A positive value is treated as epoch milliseconds and shown as month name and day.
            // Zero or less clears the field.
            if (publishedTime > 0) {
                date.text = SimpleDateFormat("MMMM d", Locale.getDefault())
                        .format(publishedTime.toLong())
            } else {
                date.text = null
            }

            message.text = data.getTextMessage()
            SocialUtils.addLinks(message, SocialUtils.getTypeFeed(data))

            if (data.getUserName() != null) {
                // A handle of name is shown as @name.
                userName.text = String.format(Locale.ENGLISH, "@%s", data.getUserName())
            } else {
                userName.text = null
            }

            ImageUtils.loadFitCenter(authorLogo, data.getUserPhoto())

            val photo = data.getImageContent()
            if (photo != null) {
                // Clearing the image first keeps a recycled row from showing the previous item's
                // picture while the new one loads.
                contentPhoto.setImageDrawable(null)
                ImageUtils.loadFitCenterPlaceholder(contentPhoto, photo, R.drawable.placeholder)
                contentPhoto.visibility = View.VISIBLE
                // The play badge appears only over a shown image; with no image, both are hidden.
                btnPlay.visibility = if (data.isVideo()) View.VISIBLE else View.GONE
            } else {
                contentPhoto.visibility = View.GONE
                btnPlay.visibility = View.GONE
            }
        }
    }

    override val countPerPage: Int
        get() = 20

    /**
     * Any feed type other than the three networks gets the launcher icon.
     */
    fun getSocialIcon(item: SocialItem): Int {
        return when (item.getFeedType()) {
            SocialItem.Type.FACEBOOK -> R.drawable.ic_social_facebook
            SocialItem.Type.TWITTER -> R.drawable.ic_social_twitter
            SocialItem.Type.INSTAGRAM -> R.drawable.ic_social_instagram
            else ->R.drawable.ic_launcher
        }
    }
}
