/*
 * Shows a paged, pull-to-refresh list. Subclasses provide the adapter, startPage and a Single for
 * each page. onViewCreated wires the views, then loads startPage. A refresh reloads startPage,
 * while the adapter's pagination callback asks for currentPage + 1. Results arrive on the main
 * thread: the start page replaces the adapter data and later pages are appended.
 */
package com.galvimex.dakar.base.pagination

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.util.AppUtils
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

abstract class BasePaginationFragment<T> : BaseDakarFragment() {
    override fun getLayoutId() = R.layout.fragment_base_list
    /**
     * Only the last page loaded successfully, so the next pagination request goes to currentPage +
     * 1.
     */
    private var currentPage = 0
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var recyclerView: RecyclerView
    lateinit var noDataView: TextView

    var disposable: Disposable? = null

    abstract val adapter: BaseBindingLoaderTypedAdapter<T>
    /**
     * Each read creates a new LinearLayoutManager; onViewCreated reads it once.
     */
    open val layoutManager: RecyclerView.LayoutManager
        get() = LinearLayoutManager(context)

    abstract val startPage: Int
    abstract fun getSingle(page: Int): Single<List<T>>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noDataView = view.findViewById(R.id.no_data_view)

        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        AppUtils.initSwipeRefresh(swipeRefreshLayout, SwipeRefreshLayout.OnRefreshListener {
            loadData(startPage)
        })
        with(view.findViewById<RecyclerView>(R.id.recycler_view)) {
            recyclerView = this
            layoutManager = this@BasePaginationFragment.layoutManager
            adapter = this@BasePaginationFragment.adapter
        }
        adapter.onPaginationListener = {
            loadData(currentPage + 1)
        }
        loadData(startPage)
    }

    fun setRefreshing(refreshing: Boolean) {
        // Posting runs the change on the UI thread after any pending layout, so it also works when
        // called from a callback.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = refreshing

            // The empty message appears only after loading has finished with no rows, not while a
            // first load is still running.
            if (!refreshing && adapter.itemCount == 0) {
                noDataView.visibility = View.VISIBLE
            } else {
                noDataView.visibility = View.GONE
            }
        }
    }

    private fun loadData(page: Int) {
        setRefreshing(true)

        // Starting any load cancels the previous one, so a page that arrives late cannot append
        // onto data that a refresh has just replaced.
        disposable?.dispose()
        disposable = getSingle(page)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<List<T>>() {
                    override fun onSuccess(value: List<T>) {
                        // Updated only on success, so a failed request does not advance the page
                        // counter.
                        currentPage = page

                        // With startPage 1, page 1 replaces the list through setInnerData, and
                        // pages 2, 3 and so on are appended through addData.
                        if (page == startPage) {
                            adapter.data = value
                        } else {
                            adapter.addData(value)
                        }
                        setRefreshing(false)
                    }

                    override fun onError(e: Throwable) {
                        setRefreshing(false)
                    }
                })
    }

    override fun onDestroyView() {
        // A request still running would otherwise keep the fragment and update detached views.
        disposable?.dispose()
        super.onDestroyView()
    }
}
