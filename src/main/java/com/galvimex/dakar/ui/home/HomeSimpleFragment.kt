/*
 * Shows a scrollable home list for one category: a header of media items, plus an optional
 * countdown, is loaded first, and pages of news are appended after it. When the view is created,
 * loadInitialData runs; when that request ends, fillInitData replaces the adapter data and starts
 * news page 1. Later pages are requested by the adapter's pagination callback, and a swipe refresh
 * restarts the whole sequence. The two requests are held in separate disposables, which are
 * disposed when the view is destroyed.
 */
package com.galvimex.dakar.ui.home

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.home.HomeMediaItem
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.model.news.News
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.ui.multimedia.MultimediaActivity
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.ui.news.detail.NewsDetailsActivity
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.dakar.util.share.ShareUtils
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

class HomeSimpleFragment : BaseDakarFragment() {

    lateinit var recyclerView: RecyclerView

    lateinit var swipeRefreshLayout: SwipeRefreshLayout

    private lateinit var category: DakarCategory

    val adapter: HomeAdapter = HomeAdapter()

    var newsDisposable: Disposable? = null

    var disposable: Disposable? = null

    private val startPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enum is rebuilt from the ordinal stored by newInstance; when the argument is
        // missing, the index 0 selects the first constant.
        category = DakarCategory.values()[arguments?.getInt(PARAM_CATEGORY, 0) ?: 0]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        AppUtils.initSwipeRefresh(swipeRefreshLayout) {
            loadInitialData()
        }
        recyclerView = view.findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.background = ContextCompat.getDrawable(view.context, R.drawable.bg_news)

        // Loads the page after the last loaded one, or after the start page if none was loaded yet
        adapter.onPaginationListener = {
            loadData(adapter.lastNewsPage.let { if (it < 0) startPage else it } + 1)
        }

        loadInitialData()

        adapter.itemClickListener = { context, _, position ->
            val item: Any? = adapter.getItem(position)
            if (item is HomeMediaItem) {
                val intent = when (item.type) {
                    HomeMediaItem.Type.VIDEO -> {
                        // The check is true when the id is null or empty, so such a video gets no
                        // intent and the click does nothing.
                        if (item.id?.isEmpty() != false) {
                            null
                        } else {
                            DailyMotionActivity.getLaunchIntent(context, item.id)
                        }
                    }
                    else -> MultimediaActivity.getLaunchIntent(context, MultimediaActivity.MultiMediaAdapter.POSITION_PHOTO)
                }
                if (intent != null) {
                    startActivity(intent)
                }
            } else if (item is News) {
                val list = adapter.newsList
                // The details screen receives the adapter's whole news list and the clicked item's
                // position in it; indexOfFirst yields -1 when no id matches.
                val index = list.indexOfFirst { it.id == item.id }
                val intent = NewsDetailsActivity.getLaunchIntent(context, list, index)
                startActivity(intent)
            }
        }

        adapter.onShareClickListener = {
            ShareUtils.shareItem(it, childFragmentManager, true)
        }
    }

    private fun loadData(page: Int) {
        setRefreshing(true)
        // Disposing the previous news request means only the most recently requested page can
        // reach the adapter; a page still in flight is dropped.
        newsDisposable?.dispose()
        newsDisposable = DakarApi.thefanclubApiManager.getNewsList(page, adapter.countPerPage, category.category)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<News>>() {
                    override fun onSuccess(items: List<News>) {
                        setRefreshing(false)
                        // The requested page number is handed to the adapter along with the items.
                        adapter.addData(page, items)
                    }

                    override fun onError(e: Throwable) {
                        // Errors only stop the spinner; nothing is added to the list.
                        setRefreshing(false)
                    }

                })
    }

    fun scrollToTop() {
        // With no view, for example after onDestroyView, scrolling is skipped.
        if (view != null) {
            recyclerView.scrollToPosition(0)
        }
    }

    private fun loadInitialData() {
        setRefreshing(true)
        // Releasing the earlier media request first means a swipe refresh replaces a load that is
        // still pending.
        AppUtils.releaseDisposable(disposable)
        disposable = DakarApi.thefanclubApiManager.homeMediaItems
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<HomeMediaItem>>() {
                    override fun onSuccess(items: List<HomeMediaItem>) {
                        fillInitData(items)
                    }

                    override fun onError(e: Throwable) {
                        // A failed media request still runs fillInitData, so the countdown and the
                        // news loading proceed without media items.
                        fillInitData(null)
                    }

                })
    }

    fun fillInitData(items: List<HomeMediaItem>?) {
        val list = arrayListOf<Any>()
        var config: InitConfig = DakarApi.initConfig
        if (!config.isLive) {
            config.countdown?.let {
                // The countdown shows only when it is flagged for display and its timestamp is
                // still in the future. For example, with a timestamp 5000 ms ahead of now it is
                // added; once now reaches the timestamp it is left out.
                if (it.isShow && System.currentTimeMillis() < it.timestamp) {
                    XitiTracker.hitPage("2019::grand-depart::homepage")
                    list.add(it)
                }
            }
        }
        if (items != null) {
            list.addAll(items)
        }
        // This replaces the entire list, so news from before a refresh is discarded before page 1
        // is requested again.
        adapter.data = list
        // News page loading starts only after the media request ends, on success or error, so page
        // 1 is always added after data has replaced the list.
        loadData(startPage)
    }

    override fun onDestroyView() {
        newsDisposable?.dispose()
        // Disposing both requests stops their callbacks from touching the destroyed views.
        disposable?.dispose()
        super.onDestroyView()
    }

    fun setRefreshing(refreshing: Boolean) {
        // Posting the change defers it to the view's message queue, so calls made during
        // onViewCreated take effect once the view is ready.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = refreshing
        }
    }

    companion object {
        const val PARAM_CATEGORY = "param_category"

        @JvmStatic
        fun newInstance(category: DakarCategory): HomeSimpleFragment {
            return HomeSimpleFragment().withArguments {
                // The ordinal is stored here and read back in onCreate.
                putInt(PARAM_CATEGORY, category.ordinal)
            }
        }
    }
}
