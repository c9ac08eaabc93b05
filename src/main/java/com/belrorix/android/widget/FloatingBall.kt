/*
 * Draws a fixed 60dp square view with a counter centred in it; the counter never goes below zero
 * and anything above 99 shows as "99+". The user can drag the ball inside its parent, and on
 * release it glides to the nearer side edge. All movement goes through translationX and
 * translationY, so left and top stay fixed and every clamp and snap target is worked out from
 * them. A short touch without dragging becomes a click, and fadeIn and fadeOut animate alpha while
 * switching between VISIBLE and GONE.
 */
package com.belrorix.android.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import app.text.dpToPx


import com.belrorix.android.R

import kotlin.math.abs

/**
 * 悬浮小球
 */
class FloatingBall @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Not read anywhere; size and drawing come from dpToPx(60) and the view's
     * own width and height.
     */
    private val radius = 20f
    /**
     * Count shown in the ball; setCount keeps it at zero or above, so decrementCount at 0 leaves
     * it at 0.
     */
    private var count = 0

    //绘制相关
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    //记录手指按下的位置
    private var lastRawX = 0f
    /**
     * Raw screen coordinates of the last consumed touch point; until dragging starts they stay at
     * the press point, so the 10px threshold is measured from where the finger went down.
     */
    private var lastRawY = 0f

    //手指是否拖动
    private var isDragging = false

    //记录手指按下的时间点
    private var pressTime = 0L

    init {
        textPaint.color = context.getColor(R.color.floating_ball_text)
        textPaint.textSize = 60f
        textPaint.textAlign = Paint.Align.CENTER

        //设置初始大小
        val width = 60.dpToPx()
        // Params are assigned only when none exist yet; onMeasure still forces the 60dp square
        // whatever params the parent applies.
        layoutParams = layoutParams ?: FrameLayout.LayoutParams(width, width)
    }

    /**
     * 设置显示的数量
     */
    fun setCount(count: Int) {
        this.count = if (count < 0) 0 else count
        invalidate()
    }

    /**
     * 数量+1
     */
    fun incrementCount() {
        setCount(count + 1)
    }

    /**
     * 数量-1
     */
    fun decrementCount() {
        setCount(count - 1)
    }


    /**
     * 渐隐动画
     */
    fun fadeOut() {
        if (visibility != VISIBLE) return
        val animator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 300L
            addUpdateListener { alpha = it.animatedValue as Float }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // GONE rather than INVISIBLE means the ball stops taking layout space, and
                    // fadeIn then sees a non-VISIBLE state and runs.
                    visibility = View.GONE
                }
            })
        }
        animator.start()
    }

    /**
     * 渐现动画
     */
    fun fadeIn() {
        if (visibility == VISIBLE) return
        // Alpha is set to zero before the view becomes visible so it never shows at full opacity
        // for a frame.
        alpha = 0f
        visibility = VISIBLE
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 300L
            addUpdateListener { alpha = it.animatedValue as Float }
        }
        animator.start()
    }

    /**
     * 吸附到距离比较近的边框边缘
     */
    private fun snapToEdge() {
        val parentWidth = (parent as? View)?.width ?: 0

        //计算中心点
        val centerX = left + translationX + width / 2
        // The centre includes translationX, so the side is chosen from where the ball is drawn.
        // For example, parent 1080px, left 0, width 165 and translationX 400 give a centre of
        // 482.5, which is below 540, so the ball animates to -left, the left edge. Only the
        // horizontal axis snaps; translationY stays as it is.
        val endX = if (centerX < parentWidth / 2) {
            //左侧
            -left.toFloat()
        } else {
            //右侧
            (parentWidth - right).toFloat()
        }
        val anim = ValueAnimator.ofFloat(translationX, endX).apply {
            duration = 200L
            addUpdateListener { translationX = it.animatedValue as Float }
        }
        anim.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val x = width / 2f
        val y = height / 2f

        val text = when {
            count > 99 -> "99+"
            else -> count.toString()
        }

        // 居中文字
        val baseY = y - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText(text, x, baseY, textPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 固定为 60dp 的正方形
        val width = 60.dpToPx()
        // The parent's measure specs are ignored, so the ball is always 60dp by 60dp.
        setMeasuredDimension(width, width)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawX = event.rawX
                lastRawY = event.rawY
                pressTime = System.currentTimeMillis()
                isDragging = false
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - lastRawX
                val dy = event.rawY - lastRawY
                // Once either axis passes 10px the gesture stays a drag until the next ACTION_DOWN
                // clears the flag.
                if (abs(dx) > 10 || abs(dy) > 10) {
                    isDragging = true
                }
                if (isDragging) {
                    translationX += dx
                    translationY += dy
                    //限制在父布局范围内
                    val parentWidth = (parent as? View)?.width ?: 0
                    val parentHeight = (parent as? View)?.height ?: 0
                    val minX = -left.toFloat()
                    val maxX = (parentWidth - right).toFloat()
                    val minY = -top.toFloat()
                    val maxY = (parentHeight - bottom).toFloat()
                    // Clamping keeps left+translationX between 0 and parentWidth-width, and
                    // top+translationY between 0 and parentHeight-height, so the ball stays fully
                    // inside the parent.
                    translationX = translationX.coerceIn(minX, maxX)
                    translationY = translationY.coerceIn(minY, maxY)
                    lastRawX = event.rawX
                    lastRawY = event.rawY
                }
                return true
            }
            MotionEvent.ACTION_UP -> {
                if (isDragging) {
                    //吸附到边缘
                    snapToEdge()
                } else {
                    //判断是否是点击
                    if (System.currentTimeMillis() - pressTime < 300) {
                        performClick()
                    }
                }
                return true
            }
        }
        // Other actions, such as ACTION_CANCEL, go to the default View handling, and isDragging
        // keeps its current value.
        return super.onTouchEvent(event)
    }
}
