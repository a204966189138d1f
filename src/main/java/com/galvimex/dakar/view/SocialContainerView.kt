/*
 * Draws, behind its children, a vertical line the full height of the container through the
 * horizontal center of the child with id `space`, and a filled circle at that child's center, both
 * in the primary color. The child is looked up once inflation finishes, and onDraw uses its
 * position on every pass.
 */
package com.galvimex.dakar.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.galvimex.dakar.R

class SocialContainerView : LinearLayout {

    private val paint = Paint()
    private lateinit var spaceView: View

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Stroke width sets only the line's thickness; the circle uses the m5 radius and is
        // filled.
        paint.strokeWidth = resources.getDimension(R.dimen.m7)
        paint.color = ContextCompat.getColor(context, R.color.colorPrimary)
        paint.style = Paint.Style.FILL

        // ViewGroups skip onDraw by default, so without this the line and circle never appear.
        setWillNotDraw(false)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // onDraw relies on this lookup, so the view has to be inflated from a layout that contains
        // a child with this id.
        spaceView = findViewById(R.id.space)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The center is x plus half the width, with the width halved in integer math: x = 40 and
        // width = 25 give 40 + 12 = 52.
        canvas?.drawLine(
            spaceView.x + spaceView.width / 2,
            0f,
            spaceView.x + spaceView.width / 2,
            height.toFloat(),
            paint
        )

        canvas?.drawCircle(
            spaceView.x + spaceView.width / 2,
            spaceView.y + spaceView.height / 2,
            resources.getDimension(R.dimen.m5),
            paint
        )
    }
}
