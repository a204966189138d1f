/*
 * Loads the photo gallery from the API, shows it as album rows with banner ads mixed in, and opens
 * the detail screen for a tapped photo. loadData starts the request and is rerun by swipe to
 * refresh; on success it stores the gallery and passes the images to setItems, which builds the
 * typed rows. setRefreshing drives both the spinner and the empty view, and both outcomes of a
 * load end by calling it with false.
 */
package com.galvimex.dakar.ui.multimedia.photo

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
import com.galvimex.dakar.model.image.Gallery
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.PreferenceUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableSingleObserver

class PhotoListFragment : BaseDakarFragment() {

    private val adapter = PhotoListAdapter()

    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var noDataView: View
    private var albumsDisposable: Disposable? = null

    /**
     * Holds the last gallery received, so a tap can be mapped back to the photo's index in the
     * full image list.
     */
    private var gallery: Gallery? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_base_list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        AppUtils.initSwipeRefresh(swipeRefreshLayout) { loadData() }
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        recyclerView.adapter = adapter
        noDataView = view.findViewById(R.id.no_data_view)
        // Adapter positions include ad rows, so the index sent to AlbumDetailActivity is looked up
        // in gallery.images instead. With ads after every third photo, adapter position 4 maps to
        // image index 3.
        adapter.itemClickListener = { context, _, adapterPosition ->
            val photo = adapter.getItem(adapterPosition).item as? Gallery.Item
            val photoFinalPosition = gallery?.images?.indexOf(photo)
            if (photoFinalPosition != null && gallery != null) {
                startActivity(AlbumDetailActivity.getLaunchIntent(context, gallery!!, photoFinalPosition))
            }
        }

        loadData()
    }

    private fun loadData() {
        setRefreshing(true)
        // Any earlier request is released first, so a refresh during a load leaves only the newest
        // subscription stored.
        AppUtils.releaseDisposable(albumsDisposable)
        albumsDisposable = DakarApi.thefanclubApiManager.listGalleries
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSingleObserver<Gallery>() {
                    override fun onSuccess(galleryItems: Gallery) {
                        gallery = galleryItems
                        setItems(gallery?.images.orEmpty())
                    }

                    // On failure the previous rows stay on screen, and the empty view appears only
                    // if there were none.
                    override fun onError(e: Throwable) {
                        setRefreshing(false)
                    }
                })
    }

    fun setItems(images: List<Gallery.Item>) {
        val dfpId = PreferenceUtils.initConfig?.dfpSettings?.adUnits?.bannersNews?.adTag

        val items = mutableListOf<TypedItem>()

        // Insert an ad after every three photos when an ad unit is configured
        images.forEach {
            items.add(TypedItem(3, it))
            if (items.size % 4 == 3 && dfpId != null) {
                items.add(TypedItem(TypedItem.TYPE_AD, AdItem(dfpId)))
            }
        }
        adapter.data = items
        setRefreshing(false)
    }

    override fun onDestroyView() {
        // The pending request is released before the views its callbacks update are torn down.
        AppUtils.releaseDisposable(albumsDisposable)
        super.onDestroyView()
    }

    fun setRefreshing(refreshing: Boolean) {
        // The update is posted to the layout's queue rather than applied at once. The empty view
        // shows only when the list is empty and no load is in progress.
        swipeRefreshLayout.post {
            swipeRefreshLayout.isRefreshing = refreshing
            noDataView.visibility = if (adapter.itemCount == 0 && !refreshing) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    companion object {
        fun newInstance() = PhotoListFragment().apply { arguments = Bundle() }
    }
}
