/*
 * Shows one paginated social feed, picked by a Type passed in the arguments, and opens a tapped
 * post in the matching native app. The pagination base pulls pages through getSingle, which sends
 * the page number, the adapter's page size and the type's filter to the pipeline API. On a click,
 * each network first tries an app deep link and falls back to a web page when starting that
 * activity throws.
 */
package com.galvimex.dakar.ui.social

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.pagination.BasePaginationFragment
import com.galvimex.dakar.model.social.SocialFacebookItem
import com.galvimex.dakar.model.social.SocialInstagramItem
import com.galvimex.dakar.model.social.SocialItem
import com.galvimex.dakar.model.social.SocialTwitterItem
import com.galvimex.dakar.util.AppUtils
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.Single
import java.util.Locale

class SocialFragment : BasePaginationFragment<SocialItem>() {

    companion object {

        const val PARAM_TYPE = "param_type"

        /**
         * The type is stored as its ordinal, so the declaration order of Type must stay fixed for
         * newInstance and the type getter to agree.
         */
        fun newInstance(type: Type) = SocialFragment().withArguments {
            putInt(PARAM_TYPE, type.ordinal)
        }

    }

    /**
     * filter is the value sent to the API; ALL sends null.
     */
    enum class Type(val filter: String?) {
        ALL(null), FACEBOOK("facebook"), TWITTER("twitter"), INSTAGRAM("instagram")
    }

    override val adapter = SocialListAdapter()

    override val startPage: Int
        get() = 0

    private fun getSingle(type: Type, page: Int): Single<List<SocialItem>> {
        return DakarApi.pipelineApiManager.getSocialPages(page, adapter.countPerPage, type.filter)
    }

    override fun getSingle(page: Int): Single<List<SocialItem>> {
        return getSingle(type, page)
    }

    /**
     * With no arguments, or no stored int, index 0 gives ALL and so a null filter.
     */
    private val type
        get() = Type.values()[arguments?.getInt(PARAM_TYPE, 0) ?: 0]

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter.itemClickListener = { context, _, position ->
            val item = adapter.getItem(position)
            when (item.getFeedType()) {
                // If no installed app handles the fb scheme, startActivity throws and the post's
                // web link is opened instead.
                SocialItem.Type.FACEBOOK -> try {
                    val uri = Uri.Builder()
                            .scheme("fb")
                            .authority("post")
                            .appendPath((item as SocialFacebookItem).facebookId)
                            .build()
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    openInWeb(context, (item as SocialFacebookItem).link)
                }
                SocialItem.Type.TWITTER -> try {
                    val uri = Uri.Builder()
                            .scheme("twitter")
                            .authority("status")
                            .appendQueryParameter("status_id", (item as SocialTwitterItem).twitterId)
                            .build()
                    context.startActivity(Intent(Intent.ACTION_VIEW, uri))
                } catch (e: Exception) {
                    val url: String = String.format(Locale.ENGLISH,
                            "http://twitter.com/%s/status/%s",
                            (item as SocialTwitterItem).from?.id, item.twitterId)
                    openInWeb(context, url)
                }
                SocialItem.Type.INSTAGRAM -> {
                    val url = (item as SocialInstagramItem).link
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        // Limiting the intent to the Instagram package makes startActivity throw
                        // when that app is absent, which sends the link to the in-app web
                        // fallback.
                        intent.`package` = "com.instagram.android"
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        openInWeb(context, url)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Does nothing for a null url, so a post without a link is not opened.
     */
    private fun openInWeb(context: Context, url: String?) {
        if (url != null) {
            AppUtils.openWebActivity(context, url)
        }
    }

}
