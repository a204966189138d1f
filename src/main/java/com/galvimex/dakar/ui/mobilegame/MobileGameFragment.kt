/*
 * Shows the mobile game promo screen, with every value read from the application's initConfig. A
 * play button opens the configured video in DailyMotionActivity, and an optional download button
 * opens the configured app URL through an ACTION_VIEW intent. A thumbnail is loaded only when one
 * is set, and the config must already be on the application before the view is created.
 */
package com.galvimex.dakar.ui.mobilegame

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseDakarFragment
import com.galvimex.dakar.ui.multimedia.dailymotion.DailyMotionActivity
import com.galvimex.dakar.util.ImageUtils

class MobileGameFragment : BaseDakarFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_mobie_game

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.btn_play).setOnClickListener { v ->
            val context = v.context
            // If the config or the field is missing, the video id is passed on as null.
            startActivity(DailyMotionActivity.getLaunchIntent(context, (activity?.application as? DakarApplication)?.initConfig?.mobileGameVideo))
        }

        val btnDownload = view.findViewById<View>(R.id.mobile_game_btn)
        // This requires initConfig to be present, because with !! a failed cast or a null config
        // or flag throws NullPointerException here.
        val showDownloadBtnMobileGame = (activity?.application as? DakarApplication)?.initConfig?.isShowDownloadBtnMobileGame!!

        if (showDownloadBtnMobileGame) {
            btnDownload.setOnClickListener {
                goToPlayStore()
            }
        } else {
            // The button is hidden rather than left without a listener, so no inert button is
            // shown.
            btnDownload.visibility = View.GONE
        }

        val thumbnail = (activity?.application as DakarApplication).initConfig?.mobileGameThumbnail

        thumbnail?.let {
            ImageUtils.loadCenterCropPlaceholder(
                    view.findViewById<ImageView>(R.id.mobile_game_thumbnail),
                    it,
                    R.drawable.placeholder
            )
        }
    }

    private fun goToPlayStore() {
        val mobileGameUrl = (activity?.application as? DakarApplication)?.initConfig?.mobileGameApp?.mobileGameAppUrl
        val uri = Uri.parse(mobileGameUrl)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    companion object {
        fun newInstance(): MobileGameFragment = MobileGameFragment()
    }
}
