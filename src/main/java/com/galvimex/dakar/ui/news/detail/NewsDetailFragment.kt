/*
 * Shows one news item in a list alongside its previous and next neighbours, and lets the user
 * share it or open a neighbour. newInstance stores the three items in the arguments, and
 * onViewCreated reads them back into the adapter and sets up the share and navigation callbacks.
 * The host must be a NewsDetailsActivity, which sends collapse changes to this fragment only
 * between onResume and onPause. Becoming visible scrolls back to the top and logs a page hit.
 */
package com.galvimex.dakar.ui.news.detail

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.dakar.util.share.ShareUtils
import com.galvimex.kotlin.extensions.withArguments
import java.util.Locale

class NewsDetailFragment : BaseDakarFragment(), NewsCollapseListener {

    lateinit var recyclerView: RecyclerView
    val adapter = NewsDetailAdapter()
    private var navigationListener: NavigateNewsListener? = null

    /**
     * The category label is shown only while the header is expanded.
     */
    override fun onCollapse(isCollapsed: Boolean) {
        adapter.displayNewsCategory = !isCollapsed
    }

    override fun getLayoutId() = R.layout.fragment_news_detail

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the listener, taps on the neighbour rows do nothing.
        if (context is NavigateNewsListener) {
            navigationListener = context
        }
    }

    override fun onDetach() {
        navigationListener = null
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        // The main item must be present, or `!!` throws; the neighbours may be null.
        val news = requireArguments().getParcelable<News>(PARAM_NEWS)!!
        val prevNews = arguments?.getParcelable<News>(PARAM_NEWS_PREV)
        val nextNews = arguments?.getParcelable<News>(PARAM_NEWS_NEXT)
        adapter.setNews(news, prevNews, nextNews)
        // When fragmentManager is null, for example while detached, sharing does nothing.
        adapter.onShareClickListener = {
            fragmentManager?.let { fragmentManager ->
                ShareUtils.shareItem(it, fragmentManager, true)
            }
        }
        // Only the previous and next rows navigate, and only when that neighbour is non-null.
        adapter.itemClickListener = { _, holder, _ ->
            // View type 4 is the previous-news item, 5 the next-news item
            val newsToNavigateTo = when (holder.itemViewType) {
                NewsDetailAdapter.TYPE_PREV_NEWS -> adapter.prev
                NewsDetailAdapter.TYPE_NEXT_NEWS -> adapter.next
                else -> null
            }
            newsToNavigateTo?.let { navigationListener?.navigateToNews(it) }
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The view check matters because the hint can be set before onViewCreated has initialised
        // the lateinit recyclerView.
        if (isVisibleToUser && view != null) {
            // Always move to top when becoming visible
            recyclerView.scrollToPosition(0)
            // Track page with Xiti
            requireArguments().getParcelable<News>(PARAM_NEWS)?.let { news ->
                when (news.type) {
                    "3" -> XitiTracker.hitPage(String.format(Locale.getDefault(), XitiTracker.TAG_INTERVIEWS_DETAILS, news.id, news.title))
                    else -> XitiTracker.hitPage(String.format(Locale.getDefault(), XitiTracker.TAG_NEWS_DETAILS, news.id, news.title))
                }
            }
        }
    }

    /**
     * The cast throws if the fragment is hosted by any other activity.
     */
    override fun onResume() {
        super.onResume()
        (activity as NewsDetailsActivity).addCollapseListener(this)
    }

    override fun onPause() {
        (activity as NewsDetailsActivity).removeCollapseListener(this)
        super.onPause()
    }

    companion object {
        const val PARAM_NEWS = "param_news"
        const val PARAM_NEWS_PREV = "param_news_prev"
        const val PARAM_NEWS_NEXT = "param_news_next"

        /**
         * A null prev or next is stored as null and read back as null in onViewCreated.
         */
        fun newInstance(
            news: News,
            prev: News?,
            next: News?
        ) = NewsDetailFragment().withArguments {
            putParcelable(PARAM_NEWS, news)
            putParcelable(PARAM_NEWS_PREV, prev)
            putParcelable(PARAM_NEWS_NEXT, next)
        }
    }
}
