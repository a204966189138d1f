/*
 * Shows a bottom-sheet grid of the apps that accept ACTION_SEND for the share's MIME type, and
 * launches the tapped app with a share Intent built from ShareData. The ShareData arrives in the
 * arguments Bundle set by newInstance and is read from it again on each access. When the data
 * lists image URLs, ImageAsyncTask first loads each one with Glide on a background thread. It
 * writes each image as a JPEG under the cache's "sharing" directory, collects content URIs, and
 * only then shares and dismisses. Otherwise sharing happens at once.
 */
package com.galvimex.dakar.ui.sharing

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.pm.ResolveInfo
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvimex.dakar.R
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference

/**
 * Dialog for sharing data
 *
 */
class ShareDialogFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {

    override var layoutId: Int = R.layout.layout_share_dialog

    /**
     * requireArguments throws if no arguments were set, so the fragment must be created through
     * newInstance; a value of another Parcelable type yields null.
     */
    private val shareData: ShareData?
        get() {
            return requireArguments().getParcelable<Parcelable>(TAG_SHARE) as? ShareData
        }

    private lateinit var mAdapter: ShareAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null typeSharing falls back to TEXT inside the adapter.
        mAdapter = ShareAdapter(requireActivity(), shareData?.typeSharing)
        mAdapter.onClickListener = this
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.rv).apply {
            adapter = mAdapter
            layoutManager =
                GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false)
        }
    }

    override fun onClick(v: View) {
        // The tag holds the adapter position set in onBindViewHolder.
        val info = mAdapter.getItem(v.tag as Int)
        // The image path defers both sharing and dismissing to the task's onPostExecute.
        if (shareData != null && shareData!!.isNeedImagesUrl) {
            ImageAsyncTask(this, info).execute(shareData)
        } else {
            share(info, shareData)
            dismiss()
        }
    }

    private fun share(info: ResolveInfo, shareData: ShareData?) {
        // setClassName sends the Intent straight to the tapped activity; the Intent is null when
        // context or data is missing.
        val shareIntent = getShareIntent(context, shareData)?.apply {
            setClassName(info.activityInfo.packageName, info.activityInfo.name)
        }
        if (!isDetached) {
            startActivity(shareIntent)
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so a running task does not keep a closed
     * dialog in memory.
     */
    private class ImageAsyncTask(
        fg: ShareDialogFragment,
        private val mInfo: ResolveInfo
    ) : AsyncTask<ShareData, Void, ShareData?>() {

        private val mWeakFragment: WeakReference<ShareDialogFragment> =
            WeakReference(fg)
        private var mDlg: ProgressDialog? = null

        override fun onPreExecute() {
            val fragment = mWeakFragment.get()
            // The progress dialog is shown only while the fragment is resumed; otherwise mDlg
            // stays null and onPostExecute's dismiss does nothing.
            if (fragment?.isResumed == true) {
                mDlg = ProgressDialog(fragment.activity).apply {
                    isIndeterminate = true
                    show()
                }
            }
        }

        /**
         * Returns the data unchanged if the fragment is already gone at the start; returns null if
         * it detaches mid-loop, which makes onPostExecute skip sharing.
         */
        override fun doInBackground(vararg params: ShareData): ShareData? {
            val shareData = params[0]
            // Non-null here because onClick starts the task only when isNeedImagesUrl is true.
            val imageUrls = shareData.imageUrls!!
            val fragment = mWeakFragment.get()
            if (fragment?.isDetached == false) {
                val uris = ArrayList<Uri?>()
                val bitmaps = ArrayList<Bitmap?>()
                for (url in imageUrls) {
                    val bitmap: Bitmap? =
                        try {
                            // Any string containing "http" is loaded as a URL and anything else as
                            // a file path; submit().get() blocks this background thread until the
                            // bitmap is ready.
                            if (url!!.contains("http")) {
                                Glide.with(fragment.context!!)
                                    .asBitmap()
                                    .load(url)
                                    .submit()
                                    .get()
                            } else {
                                Glide.with(fragment.context!!)
                                    .asBitmap()
                                    .load(File(url))
                                    .submit()
                                    .get()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            // A failed load skips only this URL; the remaining ones are still
                            // tried.
                            continue
                        }
                    if (fragment.isDetached) {
                        return null
                    }
                    val uri =
                        if (bitmap == null) {
                            null
                        } else {
                            bitmaps.add(bitmap)
                            // The file name is the URL's hashCode, so sharing the same URL again
                            // overwrites the earlier JPEG.
                            saveBitmapToDiskCache(
                                fragment.context,
                                bitmap,
                                url.hashCode().toString()
                            )
                        }
                    uri?.let { uris.add(it) }
                }
                // Only successful loads remain, and imageUris can be shorter than bitmaps when
                // saving a file failed.
                shareData.bitmaps = bitmaps.filterNotNull() as ArrayList<Bitmap>
                shareData.imageUris = uris.filterNotNull() as ArrayList<Uri>
            }
            return shareData
        }

        /**
         * The progress dialog is closed whether or not sharing follows.
         */
        override fun onPostExecute(shareData: ShareData?) {
            mDlg?.dismiss()
            val fragment = mWeakFragment.get()
            if (shareData != null && fragment?.isResumed == true) {
                fragment.share(mInfo, shareData)
                fragment.dismiss()
            }
        }

        /**
         * Returns null for a null context or any exception during writing; the URI is built by
         * CacheFileProvider from the name alone.
         */
        private fun saveBitmapToDiskCache(
            context: Context?,
            bitmap: Bitmap,
            name: String
        ): Uri? {
            if (context == null) return null
            var out: FileOutputStream? = null
            var uri: Uri? = null
            try {
                val dir = File(context.cacheDir, "sharing")
                // A regular file sitting at the directory path is deleted so the directory can be
                // created.
                if (!dir.exists() || dir.isFile) {
                    dir.delete()
                    dir.mkdirs()
                }
                val file = File(dir, "$name.jpeg")
                file.createNewFile()
                out = FileOutputStream(file)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                uri = CacheFileProvider.createImageUri(name)
            } catch (e: Exception) {
                // ignore
            } finally {
                // Runs even when compress throws, so the stream is always closed.
                try {
                    out?.flush()
                    out?.close()
                } catch (ignored: Exception) {
                }
            }
            return uri
        }
    }

    /**
     * Builds its list once at construction, so apps installed while the dialog is open do not
     * appear.
     */
    class ShareAdapter(
        context: Context,
        sharingType: SharingTypes?
    ) : RecyclerView.Adapter<ShareAdapter.ShareHolder>() {

        var onClickListener: View.OnClickListener? = null

        private val data: List<ResolveInfo>

        override fun onBindViewHolder(holder: ShareHolder, position: Int) {
            // onClick reads this tag to find the tapped app.
            holder.itemView.tag = position
            val ri = getItem(position)
            val label = getLabel(holder.itemView.context, ri)
            val appIcon = ri.activityInfo.applicationInfo.loadIcon(
                holder.itemView.context.packageManager
            )
            holder.tv.text = label
            holder.iv.setImageDrawable(appIcon)
        }

        fun getItem(position: Int): ResolveInfo {
            return data[position]
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareHolder {
            val v = LayoutInflater.from(parent.context).inflate(
                R.layout.item_share,
                parent,
                false
            )
            // onClickListener must be set before holders are created; the fragment assigns it
            // right after constructing the adapter.
            v.setOnClickListener(onClickListener)
            return ShareHolder(v)
        }

        override fun getItemCount(): Int {
            return data.size
        }

        private fun getLabel(context: Context, info: ResolveInfo): String {
            return info.activityInfo.applicationInfo
                .loadLabel(context.packageManager).toString()
        }

        /**
         * Flags 0 lists every activity that handles ACTION_SEND for the given MIME type.
         */
        init {
            val pm = context.applicationContext.packageManager
            val intent = Intent(Intent.ACTION_SEND)
            data = pm.queryIntentActivities(
                intent.setType(sharingType?.stringType ?: SharingTypes.TEXT.stringType),
                0
            )
        }

        class ShareHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            val iv: ImageView = itemView.findViewById(R.id.iv)
            val tv: TextView = itemView.findViewById(R.id.tv)

        }
    }

    companion object {
        const val DIALOG_TAG = "shareDialog"

        private const val TAG_SHARE = "shareData"
        /**
         * Appended after the share text when isAddToMarket is true; it begins with two newlines to
         * separate it from the text.
         */
        private const val APP_STORE_URL = "\n\nhttps://play.google.com/store/apps/details?id=com.galvimex.anddakarworld"

        /**
         * The only place the ShareData argument is stored, under TAG_SHARE.
         */
        fun newInstance(shareData: ShareData): ShareDialogFragment {
            return ShareDialogFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(TAG_SHARE, shareData)
                }
            }
        }

        /**
         * The when covers every SharingTypes value, so each type maps to a builder.
         */
        private fun getShareIntent(context: Context?, shareData: ShareData?) =
            if (context != null && shareData != null) {
                when (shareData.typeSharing) {
                    SharingTypes.TEXT -> getSimpleShareIntent(context, shareData)
                    SharingTypes.IMAGE -> getImageShareIntent(context, shareData)
                }
            } else {
                null
            }

        private fun getImageShareIntent(context: Context, shareData: ShareData): Intent? {
            return Intent().apply {
                type = SharingTypes.IMAGE.stringType
                val body = shareData.mBody
                // An empty body leaves the title alone; title "A" with body "B" gives "A\n\nB",
                // followed by the store line when flagged.
                val shareBody: String = if (TextUtils.isEmpty(body)) {
                    shareData.mTitle
                } else {
                    "${shareData.mTitle}\n\n$body"
                }
                val shareText = if (shareData.isAddToMarket) {
                    "$shareBody$APP_STORE_URL"
                } else {
                    shareBody
                }
                putExtra(Intent.EXTRA_TITLE, shareData.mTitle)
                putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.app_name))
                putExtra(Intent.EXTRA_TEXT, shareText)
                // Exactly one URI uses ACTION_SEND with a single stream; zero, many or null URIs
                // use ACTION_SEND_MULTIPLE with the list as given.
                if (shareData.imageUris != null && shareData.imageUris?.size == 1) {
                    action = Intent.ACTION_SEND
                    putExtra(Intent.EXTRA_STREAM, shareData.imageUris?.get(0))
                } else {
                    action = Intent.ACTION_SEND_MULTIPLE
                    putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareData.imageUris)
                }
            }
        }

        /**
         * Builds the same title, body and store-line text as the image version, but attaches no
         * streams.
         */
        private fun getSimpleShareIntent(context: Context, shareData: ShareData): Intent? {
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = shareData.typeSharing.stringType
            val body = shareData.mBody
            val shareBody: String = if (TextUtils.isEmpty(body)) {
                shareData.mTitle
            } else {
                "${shareData.mTitle}\n\n$body"
            }
            val shareText = if (shareData.isAddToMarket) {
                "$shareBody$APP_STORE_URL"
            } else {
                shareBody
            }
            sharingIntent.putExtra(Intent.EXTRA_TITLE, shareData.mTitle)
            sharingIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                context.resources.getString(R.string.app_name)
            )
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            return sharingIntent
        }
    }
}
