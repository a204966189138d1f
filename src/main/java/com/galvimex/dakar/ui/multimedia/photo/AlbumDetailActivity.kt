/*
 * Shows one album at a time from a Gallery passed in the launch intent. The gallery's items fill a
 * spinner. Picking an item sets the toolbar title, swaps in an AlbumDetailFragment for that item's
 * id and sends a tracking page hit. getLaunchIntent writes the two extras that galleryItems and
 * position read back. Only the spinner listener calls selectAlbum, so the title and fragment
 * appear once the spinner reports a selection.
 */
package com.galvimex.dakar.ui.multimedia.photo

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.model.image.Gallery
import com.galvimex.dakar.util.XitiTracker
import com.galvimex.dakar.view.adapter.AlbumSpinnerAdapter
import java.util.Locale

class AlbumDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_GALLERY_ITEMS = "extra_gallery_items"
        const val EXTRA_GALLERY_POSITION = "extra_gallery_position"

        @JvmStatic
        fun getLaunchIntent(context: Context, galleryItems: Gallery, position: Int): Intent =
                Intent(context, AlbumDetailActivity::class.java)
                        .putExtra(EXTRA_GALLERY_ITEMS, galleryItems)
                        .putExtra(EXTRA_GALLERY_POSITION, position)
    }

    private val toolbar by lazy { findViewById<Toolbar>(com.galvimex.anddakarworld.R.id.toolbar) }
    private val albumSpinner by lazy { findViewById<Spinner>(R.id.spinner) }
    /**
     * Custom getter, so the extra is read again on every access. as? yields null when the extra is
     * missing or not a Gallery, and the adapter then receives null data.
     */
    private val galleryItems: Gallery?
        get() = intent.getSerializableExtra(EXTRA_GALLERY_ITEMS) as? Gallery
    private val albumAdapter = AlbumSpinnerAdapter()
    /**
     * Falls back to 0, the first spinner item, when the intent has no position extra.
     */
    private val position: Int by lazy { intent.getIntExtra(EXTRA_GALLERY_POSITION, 0) }

    override fun getBaseLayoutId(): Int = R.layout.activity_album_detail

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbar.setNavigationIcon(R.drawable.arrow_back)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        albumAdapter.setData(galleryItems?.images)
        albumSpinner.adapter = albumAdapter
        albumSpinner.setSelection(position)
        albumSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                albumAdapter.selectedPosition = pos
                selectAlbum(albumAdapter.getItem(pos))
                // Tracking runs after selectAlbum has already shown the album. Any exception from
                // formatting the title into TAG_PHOTOS_CATEGORY or from sending the hit is
                // swallowed.
                try {
                    val trackingString = String.format(
                            Locale.getDefault(),
                            XitiTracker.TAG_PHOTOS_CATEGORY,
                            albumAdapter.getItem(pos).title
                    )
                    XitiTracker.hitPage(trackingString)
                } catch (ignored: Exception) {
                }
            }
        }
    }

    private fun selectAlbum(album: Gallery.Item) {
        // A null title becomes empty; otherwise the first letter is upper-cased, so "desert"
        // becomes "Desert".
        toolbar.title = album.title.orEmpty().capitalize()
        // replace drops the previous album's fragment. commitAllowingStateLoss avoids the
        // exception a plain commit throws once the state has been saved.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, AlbumDetailFragment.newInstance(album.id))
                .commitAllowingStateLoss()
    }
}
