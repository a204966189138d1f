// Stand-in for the PhotoView library, which is not served here: the attacher that makes a plain
// ImageView zoomable and pannable. It draws the image through the view's image matrix
// (ScaleType.MATRIX): a base matrix fitting the drawable in the view (centred), times a
// supplementary matrix that pinch (ScaleGestureDetector), drag (GestureDetector) and setScale
// change, kept within the minimum/maximum scale and the view's edges.
package com.github.chrisbanes.photoview;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    private final ImageView imageView;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final float[] values = new float[9];
    private float minScale = 1f;
    private float maxScale = 3f;
    /** Drawable and view sizes the base matrix was made for. */
    private int baseDw = -1, baseDh = -1, baseVw = -1, baseVh = -1;

    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector dragDetector;

    private final OnGestureListener onGestureListener = new OnGestureListener() {
        @Override
        public void onDrag(float dx, float dy) {
            suppMatrix.postTranslate(dx, dy);
            checkAndDisplayMatrix();
        }

        @Override
        public void onScale(float scaleFactor, float focusX, float focusY) {
            float scale = getScale();
            float target = Math.max(minScale, Math.min(maxScale, scale * scaleFactor));
            suppMatrix.postScale(target / scale, target / scale, focusX, focusY);
            checkAndDisplayMatrix();
        }
    };

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float factor = detector.getScaleFactor();
                        if (Float.isNaN(factor) || Float.isInfinite(factor)) return false;
                        onGestureListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                        return true;
                    }
                });
        dragDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) return false;
                onGestureListener.onDrag(-distanceX, -distanceY);
                return true;
            }
        });
        checkAndDisplayMatrix();
    }

    /** The drawable's bounds in view pixels as currently shown (empty when there is no drawable). */
    public RectF getDisplayRect() {
        checkAndDisplayMatrix();
        return new RectF(displayRect);
    }

    public float getMinimumScale() {
        return minScale;
    }

    public void setMinimumScale(float minimumScale) {
        minScale = minimumScale;
        checkAndDisplayMatrix();
    }

    public float getMaximumScale() {
        return maxScale;
    }

    public void setMaximumScale(float maximumScale) {
        maxScale = maximumScale;
        checkAndDisplayMatrix();
    }

    /** The current zoom (1 = the drawable fitted in the view). */
    public float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms to scale (kept within the minimum and maximum) around the focal point, in view pixels;
     * animated over 200 ms when asked.
     */
    public void setScale(float scale, final float focalX, final float focalY, boolean animate) {
        float target = Math.max(minScale, Math.min(maxScale, scale));
        if (!animate) {
            onGestureListener.onScale(target / getScale(), focalX, focalY);
            return;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(getScale(), target);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float next = (Float) animation.getAnimatedValue();
            onGestureListener.onScale(next / getScale(), focalX, focalY);
        });
        animator.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (imageView.getDrawable() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        dragDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        checkAndDisplayMatrix();
    }

    /**
     * Refits the base matrix when the drawable or the view changed size (resetting the zoom), keeps
     * the zoom within its limits and the image against the view's edges, and shows the result.
     */
    private void checkAndDisplayMatrix() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            displayRect.setEmpty();
            return;
        }
        int dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        int vw = viewWidth(), vh = viewHeight();
        if (dw != baseDw || dh != baseDh || vw != baseVw || vh != baseVh) {
            baseDw = dw;
            baseDh = dh;
            baseVw = vw;
            baseVh = vh;
            baseMatrix.reset();
            if (dw > 0 && dh > 0 && vw > 0 && vh > 0) {
                baseMatrix.setRectToRect(new RectF(0, 0, dw, dh), new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
            }
            suppMatrix.reset();
        }
        float scale = getScale();
        if (scale < minScale || scale > maxScale) {
            float target = Math.max(minScale, Math.min(maxScale, scale));
            suppMatrix.postScale(target / scale, target / scale, vw / 2f, vh / 2f);
        }
        mapDisplayRect(dw, dh);
        if (vw > 0 && vh > 0) {
            suppMatrix.postTranslate(boundsShift(displayRect.left, displayRect.right, vw),
                    boundsShift(displayRect.top, displayRect.bottom, vh));
            mapDisplayRect(dw, dh);
        }
        imageView.setImageMatrix(drawMatrix);
    }

    private void mapDisplayRect(int dw, int dh) {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        displayRect.set(0, 0, Math.max(dw, 0), Math.max(dh, 0));
        drawMatrix.mapRect(displayRect);
    }

    /** The move that centres a side smaller than the view, or closes a gap at an edge. */
    private static float boundsShift(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) return (viewSize - size) / 2f - start;
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }

    private int viewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int viewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }
}
