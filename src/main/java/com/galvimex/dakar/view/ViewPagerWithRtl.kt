/*
 * A ViewPager whose swiping can be switched off and which mirrors itself in right-to-left layouts.
 * When enableSwipe is false, touch handling, interception and canScroll all return false. In RTL
 * the pager and each added page are rotated 180° around the Y axis; the two flips leave page
 * content readable while the page order runs right to left.
 */
package com.galvimex.dakar.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class ViewPagerWithRtl : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var enableSwipe = true

    override fun canScroll(v: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return enableSwipe && super.canScroll(v, checkV, dx, x, y)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return enableSwipe && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        return try {
            enableSwipe && super.onInterceptTouchEvent(ev)
        } catch (e: Exception) {
            false
        }
    }

    override fun onRtlPropertiesChanged(layoutDirection: Int) {
        super.onRtlPropertiesChanged(layoutDirection)
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            rotationY = 180f
        }
    }

    override fun onViewAdded(child: View?) {
        // Flips each page a second time, so inside the flipped pager its content appears
        // unmirrored.
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            child?.rotationY = 180f
        }
        super.onViewAdded(child)
    }

}
