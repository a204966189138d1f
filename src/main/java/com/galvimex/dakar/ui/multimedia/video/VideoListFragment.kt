/*
 * Shows stage videos as a paged list with ad rows mixed in, loading one stage at a time.
 * loadStages fetches the stage list, reverses it and hands it to the adapter, which resets paging
 * to the first entry. loadData then requests videos for the adapter's currentStage and passes them
 * to adapter.addData, which advances to the next stage. The adapter's onPaginationListener calls
 * loadData again for whatever stage is current, and paging ends when currentStage is null. A swipe
 * refresh reruns loadStages, and the first stage's result clears the old rows.
 */
package com.galvimex.dakar.ui.multimedia.video

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.model.AdItem
import com.galvimex.dakar.model.TypedItem
import com.galvimex.dakar.model.stage.Stage
import com.galvimex.dakar.model.stage.StageContainer
import com.galvimex.dakar.model.video.Video
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.share.ShareUtils
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.observers.DisposableSingleObserver

class VideoListFragment : BaseDakarFragment() {

    val adapter = VideoListAdapter()

    /**
     * Holds the running video request. loadData releases it before starting another, and
     * onDestroyView releases it as well.
     */
    var disposable: Disposable? = null

    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var noDataView: View
    private var stageDisposable: Disposable? = null

    override fun getLayoutId() = R.layout.fragment_base_list

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        noDataView = view.findViewById(R.id.no_data_view)
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        list.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        // Pull-to-refresh reloads the stage list, which restarts paging from the first stage.
        AppUtils.initSwipeRefresh(swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener { loadStages() })
        // Only rows holding a Video open the player with that video's id; taps on ad rows do
        // nothing.
        adapter.itemClickListener = { context, _, position ->
            val video = adapter.getItem(position).item
            if (video is Video) {
                startActivity(DailyMotionActivity.getLaunchIntent(context, video.id))
            }
        }
        adapter.onShareClickListener = {
            ShareUtils.shareItem(it, childFragmentManager, true)
        }
        adapter.onPaginationListener = {
            loadData(adapter.currentStage)
        }
        loadStages()
    }

    private fun loadStages() {
        setRefreshing(true)
        AppUtils.releaseDisposable(stageDisposable)
        stageDisposable = DakarApi.thefanclubApiManager.filterStages
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<StageContainer>() {
                override fun onSuccess(stageContainer: StageContainer) {
                    if (stageContainer.stages.isNotEmpty()) {
                        val stages = ArrayList<Stage>()
                        stages.addAll(stageContainer.stages)
                        // After reversing, the first stage loaded (the one whose batch clears the
                        // list in addData) is the last entry the API returned.
                        stages.reverse()
                        adapter.stages = stages
                        loadData(adapter.currentStage)
                    } else {
                        // With no stages nothing is loaded and existing rows stay. setRefreshing
                        // shows noDataView only if the adapter holds no rows.
                        setRefreshing(false)
                    }
                }

                override fun onError(e: Throwable) {
                    // A failed stage request only stops the spinner and leaves the current rows
                    // and paging position as they were.
                    setRefreshing(false)
                }
            })
    }

    fun loadData(stage: Stage?) {
        // A null stage means paging has passed the last stage, so pagination stops here. A stage
        // without a tag loads nothing and is skipped like an empty one.
        if (stage != null) {
            val tag = stage.tag
            if (tag != null) {
                setRefreshing(true)
                AppUtils.releaseDisposable(disposable)
                // Failures become an empty list, so a failing stage goes through addData like an
                // empty one and paging moves on to the next stage.
                disposable = DakarApi.thefanclubApiManager.getDailyMotionVideos(tag)
                    .onErrorResumeNext(Function<Throwable, Single<List<Video>>> { Single.just(emptyList()) })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(object : DisposableSingleObserver<List<Video>>() {
                        override fun onSuccess(videos: List<Video>) {
                            val config = PreferenceUtils.initConfig
                            val adTag = config?.dfpSettings?.adUnits?.bannersNews?.adTag
                            val items: MutableList<TypedItem> = ArrayList()
                            // An ad follows every third video. After videos 1-3 the size is 3, and
                            // 3 % 4 == 3 adds an ad, giving 4. After videos 4-6 the size is 7, and
                            // another ad gives 8. With no ad tag configured, no ads are added.
                            for (video in videos) {
                                items.add(TypedItem(TypedItem.TYPE_VIDEOS, video))
                                if (items.size % 4 == 3 && adTag != null) {
                                    items.add(TypedItem(TypedItem.TYPE_AD, AdItem(adTag)))
                                }
                            }
                            adapter.addData(stage, items)
                            setRefreshing(false)
                        }

                        override fun onError(throwable: Throwable) {
                            setRefreshing(false)
                        }
                    })
            } else {
                // The false update is posted before addData may trigger the next loadData and its
                // setRefreshing(true), so the posted updates run in that order.
                setRefreshing(false)
                adapter.addData(stage, ArrayList())
            }
        }
    }

    fun setRefreshing(refreshing: Boolean) {
        // The update is posted to the layout, and itemCount is read only when it runs. This way
        // noDataView reflects rows added just before the call.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = refreshing
            noDataView.visibility = if (!refreshing && adapter.itemCount == 0) View.VISIBLE else View.GONE
        }
    }

    override fun onDestroyView() {
        // Both subscriptions are released before the view goes away, since their callbacks touch
        // the adapter and these views.
        AppUtils.releaseDisposable(disposable)
        AppUtils.releaseDisposable(stageDisposable)
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun newInstance(): VideoListFragment {
            return VideoListFragment().withArguments {
            }
        }
    }
}
