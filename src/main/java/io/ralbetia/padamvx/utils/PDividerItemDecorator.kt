/*
 * RecyclerView decoration built from one divider drawable. getItemOffsets reserves room for the
 * divider after every item except the last, and onDraw paints it into that room. Both read the
 * layout manager's orientation to choose between the right edge and the bottom edge.
 */
package io.ralbetia.padamvx.utils

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the divider between the rows of a list (none after the last), below each row in a
 * vertical list and after each item, centred, in a horizontal one.
 */
class PDividerItemDecorator(private val divider: Drawable) : RecyclerView.ItemDecoration() {

    /**
     * Layout managers that are not linear count as vertical.
     */
    private fun RecyclerView.isHorizontal() = (layoutManager as? LinearLayoutManager)?.orientation == RecyclerView.HORIZONTAL

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Items without an adapter position (NO_POSITION) and the last item get no space. For
        // example, with 5 items, positions 0 to 3 get the gap and position 4 gets none.
        if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) return
        if (parent.isHorizontal()) outRect.right = divider.intrinsicWidth else outRect.bottom = divider.intrinsicHeight
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION || position == state.itemCount - 1) continue
            if (parent.isHorizontal()) {
                // The divider starts past the child's right margin and is centred vertically. For
                // example, a child 48 pixels high with an 8-pixel divider gives top = child.top +
                // 20.
                val left = child.right + (child.layoutParams as RecyclerView.LayoutParams).rightMargin
                val top = child.top + (child.height - divider.intrinsicHeight) / 2
                divider.setBounds(left, top, left + divider.intrinsicWidth, top + divider.intrinsicHeight)
            } else {
                // The divider spans the list width inside its left and right padding, just below
                // the child's bottom margin.
                val top = child.bottom + (child.layoutParams as RecyclerView.LayoutParams).bottomMargin
                divider.setBounds(parent.paddingLeft, top, parent.width - parent.paddingRight, top + divider.intrinsicHeight)
            }
            divider.draw(canvas)
        }
    }
}
