// Stand-in for FancyShowCaseView (me.toptas.fancyshowcase, not served by Maven), with only the members
// TutorialManager calls: a view added over the activity's content that dims it, leaves a hole (circle or
// rounded rectangle) around the focused view, shows the title or the custom view, and goes away on a tap.
package me.toptas.fancyshowcase

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class FancyShowCaseView private constructor(private val activity: Activity, private val b: Builder) :
    FrameLayout(activity) {
    var focusCenterX = 0
        private set
    var focusCenterY = 0
        private set
    private var focusWidth = 0
    private var focusHeight = 0
    internal var onDismiss: (() -> Unit)? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path = Path()

    init {
        setWillNotDraw(false)
        fitsSystemWindows = b.fitSystemWindows
        setOnClickListener { hide() }
    }

    fun show() {
        if (parent != null) return
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!
        b.focus?.let { focus ->
            val at = IntArray(2)
            val rootAt = IntArray(2)
            focus.getLocationInWindow(at)
            root.getLocationInWindow(rootAt)
            focusWidth = focus.width
            focusHeight = focus.height
            focusCenterX = at[0] - rootAt[0] + focus.width / 2
            focusCenterY = at[1] - rootAt[1] + focus.height / 2
        }
        if (b.layoutRes != 0) {
            val view = LayoutInflater.from(activity).inflate(b.layoutRes, this, false)
            addView(view)
            b.inflateListener?.onViewInflated(view)
        } else {
            addView(TextView(activity).apply {
                text = b.title
                setTextColor(Color.WHITE)
                setTextSize(b.titleUnit, b.titleSize.toFloat())
                gravity = b.titleGravity
            }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        root.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun hide() {
        (parent as? ViewGroup)?.removeView(this)
        onDismiss?.invoke()
    }

    override fun onDraw(canvas: Canvas) {
        path.reset()
        path.fillType = Path.FillType.EVEN_ODD
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        if (b.focus != null) {
            val x = focusCenterX.toFloat()
            val y = focusCenterY.toFloat()
            if (b.shape == FocusShape.ROUNDED_RECTANGLE) {
                val r = b.roundRectRadius.toFloat()
                path.addRoundRect(x - focusWidth / 2f, y - focusHeight / 2f, x + focusWidth / 2f, y + focusHeight / 2f, r, r, Path.Direction.CW)
            } else {
                path.addCircle(x, y, Math.hypot(focusWidth.toDouble(), focusHeight.toDouble()).toFloat() / 2, Path.Direction.CW)
            }
        }
        paint.color = b.backgroundColor
        canvas.drawPath(path, paint)
    }

    class Builder(private val activity: Activity) {
        internal var focus: android.view.View? = null
        internal var backgroundColor = 0xB3000000.toInt()
        internal var title: String? = null
        internal var titleSize = 20
        internal var titleUnit = android.util.TypedValue.COMPLEX_UNIT_SP
        internal var titleGravity = Gravity.CENTER
        internal var shape = FocusShape.CIRCLE
        internal var roundRectRadius = 15
        internal var fitSystemWindows = false
        internal var layoutRes = 0
        internal var inflateListener: OnViewInflateListener? = null

        fun focusOn(view: android.view.View) = apply { focus = view }
        /**
         * Returns the builder and changes nothing here, while the library's call turns off the
         * animated outline around the focused area; this stub never animates the focus.
         */
        fun disableFocusAnimation() = this
        /**
         * Ignored here, while the library then places the title above or below the focused area;
         * this stub always spreads the title over the whole view and places it only by the title
         * gravity.
         */
        fun enableAutoTextPosition() = this
        fun backgroundColor(color: Int) = apply { backgroundColor = color }
        fun titleSize(size: Int, unit: Int) = apply { titleSize = size; titleUnit = unit }
        fun title(text: String) = apply { title = text }
        fun titleGravity(gravity: Int) = apply { titleGravity = gravity }
        fun focusShape(focusShape: FocusShape) = apply { shape = focusShape }
        fun roundRectRadius(radius: Int) = apply { roundRectRadius = radius }
        fun fitSystemWindows(fit: Boolean) = apply { fitSystemWindows = fit }
        fun customView(layoutResource: Int, listener: OnViewInflateListener?) = apply {
            layoutRes = layoutResource
            inflateListener = listener
        }
        fun build() = FancyShowCaseView(activity, this)
    }
}
