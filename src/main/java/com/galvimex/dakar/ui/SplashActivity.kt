/*
 * Startup screen that waits at least two seconds and also for an init config. The config comes
 * from the network within three seconds, or else from a local fallback. It then opens onboarding
 * or home, or shows an update dialog. The zipped subscription is the only shared state, and it is
 * disposed in onDestroy. The local fallback uses the saved preference copy unless that copy is
 * missing or the stored version number differs, in which case the bundled asset file is parsed.
 */
package com.galvimex.dakar.ui

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import com.galvimex.dakar.DakarApplication
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.base.BaseActivity
import com.galvimex.dakar.model.init.InitConfig
import com.galvimex.dakar.ui.cgu.OnBoardingActivity
import com.galvimex.dakar.ui.home.HomeActivity
import com.galvimex.dakar.util.NotificationUtils
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.util.XitiTracker
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.observers.DisposableSingleObserver
import java.io.InputStreamReader
import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity() {

    companion object {
        private val LOG_TAG = SplashActivity::class.java.simpleName

        const val LOCAL_INIT_FILE = "init_config.json"
    }

    /**
     * Holds the splash pipeline so onDestroy can cancel it.
     */
    private var subscription : Disposable? = null
    /**
     * Shortest time the splash stays up, in milliseconds.
     */
    private val delaySplashTimeInterval = 2000L
    /**
     * Longest wait for the remote config before the local fallback is used.
     */
    private val initConfigTimeout = 3000L

    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        // Full-screen splash: lay out behind and hide the status and navigation bars
        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        super.onCreate(savedInstanceState)

        // zip emits only once both sources have succeeded, so the splash lasts max(2000 ms, config
        // time). For example, a config that arrives at 500 ms still waits until 2000 ms. The timer
        // value is thrown away.
        subscription = Single
            .zip(Single.timer(delaySplashTimeInterval, TimeUnit.MILLISECONDS),
                 getConfigObservable(),
                 BiFunction<Long, InitConfig, InitConfig> { _, initConfig -> initConfig })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSingleObserver<InitConfig>() {
                override fun onSuccess(config: InitConfig) {
                    openNextPage(config)
                }
                override fun onError(e: Throwable) {}
            })
    }

    override fun onStart() {
        super.onStart()
        NotificationUtils.initTags()
    }

    private fun openNextPage(config: InitConfig) {
        // Any status other than UPTODATE shows the dialog, but only FORCE_UPDATE makes it
        // mandatory. A missing update url becomes an empty string.
        when(val status = config.checkVersion()) {
            InitConfig.UpdateStatus.UPTODATE ->
                proceedHome(config)
            else -> showForceUpdateDialog(InitConfig.UpdateStatus.FORCE_UPDATE == status, config.forceUpdate?.android?.updateUrl
                ?: "", config)
        }
    }

    private fun proceedHome(initConfig: InitConfig) {
        (application as DakarApplication).setConfig(initConfig)
        XitiTracker.init(application)
        XitiTracker.hitPage("2019::splashscreen")
        // Zero animation resources give a transition with no enter or exit animation.
        val animationOptions = ActivityOptionsCompat.makeCustomAnimation(this@SplashActivity, 0, 0).toBundle()

        // If onboarding is unread, the flow goes to OnBoardingActivity instead of home. Either way
        // this activity finishes.
        if (PreferenceUtils.isOnboardingRead)
            openHome()
        else {
            ActivityCompat.startActivity(this, OnBoardingActivity.getLaunchIntent(this), animationOptions)
            finish()
        }
    }

    private fun openHome() {
        val animationOptions = ActivityOptionsCompat.makeCustomAnimation(this@SplashActivity, 0, 0).toBundle()
        ActivityCompat.startActivity(this, HomeActivity.getLaunchIntent(this), animationOptions)
        finish()
    }

    private fun showForceUpdateDialog(isForce: Boolean, url: String, config: InitConfig) {
        // Not cancelable, so the user must pick one of the two buttons.
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.force_update_title)
            .setMessage(if (isForce) R.string.force_update_mandatory else R.string.force_update_available)
            .setPositiveButton(R.string.force_update_action) { _: DialogInterface, _: Int ->
                try {
                    // If no app can open the url, the exception is swallowed and the activity
                    // still finishes.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (_: ActivityNotFoundException) {
                }
                finish()
            }
            .setNegativeButton(R.string.force_update_cancel) { _: DialogInterface, _: Int ->
                if (isForce)
                    finish()
                else
                    proceedHome(config)
            }
            .show()
    }

    private fun getConfigObservable(): Single<InitConfig> =
        DakarApi.initApiManager
                .getInitConfig()
                .timeout(initConfigTimeout, TimeUnit.MILLISECONDS)
                .onErrorResumeNext(Single.just(loadLocalConfig()))

    private fun loadLocalConfig() : InitConfig {
        var config = PreferenceUtils.initConfig

        // Assets are used when no config is saved or the stored version isn't 740. For example, a
        // stored 739 loads the assets and records 740.
        if (config == null || PreferenceUtils.currentVersion != 740) {
            config = loadAssetsConfig()
            PreferenceUtils.currentVersion = 740
        }

        return config
    }

    private fun loadAssetsConfig() : InitConfig {
        var rd: InputStreamReader? = null
        try {
            rd = InputStreamReader(this.assets.open(LOCAL_INIT_FILE))
            // Parses the bundled JSON with the shared Gson instance.
            return PreferenceUtils.GSON.fromJson(rd, InitConfig::class.java)
        } catch (exception: Exception) {
            Log.e(LOG_TAG, "error parse test files", exception)
        } finally {
            try {
                // Closing the reader also closes the asset stream, and close errors are ignored.
                rd?.close()
            } catch (exception: Exception) {
            }
        }

        // Reached only on a read or parse failure; a default InitConfig is returned.
        return InitConfig()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending timer or request from calling openNextPage after destruction.
        subscription?.dispose()
        subscription = null
    }

    /**
     * Splash layout, with no ad and no tracking button from the base activity.
     */
    override fun getBaseLayoutId(): Int = R.layout.activity_splash

    override val loadAd: Boolean get() = false

    override fun needTrackingButton(): Boolean = false
}
