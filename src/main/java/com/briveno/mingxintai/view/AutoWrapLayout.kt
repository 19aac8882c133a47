/*
 * setAdapter replaces all children with the adapter's TextViews. onMeasure and onLayout then apply
 * the same left-to-right wrap rule: one sizes the group, and the other places each child at the
 * padding plus its running x and y.
 */
package com.briveno.mingxintai.view

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

/**
 * 自动换行的标签布局：标签由 WrapAdapter 提供，一行放不下时换到下一行
 */
class AutoWrapLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {

    interface WrapAdapter {
        fun getItemCount(): Int

        fun onCreateTextView(pos: Int): TextView
    }

    /**
     * 6 dp in pixels, used both between tags in a row and between rows.
     */
    private val spacing = (6 * resources.displayMetrics.density).toInt()

    fun setAdapter(adapter: WrapAdapter) {
        removeAllViews()
        for (i in 0 until adapter.getItemCount()) {
            addView(adapter.onCreateTextView(i), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        // With an UNSPECIFIED width there is no limit, so no row wraps and the width is that of
        // the single row.
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var x = 0
        var y = 0
        var rowHeight = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // x > 0 lets the first tag of a row stay even when it is wider than maxWidth, so a
            // wide tag never leaves an empty row. Example at density 1: with maxWidth 200 and
            // three tags of 80, x goes to 86, then 172; since 172 + 80 > 200, the third tag starts
            // a new row.
            if (!unbounded && x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            x += child.measuredWidth + spacing
            // Subtracts the trailing spacing added after the last tag of the row.
            widest = maxOf(widest, x - spacing)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        val width = if (unbounded) widest + paddingLeft + paddingRight else MeasureSpec.getSize(widthMeasureSpec)
        // The height is the rows above plus the last row's height; resolveSize then applies the
        // parent's limit.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            // Same rule as onMeasure, using the width actually laid out.
            if (x > 0 && x + child.measuredWidth > maxWidth) {
                x = 0
                y += rowHeight + spacing
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + spacing
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
