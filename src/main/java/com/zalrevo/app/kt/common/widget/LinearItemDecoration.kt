/*
 * Adds gaps and optional coloured bars between the items of a RecyclerView with a
 * LinearLayoutManager, in either orientation; other layout managers get neither. getItemOffsets
 * reserves a gap after each item, plus one before the first item when hasFirst is set. onDraw
 * paints a spaceSize bar inside each gap, inset by the start, end, top and bottom spaces. When
 * hasLatest is false, the gap after the last adapter item is dropped.
 */
package com.zalrevo.app.kt.common.widget

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * @Description: RecyclerView Item Decoration
 */
class LinearItemDecoration ( // 是否有首个 item 的分隔线
    val hasFirst: Boolean = true,
    // 是否有最后一个 item 的分隔线
    val hasLatest: Boolean = true,
    // item 的分隔线大小(height or width)
    val spaceSize: Int = 0,
    val spaceColor: Int = Color.TRANSPARENT,
    val spaceStart: Int = 0,
    val spaceEnd: Int = 0,
    val spaceTop: Int = 0,
    val spaceBottom: Int = 0
) : RecyclerView.ItemDecoration() {

    /**
     * Created on the first onDraw call; with the default transparent colour the bars are still
     * drawn but invisible.
     */
    private val paint: Paint by lazy {
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = spaceColor
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition: Int = parent.getChildLayoutPosition(view)
        val layoutManager = parent.layoutManager
        parent.adapter?.let {
            // Returning here also skips the leading gap, so a one-item list with hasLatest false
            // gets no offsets even when hasFirst is true.
            if(it.itemCount == itemPosition + 1 && !hasLatest) return
        }

        if (layoutManager is LinearLayoutManager) {
            if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                if (itemPosition == 0 && hasFirst) {
                    outRect.top = spaceSize + spaceTop + spaceBottom
                }
                // The gap along the scroll axis is the bar plus the space on both sides of it. For
                // example, spaceSize 2, spaceTop 4 and spaceBottom 4 give a 10 px gap; horizontal
                // lists use spaceStart and spaceEnd instead.
                outRect.bottom = spaceSize + spaceTop + spaceBottom
            } else {
                if (itemPosition == 0 && hasFirst) {
                    outRect.left = spaceSize + spaceStart + spaceEnd
                }
                outRect.right = spaceSize + spaceStart + spaceEnd
            }
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        val layoutManager = parent.layoutManager

        if (layoutManager is LinearLayoutManager) {
            for (i in 0 until parent.childCount) {
                // This compares adapter positions, so it skips only the last adapter item's
                // divider.
                if (!hasLatest && parent.getChildLayoutPosition(parent.getChildAt(i)) + 1 == (parent.adapter?.itemCount ?: 0)) continue

                val left: Float
                val right: Float
                val top: Float
                val bottom: Float

                val child = parent.getChildAt(i)
                val params = child.layoutParams as RecyclerView.LayoutParams

                if (layoutManager.orientation == LinearLayoutManager.VERTICAL) {
                    // In vertical lists the bar spans the parent's width inside its padding,
                    // shortened by spaceStart and spaceEnd.
                    left = parent.paddingLeft.toFloat() + spaceStart
                    right = parent.width.toFloat() - parent.paddingRight - spaceEnd
                    if (hasFirst && i == 0) {
                        // The leading bar ends spaceBottom above the first child's top margin,
                        // leaving spaceTop above it, which mirrors the trailing bar's layout.
                        val top1 = child.top - params.topMargin - spaceSize - spaceBottom
                        c.drawRect(
                            left,
                            top1.toFloat(),
                            right,
                            (top1 + spaceSize).toFloat(),
                            paint
                        )
                    }

                    // The trailing bar starts spaceTop below the child's bottom margin, leaving
                    // spaceBottom under it: with the numbers above, 4 px of space, a 2 px bar,
                    // then 4 px of space.
                    top = child.bottom + params.bottomMargin.toFloat() + spaceTop
                    bottom = top + spaceSize
                } else {
                    top = parent.paddingTop.toFloat() + spaceTop
                    bottom = parent.height.toFloat() - parent.paddingBottom - spaceBottom
                    if (hasFirst && i == 0) {
                        // In horizontal lists the leading bar ends spaceEnd before the first
                        // child's left margin.
                        val left1 = child.left - params.leftMargin - spaceSize - spaceEnd
                        c.drawRect(
                            left1.toFloat(),
                            top,
                            (left1 + spaceSize).toFloat(),
                            bottom,
                            paint
                        )
                    }

                    left = child.right + params.rightMargin.toFloat() + spaceStart
                    right = left + spaceSize
                }

                c.drawRect(left, top, right, bottom, paint)
            }
        }
    }
}
