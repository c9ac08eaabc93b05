/*
 * Arranges child views left to right and wraps to a new row when the next child, with its margins,
 * would cross the right padding. onMeasure walks the visible children to add up row heights, then
 * reports the width its parent offers together with that total height. onLayout repeats the same
 * walk using the final width and places each child. Both passes skip GONE children and use the
 * same wrap test, so they must stay in step: changing spacing or margin handling in one but not
 * the other puts children on different rows than were measured.
 */
package com.belrorix.android.ui

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import kotlin.math.max

/**
 * 自定义 FlowLayout 实现标签自动换行
 */
class FlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Pixel gap added after every child in a row, and it counts in the wrap test: with width 300,
     * no padding and 100-px children, the running width goes 124, 248, then the third child tests
     * 248+100 > 300 and starts a new row.
     */
    private var horizontalSpacing = 24
    /**
     * Pixel gap added between rows, below the tallest child of the previous row.
     */
    private var verticalSpacing = 16

    /**
     * Children inflated from XML get margin-aware params, so their layout_margin attributes are
     * read by both passes.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun checkLayoutParams(p: LayoutParams?): Boolean {
        return p is MarginLayoutParams
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        var lineWidth = paddingLeft
        var lineHeight = 0
        var totalHeight = paddingTop

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue

            // Params that are not MarginLayoutParams fail the safe cast and count as zero margins.
            val lp = child.layoutParams as? MarginLayoutParams
            val leftMargin = lp?.leftMargin ?: 0
            val topMargin = lp?.topMargin ?: 0
            val rightMargin = lp?.rightMargin ?: 0
            val bottomMargin = lp?.bottomMargin ?: 0

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight

            // Same condition as in onMeasure, with the margins added separately here; the new row
            // starts at paddingLeft.
            if (lineWidth + leftMargin + childWidth + rightMargin > width - paddingRight) {
                lineWidth = paddingLeft
                totalHeight += lineHeight + verticalSpacing
                lineHeight = 0
            }

            val left = lineWidth + leftMargin
            val top = totalHeight + topMargin
            val right = left + childWidth
            val bottom = top + childHeight

            child.layout(left, top, right, bottom)

            lineWidth += leftMargin + childWidth + rightMargin + horizontalSpacing
            // Row height includes vertical margins, so a child with a large top margin pushes the
            // next row down.
            lineHeight = max(lineHeight, topMargin + childHeight + bottomMargin)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Uses the spec size whatever the mode, so an unspecified or wrap-content width still
        // reports just the offered size.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        var height = paddingTop
        var lineWidth = paddingLeft
        var lineHeight = 0

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == View.GONE) continue

            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            val lp = child.layoutParams as? MarginLayoutParams
            val childWidth = child.measuredWidth + (lp?.leftMargin ?: 0) + (lp?.rightMargin ?: 0)
            val childHeight = child.measuredHeight + (lp?.topMargin ?: 0) + (lp?.bottomMargin ?: 0)

            if (lineWidth + childWidth > width - paddingRight) {
                lineWidth = paddingLeft
                height += lineHeight + verticalSpacing
                lineHeight = 0
            }

            lineWidth += childWidth + horizontalSpacing
            lineHeight = max(lineHeight, childHeight)
        }
        // Adds the height of the last row, which the loop never closes, plus the bottom padding.
        height += lineHeight + paddingBottom
        setMeasuredDimension(width, height)
    }
}
