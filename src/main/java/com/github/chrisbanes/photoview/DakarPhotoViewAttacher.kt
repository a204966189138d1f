package com.github.chrisbanes.photoview

import android.widget.ImageView

/**
 * Exposes the parent's private gesture listener so callers can push drags without a touch event.
 */
class DakarPhotoViewAttacher(imageView: ImageView) : PhotoViewAttacher(imageView) {

    private val listener: OnGestureListener?

    init {
        // The parent keeps its gesture listener private, so read it reflectively
        val field = javaClass.superclass?.getDeclaredField("onGestureListener")
        field?.isAccessible = true
        listener = field?.get(this) as? OnGestureListener
    }

    /**
     * Does nothing when the reflected field held null or something other than an
     * OnGestureListener.
     */
    fun onDrag(dx: Float, dy: Float) {
        listener?.onDrag(dx, dy)
    }
}
