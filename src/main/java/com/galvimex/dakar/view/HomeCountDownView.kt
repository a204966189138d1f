/*
 * Shows a live countdown to a target timestamp as days, hours, minutes and seconds, plus the
 * target's year. Assigning `countdown` restarts an RxJava interval that ticks every second on the
 * main thread. Each tick recomputes the remaining time from the current clock, so no tick depends
 * on earlier ones. The subscription is disposed when a new countdown is set, when the time runs
 * out, and when the view leaves the window.
 */
package com.galvimex.dakar.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.galvimex.dakar.R
import com.galvimex.dakar.model.init.Countdown
import com.galvimex.dakar.util.AppUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

class HomeCountDownView : FrameLayout {

    private val days: TextView
    private val hours: TextView
    private val minutes: TextView
    private val seconds: TextView
    private val year: TextView

    /**
     * Every assignment, even of the same value or null, disposes the running ticker, and a
     * non-null value starts a new one.
     */
    var countdown: Countdown? = null
        set(value) {
            field = value
            startCountDown()
        }

    private var disposable: Disposable? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // With attachToRoot true the layout's views become children of this FrameLayout and the
        // returned view is this layout, so the lookups below search those children.
        val view = LayoutInflater.from(context).inflate(R.layout.inside_item_home_counter, this, true)
        days = view.findViewById(R.id.tv_days)
        hours = view.findViewById(R.id.tv_hours)
        minutes = view.findViewById(R.id.tv_minutes)
        seconds = view.findViewById(R.id.tv_seconds)
        year = view.findViewById(R.id.year)
    }

    override fun onDetachedFromWindow() {
        // A reattached view stays frozen until `countdown` is assigned again, because only the
        // setter starts the ticker.
        AppUtils.releaseDisposable(disposable)
        super.onDetachedFromWindow()
    }

    private fun startCountDown() {
        AppUtils.releaseDisposable(disposable)
        // On null the old ticker is already gone, so the digits and year keep their last values.
        if (countdown == null) return
        fillYear()
        // The zero initial delay fills the digits at once instead of after one second.
        disposable = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableObserver<Long>() {
                override fun onComplete() {
                }

                override fun onNext(t: Long) {
                    // The property is read on every tick rather than captured, so it reflects the
                    // latest assignment.
                    val countdownTimestamp: Long = countdown!!.timestamp
                    // For example, millis = 90061000 gives days 1, hours 01, minutes 01 and
                    // seconds 01. A past timestamp shows zeros and stops the ticks.
                    val millis: Long = (countdownTimestamp - System.currentTimeMillis()).coerceAtLeast(0)
                    // dispose() only stops later ticks; this call still runs on and writes the
                    // zeros.
                    if (millis == 0L) dispose()

                    seconds.text =
                        String.format(Locale.ENGLISH, "%02d", (millis % 60000 / 1000L))
                    minutes.text =
                        String.format(Locale.ENGLISH, "%02d", (millis % 3600000 / 60000L))
                    hours.text =
                        String.format(Locale.ENGLISH, "%02d", (millis % 86400000 / 3600000L))
                    // Days are neither padded nor wrapped, so 123 days shows "123".
                    days.text = (millis / 86400000).toString()
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    private fun fillYear() {
        val countdown = countdown
        // When isShow is false the year text is left as it was, not cleared.
        if (countdown != null && countdown.isShow) {
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = countdown.timestamp
            year.text = calendar.get(Calendar.YEAR).toString()
        }
    }

}
