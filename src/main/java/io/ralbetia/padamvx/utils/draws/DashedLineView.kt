/*
 * Draws one straight line through the middle of the view, either vertical or horizontal and either
 * solid or dotted, as set by XML attributes. init reads the attributes once into the shared Paint.
 * onLayout records the view size, and onDraw rebuilds the path from that size on every draw.
 * Nothing is drawn until both dimensions are non-zero. The dot effect is created on the first draw
 * and then reused.
 */
package io.ralbetia.padamvx.utils.draws

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathEffect
import android.util.AttributeSet
import android.view.View

import io.ralbetia.padamvx.R

class DashedLineView : View {
 
    private var effects: PathEffect? = null
    /**
     * 0 means vertical and any other value means horizontal, so the default of 1 draws a
     * horizontal line.
     */
    private var mOrientation = 1
    private var mWidth = 0
    private var mHeight = 0
 
    private var paint: Paint? = null
    private var path: Path? = null
    /**
     * True only when the dot_size attribute is present, detected by the -1f sentinel default.
     */
    private var isDot: Boolean = false
 
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }
 
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle) {
        init(context, attrs)
    }
 
    private fun init(
        context: Context,
        attrs: AttributeSet?
    ) {
        paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint!!.style = Paint.Style.STROKE
        paint!!.strokeCap = Paint.Cap.ROUND
        path = Path()
 
        val attributesArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.DashedLineView, 0, 0)
 
        try {
            mOrientation = attributesArray.getInt(R.styleable.DashedLineView_orientation,
                1)
            paint!!.color = attributesArray
                .getColor(R.styleable.DashedLineView_color, Color.CYAN)
            val dotSize = attributesArray
                .getDimension(R.styleable.DashedLineView_dot_size, -1f)
            // A dot_size written as exactly -1 would look like an absent attribute and give a
            // solid line.
            isDot = dotSize != -1f
            if (isDot) {
                paint!!.strokeWidth = dotSize
            } else {
                // Without dot_size the stroke width comes from dash_gap (default 50). No path
                // effect is ever set in this case, so the line is solid.
                paint!!.strokeWidth = attributesArray
                    .getDimension(R.styleable.DashedLineView_dash_gap, 50f)
            }
        } finally {
            // Recycled in finally so the TypedArray is released even if reading an attribute
            // throws.
            attributesArray.recycle()
        }
    }
 
    override fun onLayout(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        mWidth = right - left
        mHeight = bottom - top
 
    }
 
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
 
        // Before the first layout both sizes are 0, so the draw is skipped.
        if (mWidth != 0 && mHeight != 0) {
            val paint = this.paint!!
            val strokeWidth = paint.strokeWidth
            // The stroke width never changes after init, so the effect built once stays correct.
            if (effects == null && isDot) {
                // Each period is 8px on and 3 × stroke width off. For dot_size 4 that is 8 on and
                // 12 off; round caps add 2px at each end, giving visible 12px dots with 8px gaps.
                effects = DashPathEffect(floatArrayOf(8f, strokeWidth * 3, 8f, strokeWidth * 3),0f)
                paint.pathEffect = effects
            }
 
            val path = path!!
            // Cleared first so segments from the previous draw do not pile up in the reused Path.
            path.reset()
 
            // Orientation 0 draws a vertical line, anything else a horizontal one
            if (mOrientation == 0) {
                path.moveTo(mWidth.toFloat() / 2, 0f)
                path.lineTo(mWidth.toFloat() / 2, mHeight.toFloat())
                canvas.drawPath(path, paint)
            } else {
                path.moveTo(0f, mHeight.toFloat() / 2)
                path.lineTo(mWidth.toFloat(), mHeight.toFloat() / 2)
                canvas.drawPath(path, paint)
            }
        }
    }
}
