/*
 * Shows a paged list of either news or interview items and opens the detail screen for the one
 * tapped. The list kind is stored as an int in the fragment arguments by newInstance and is read
 * back by ordinal each time `type` is used. getSingle picks which API call fills each page and
 * wraps every result as a TYPE_NEWS item. On a tap, the page view is logged with the tracker, and
 * the adapter's news list is passed to the detail activity with the index of the tapped article.
 */
package com.galvimex.dakar.ui.news

import android.os.Bundle
import android.view.View
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.base.pagination.BasePaginationFragment
import com.galvimex.dakar.model.TypedItem
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.ui.news.detail.NewsDetailsActivity
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.dakar.util.share.ShareUtils
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.Single
import java.util.Locale

class NewsListFragment : BasePaginationFragment<TypedItem>() {
    private val adapterImpl: NewsListAdapter = NewsListAdapter()
    override val adapter: BaseBindingLoaderTypedAdapter<TypedItem> get() = adapterImpl

    /**
     * A missing argument falls back to ordinal 0, which is NEWS; a stored int outside the enum
     * range would throw here.
     */
    private val type: Type
        get() = Type.values()[arguments?.getInt(PARAM_TYPE, 0) ?: 0]

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapterImpl.onShareClickListener = {
            ShareUtils.shareItem(it, requireFragmentManager(), true)
        }

        // The index handed to the detail screen is found by matching ids in adapterImpl.news, not
        // by reusing the adapter position.
        adapter.itemClickListener = { context, _, position ->
            val typed = adapter.getItem(position)
            (typed.item as? News)?.let { news ->
                val id = news.id
                val title = news.title
                when (type) {
                    Type.NEWS -> XitiTracker.hitPage(String.format(Locale.getDefault(), XitiTracker.TAG_NEWS_DETAILS, id, title))
                    Type.INTERVIEW -> XitiTracker.hitPage(String.format(Locale.getDefault(), XitiTracker.TAG_INTERVIEWS_DETAILS, id, title))
                }

                val list = adapterImpl.news
                // Stays -1 if no article with this id is in the list; with duplicate ids the first
                // match wins.
                var newsPosition = -1
                for (i in list.indices) {
                    if (list[i].id == id) {
                        newsPosition = i
                        break
                    }
                }
                startActivity(NewsDetailsActivity.getLaunchIntent(context, list, newsPosition))
            }
        }
    }

    /**
     * Paging is 1-based, so the first request asks for page 1.
     */
    override val startPage get() = 1

    /**
     * Both branches tag items as TYPE_NEWS, so interviews use the same row type as news; page size
     * comes from adapter.countPerPage.
     */
    override fun getSingle(page: Int): Single<List<TypedItem>> {
        return if (type == Type.INTERVIEW) {
            DakarApi.thefanclubApiManager.getInterviews(page, adapter.countPerPage).map { news -> news.map { TypedItem(TypedItem.TYPE_NEWS, it) } }
        } else {
            DakarApi.thefanclubApiManager.getNewsList(page, adapter.countPerPage).map { news -> news.map { TypedItem(TypedItem.TYPE_NEWS, it) } }
        }
    }


    companion object {
        private const val PARAM_TYPE = "param_type"

        /**
         * Only the ordinal is stored, so reordering the Type constants changes which kind saved
         * arguments map to.
         */
        fun newInstance(type: Type) = NewsListFragment().withArguments {
            putInt(PARAM_TYPE, type.ordinal)
        }
    }

    enum class Type {
        NEWS,
        INTERVIEW
    }
}
