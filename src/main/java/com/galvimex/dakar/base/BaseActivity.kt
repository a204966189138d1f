/*
 * Serves as the common base for the app's activities. It sets the screen orientation before
 * creation and either inflates the subclass layout directly or nests it inside a base layout that
 * holds a tracking button. While the activity is started, a ten-second timer tries to load an
 * interstitial ad, and a cooldown stored in preferences spaces the ads out. Back presses go first
 * to the registered observers, and the start, stop and destroy callbacks are forwarded to Batch.
 */
package com.galvimex.dakar.base

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import com.batch.android.Batch
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.galvimex.dakar.R
import com.galvimex.dakar.api.DakarApi
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.util.PreferenceUtils
import com.galvimex.dakar.view.TrackingButtonView
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.util.concurrent.TimeUnit

abstract class BaseActivity : AppCompatActivity() {

    /**
     * The first timer tick fires at once; while this flag is true that tick skips the ad check and
     * then clears the flag, so the first attempt comes about ten seconds later.
     */
    open var isAppJustStarted = false

    /**
     * This lookup can only succeed after activity_base has been set as the content view, and it is
     * only used in that branch of onCreate.
     */
    private val container: ViewGroup by lazy { findViewById<ViewGroup>(R.id.activity_base_container) }
    private var currentCategory = DakarCategory.MOTO

    /**
     * The getter re-reads the shared config on every access.
     */
    private val isLiveDakar get() = DakarApi.initConfig.isLive

    private var adDisposable: Disposable? = null
    private var interstitialAd: InterstitialAd? = null
    protected var isAllowLandscape: Boolean = false
    protected var isSetLandscape: Boolean = false

    private val interstitialAdListener = object: AdListener(){

        override fun onAdFailedToLoad(errorCode: Int) {

        }

        // The ad is shown as soon as it loads, and the show time is saved as the start of the
        // cooldown.
        override fun onAdLoaded() {
            if (interstitialAd?.isLoaded == true) {
                interstitialAd?.show()
                PreferenceUtils.lastInterstitialAd = System.currentTimeMillis()
            }
        }
    }


    protected abstract fun getBaseLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both landscape flags are read before super.onCreate, so subclasses must set them before
        // this point, for example in their initializers.
        if (!isAllowLandscape) {
            requestScreenOrientation()
        }
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)
        if (needTrackingButton() && isShowLiveButton) {
            setContentView(R.layout.activity_base)
            // The subclass layout is inflated with container as parent only for its layout params,
            // then added as the first child, ahead of the children declared in activity_base.
            val rootView = layoutInflater.inflate(getBaseLayoutId(), container, false)
            container.addView(rootView, 0)
        } else
            setContentView(getBaseLayoutId())
    }

    protected open val isShowLiveButton get() = DakarApi.initConfig.isShowLiveButton

    @SuppressLint("SourceLockedOrientationActivity")
    open fun requestScreenOrientation() {
        requestedOrientation = if (!isTablet() && !isSetLandscape) {
            // Phones stay in portrait unless landscape is requested; tablets follow the sensor in landscape
           ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
           ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    protected fun getCurrentDakarCategory() = currentCategory

    /**
     * The tracking button exists only in the wrapped layout, so the lookup is nullable and
     * updating the button is skipped when it is absent.
     */
    protected fun setCurrentCategory(category: DakarCategory) {
        currentCategory = category
        findViewById<TrackingButtonView?>(R.id.tracking_button)?.setCategory(getCurrentCategory())
    }

    override fun attachBaseContext(newBase: Context) {
        // Wrapping the base context lets ViewPump intercept view inflation for this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }

    val observers: MutableList<BackPressObserver> = ArrayList()

    protected fun isTablet(): Boolean {
        return resources.getBoolean(R.bool.is_tablet)
    }

    /**
     * A subclass can override this to return false so the ad timer is never started.
     */
    open val loadAd: Boolean
        get() {
            return true
        }


    override fun onStart() {
        super.onStart()
        // Any earlier timer is disposed first so that two timers never run at once.
        adDisposable?.dispose()
        if (loadAd) {
            // interval emits off the main thread, and observeOn moves each tick to the main thread
            // because the ad calls touch the UI.
            adDisposable = Observable.interval(0, 10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<Long>() {
                    override fun onComplete() {
                    }

                    override fun onNext(t: Long) {
                        if (!isAppJustStarted) {
                            checkAndShowInterstitialAd(
                                false,
                                DakarApi.initConfig.dfpSettings?.adUnits?.interstitialGeneral?.adTag
                            )
                        }
                        isAppJustStarted = false
                    }

                    // Errors from the timer are ignored.
                    override fun onError(e: Throwable) {
                    }
                })
        }
        Batch.onStart(this)
    }

    fun addBackPressObserver(observer: BackPressObserver) {
        observers.add(observer)
    }

    fun removeBackPressObserver(observer: BackPressObserver) {
        observers.remove(observer)
    }

    override fun onBackPressed() {
        // isDestroyed exists only from API 17, hence the version check.
        if (!isFinishing && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !isDestroyed)) {
            // Observers are asked in the order they were added; the first one to return true
            // consumes the press, and neither later observers nor super are called.
            for (observer in observers) {
                if (observer.onBackPressed()) {
                    return
                }
            }
            super.onBackPressed()
        }
    }

    override fun onStop() {
        // Disposing the timer here stops ad attempts while the activity is not visible.
        adDisposable?.dispose()
        super.onStop()
        Batch.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        Batch.onDestroy(this)
    }

    private fun getCurrentCategory(): DakarCategory {
        return currentCategory
    }

    protected open fun needSnackBarNoConnection(): Boolean {
        return false
    }

    protected open fun needTrackingButton(): Boolean {
        return true
    }


    protected fun checkAndShowInterstitialAd(ignoreAdTimeout: Boolean, adUnit: String?) {
        // When an ad is already loaded or loading, the timestamp is refreshed, which pushes the
        // next cooldown window forward, and no new request is made.
        if (interstitialAd != null && (interstitialAd!!.isLoaded || interstitialAd!!.isLoading)) {
            PreferenceUtils.lastInterstitialAd = System.currentTimeMillis()
            return
        }
        if (adUnit != null) {
            // Without a configured interstitialUpdate interval, no ad is requested.
            val interstitialUpdate = DakarApi.initConfig.dfpSettings?.interstitialUpdate ?: return
            val currentTime = System.currentTimeMillis()
            val lastAdTime = PreferenceUtils.lastInterstitialAd
            // Integer division truncates: 90,999 ms gives 90, which is not greater than an
            // interval of 90, while 91,000 ms gives 91 and passes.
            val timePassedInSeconds = ((currentTime - lastAdTime) / 1000)

            // ignoreAdTimeout bypasses the cooldown; the timer always passes false.
            if (ignoreAdTimeout || timePassedInSeconds > interstitialUpdate) {
                // A new InterstitialAd is created for each attempt, and the shared listener shows
                // it once it loads.
                interstitialAd = InterstitialAd(this)
                interstitialAd?.adUnitId = adUnit
                interstitialAd?.adListener = interstitialAdListener
                val adRequestBuilder = AdRequest.Builder()
                adRequestBuilder.addTestDevice("887075726F6FDFA86AB2B26C91F608EE")
                interstitialAd?.loadAd(adRequestBuilder.build())
            }
        }
    }


    /**
     * An implementation returns true when it has handled the back press.
     */
    interface BackPressObserver {
        fun onBackPressed(): Boolean
    }
}
