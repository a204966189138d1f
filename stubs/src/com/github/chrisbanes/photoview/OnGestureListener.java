// Stand-in for the PhotoView library, which is not served here: the gesture callbacks that
// PhotoViewAttacher keeps in its private field onGestureListener (DakarPhotoViewAttacher reads it
// by reflection to push drags).
package com.github.chrisbanes.photoview;

public interface OnGestureListener {

    /** Moves the image by dx, dy view pixels. */
    void onDrag(float dx, float dy);

    /** Multiplies the zoom by scaleFactor around the focus point (view pixels). */
    void onScale(float scaleFactor, float focusX, float focusY);
}
