/*
 * A floating button that the user drags vertically and taps to open the live tracking page for the
 * current category in a custom tab. A touch listener on the view itself records the grab offset on
 * DOWN, animates y on MOVE, and on UP animates the view back when it was released near the top or
 * bottom. Every event is also fed to a GestureDetectorCompat, whose onSingleTapUp counts a gesture
 * as a tap only if the vertical travel stayed under the touch slop. The category key starts as the
 * MOTO one and setCategory replaces it.
 */
package com.galvimex.dakar.view

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.GestureDetectorCompat
import com.galvimex.dakar.R
import com.galvimex.dakar.model.pilot.DakarCategory
import com.galvimex.dakar.util.AppUtils
import android.graphics.Point
import kotlin.math.abs

class TrackingButtonView : FrameLayout, GestureDetector.OnGestureListener {

    private var trackingCategory : String? = DakarCategory.MOTO.trackingKey

    /**
     * The minimum vertical travel in pixels for a gesture to count as a drag rather than a tap.
     */
    private val touchSlop by lazy { ViewConfiguration.get(context).scaledTouchSlop }

    private var dX = 0f
    /**
     * Offset from the view's y to the finger's raw y at DOWN, so the view keeps the same grab
     * point while it follows the finger.
     */
    private var dY = 0f

    private var lastAction = MotionEvent.ACTION_DOWN

    private var startY = 0f
    private var endY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    init {
        // The touch callback captures these, so they keep the values from construction.
        val screenWidth = context.resources.displayMetrics.widthPixels
        val screenHeight =  context.resources.displayMetrics.heightPixels

        View.inflate(context, R.layout.view_tracking_indicator, this)

        setOnTouchListener(object : OnTouchListener {

            override fun onTouch(view: View, event: MotionEvent): Boolean {
                // The detector sees each event before the drag code, so on UP, onSingleTapUp runs
                // before endY is updated.
                gestureDetector.onTouchEvent(event)
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        dX = view.x - event.rawX
                        dY = view.y - event.rawY
                        startY = event.rawY
                        endY = event.rawY
                        lastAction = MotionEvent.ACTION_DOWN
                    }

                    MotionEvent.ACTION_MOVE -> {
                        // If the screen is 2000 px high and the view 100 px high, the bottom band
                        // starts at y = 1700. Once the view is in either band, moves are ignored
                        // until UP repositions it.
                        val topBound = view.y <= 100f
                        val bottomBound = view.y >= screenHeight - view.height - 200f
                        if (!bottomBound && !topBound) {
                            moveY(view, event.rawY + dY, 0)
                            endY = event.rawY
                        }
                        lastAction = MotionEvent.ACTION_MOVE
                    }

                    MotionEvent.ACTION_UP -> {
                        val topBound = view.y <= 100f
                        val bottomBound = view.y >= screenHeight - view.height - 200f

                        endY = event.rawY
                        // Pull the button back inside the screen when released near an edge
                        if (topBound) {
                            // Both targets lie outside their bands: 150 is above 100, and in the
                            // example the bottom target is 2000 − 100 − 301 = 1599, below 1700.
                            // Each move animates over 100 ms.
                            moveY(view, 150f, 100)
                        } else if (bottomBound) {
                            moveY(view, screenHeight - view.height - 301f, 100)
                        }
                    }
                }
                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true
            }

        })
    }

    fun setCategory(category: DakarCategory){
        trackingCategory = category.trackingKey
    }

    private var windowSize: Point? = null

    /**
     * A duration of 0 still goes through the animator but jumps straight to the target.
     */
    fun moveY(view: View, y: Float, duration : Long = 0) {
        view.animate().y(y).setDuration(duration).start()
    }

    /**
     * Initialized after the init block; init only uses it inside the touch callback, which runs
     * later.
     */
    val gestureDetector = GestureDetectorCompat(context, this)

    private fun isMoved(): Boolean {
        // Compares the DOWN position with the last MOVE position that actually moved the view,
        // because endY is set on UP only after the detector has run.
        val delta = abs((startY - endY))
        return delta >= touchSlop
    }
    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        if (!isMoved()) {
            // A null category falls back to an empty key.
            AppUtils.openCustomTab(context, AppUtils.getLiveUrl(trackingCategory ?: ""))
        }

        return true
    }

    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent?,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent?) {

    }

}
