/*
 * Converts the dp values in space to pixels on every call and gives every item the same offsets.
 */
package com.briveno.mingxintai.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项间距：每一项四周留出 space 给出的距离（dp）
 */
class SpaceItemDecoration(private val space: Rect) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        // Neighbours' offsets add up: top 5 and bottom 5 at density 3 give 15 px each, a 30 px gap
        // between items.
        outRect.set((space.left * density).toInt(), (space.top * density).toInt(),
            (space.right * density).toInt(), (space.bottom * density).toInt())
    }
}
