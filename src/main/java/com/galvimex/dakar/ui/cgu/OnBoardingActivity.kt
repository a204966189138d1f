/*
 * Runs the one-time onboarding screen, where the user must tick a terms checkbox before the accept
 * button works. On accept it marks onboarding as read, loads the consent purposes for this
 * device's id, sets each notification and legal-terms purpose, and saves them back. When saving
 * completes, it applies the saved purposes to the notification settings and opens the home screen
 * without a transition. If no purposes come back, it goes straight home.
 */
package com.galvimex.dakar.ui.cgu

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.ui.home.HomeActivity
import com.galvimex.dakar.ui.menu.ItemMenu
import com.galvimex.dakar.util.AppUtils
import com.galvimex.dakar.util.NotificationUtils
import com.galvimex.dakar.util.OneTrustUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.onetrust.OneTrust
import kotlinx.android.synthetic.main.activity_onboarding.*
import org.json.JSONObject

class OnBoardingActivity : BaseActivity() {

    override fun getBaseLayoutId() = R.layout.activity_onboarding

    /**
     * The live button is hidden on this screen.
     */
    override val isShowLiveButton: Boolean
        get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assigning the flags replaces any existing paint flags with underline alone.
        txt_terms.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        txt_terms.setOnClickListener {
            // This is null when the application is not a DakarApplication or has no config yet, so
            // a null URL is passed on.
            val webConfig = (applicationContext as? DakarApplication)?.initConfig?.webviewConfig
            AppUtils.openWebActivity(
                this,
                ItemMenu.TERM_OF_USE,
                webConfig?.termsOfUse?.url,
                false,
                false
            )
        }

        // The accept button's enabled state follows the checkbox; its starting state comes from
        // the layout.
        cguCheckBox_terms.setOnCheckedChangeListener { _, isChecked -> btn_accept.isEnabled = isChecked }

        btn_accept.setOnClickListener {
            // The flag is set before the purposes load, so onboarding counts as read whatever the
            // load returns.
            PreferenceUtils.isOnboardingRead = true
            OneTrustUtils.loadPurposes(AppUtils.getUuid(this)) {
                if (it == null || it.isEmpty()) {
                    startHomePage()
                } else {
                    // Notification purposes follow the default tags; the legal terms follow the accept button
                    it.forEach { purpose ->
                        when {
                            // For example, a label in tagsMap and also in tagsMapDefault becomes
                            // active; one found only in tagsMap becomes withdrawn. Labels matching
                            // neither branch are left unchanged.
                            NotificationUtils.tagsMap.containsKey(purpose.label) ->
                                purpose.transactionStatus =
                                        if (NotificationUtils.tagsMapDefault.containsKey(purpose.label)) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
                            purpose.label == OneTrustUtils.LEGAL_TERMS -> purpose.transactionStatus =
                                    if (btn_accept.isEnabled) OneTrustUtils.ACTIVE_STATUS else OneTrustUtils.WITHDRAWN_STATUS
                        }
                    }

                    OneTrustUtils.updatePurposes(
                        AppUtils.getUuid(this),
                        it,
                        object : OneTrust.SaveCallback {
                            override fun onSaveComplete(jsonObject: JSONObject?, e: Exception?) {
                                // Stops here if the activity is already closing when the save
                                // callback arrives. The error argument is not checked.
                                if (isFinishing) return
                                it.forEach { purpose ->
                                    NotificationUtils.setEnabled(purpose.label ?: "", purpose.isActive)
                                }
                                startHomePage()
                                finish()
                            }
                        }
                    )
                }
            }
        }
    }

    private fun startHomePage() {
        // Zero for both animation resources turns off the enter and exit transitions.
        val options = ActivityOptionsCompat.makeCustomAnimation(this, 0, 0).toBundle()
        ActivityCompat.startActivity(this, HomeActivity.getLaunchIntent(this), options)
        finish()
    }

    companion object {

        fun getLaunchIntent(context: Context): Intent {
            return Intent(context, OnBoardingActivity::class.java)
        }
    }
}
