/*
 * Loads one gallery's photos page by page into a three-column grid, taking the gallery id from the
 * arguments that newInstance sets. The base pagination fragment drives loading through getSingle
 * and startPage. Tapping a photo opens PhotoDetailsActivity on the photos loaded so far.
 */
package com.galvimex.dakar.ui.multimedia.photo

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.pagination.BaseBindingLoaderTypedAdapter
import com.galvimex.dakar.base.pagination.BasePaginationFragment
import com.galvimex.dakar.model.image.Image
import com.galvimex.kotlin.extensions.withArguments
import io.reactivex.Single

class AlbumDetailFragment : BasePaginationFragment<Image>() {

    private fun getGalleryId() = arguments?.getString(PARAM_GALLERY_ID)

    override val adapter: BaseBindingLoaderTypedAdapter<Image> get() = adapterImpl

    override val layoutManager: RecyclerView.LayoutManager
        get() = GridLayoutManager(context, 3)

    /**
     * A missing id is sent as an empty string. The first request uses page 0, taken from
     * startPage.
     */
    override fun getSingle(page: Int): Single<List<Image>> = DakarApi.thefanclubApiManager.getPhotosByGallery(getGalleryId().orEmpty(), page)
    override val startPage: Int get() = 0

    private val adapterImpl = AlbumDetailListAdapter()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Passes every item loaded so far together with the tapped index, so the pager opens on
        // that photo.
        adapter.itemClickListener = { context, _, position ->
            startActivity(PhotoDetailsActivity.getLaunchIntent(context, adapter.data, position))
        }
    }

    companion object {
        const val PARAM_GALLERY_ID = "param_gallery_id"

        fun newInstance(galleryId: String?): AlbumDetailFragment =
                AlbumDetailFragment().withArguments { putString(PARAM_GALLERY_ID, galleryId) }
    }
}
