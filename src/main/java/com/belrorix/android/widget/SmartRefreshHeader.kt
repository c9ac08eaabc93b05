/*
 * Header for a SmartRefreshLayout that shows an icon and a prompt text and spins the icon while a
 * refresh runs. For each handled state, onStateChanged picks the text and re-applies refreshIcon.
 * On Refreshing it also starts a new, endlessly repeating rotation stored in refreshAnim. onFinish
 * cancels that rotation and shows a success or failure text, and the other interface callbacks do
 * nothing.
 */
package com.belrorix.android.widget

import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout

import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.belrorix.android.R

class SmartRefreshHeader @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshHeader {

    private val header: View
    private val refreshIconView: ImageView
    private val refreshText: TextView

    //刷新动画
    private var refreshAnim: Animation? = null

    //刷新图标
    var refreshIcon: Int = R.drawable.ic_refresh
        set(value) {
            // The value is stored even when it is not positive, but only a positive id is applied
            // at once. Until this setter or onStateChanged() runs, the icon comes from the layout.
            field = value
            // The property's default is written to the backing field without calling this setter,
            // so refreshIconView, which is not assigned until init, is not touched at that point.
            if (value > 0) {
                refreshIconView.setImageResource(value)
            }
        }

    init {
        val root = inflate(context, R.layout.layout_refresh_header, this)
        header = root.findViewById(R.id.refresh_header_root)
        refreshIconView = root.findViewById(R.id.refresh_header_icon)
        refreshText = root.findViewById(R.id.refresh_header_text)
    }

    @SuppressLint("RestrictedApi")
    override fun onReleased(refreshLayout: RefreshLayout, height: Int, extra: Int) {

    }

    @SuppressLint("RestrictedApi")
    override fun onHorizontalDrag(percent: Float, offset: Int, height: Int) {

    }

    override fun autoOpen(offset: Int, percent: Float, success: Boolean): Boolean {
        return false
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return true
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        return SpinnerStyle.Translate
    }

    override fun getView(): View {
        return this
    }

    @SuppressLint("RestrictedApi")
    override fun onInitialized(kernel: RefreshKernel, height: Int, extra: Int) {

    }

    @SuppressLint("RestrictedApi")
    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        extra: Int
    ) {

    }

    @SuppressLint("RestrictedApi")
    override fun onStateChanged(
        refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        when (newState) {
            RefreshState.Refreshing -> {
                refreshText.text = context?.getString(R.string.refresh_header_refreshing)
                refreshIconView.setImageResource(refreshIcon)
                // A new animation is built each time Refreshing starts; it turns the icon 360
                // degrees about its own centre every 500 ms.
                refreshAnim = RotateAnimation(
                    0f,
                    360f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f,
                    RotateAnimation.RELATIVE_TO_SELF,
                    0.5f
                )
                refreshAnim?.fillAfter = refreshAnim?.fillAfter ?: true
                refreshAnim?.duration = 500
                // 无限循环旋转
                refreshAnim?.repeatCount = Animation.INFINITE
                refreshIconView.startAnimation(refreshAnim)
            }
            // Moving into these states sets the icon again, but setting the image does not stop a
            // running rotation; only onFinish cancels it.
            RefreshState.PullDownToRefresh, RefreshState.None -> {
                refreshIconView.setImageResource(refreshIcon)
                refreshText.text = context?.getString(R.string.refresh_header_pull_down)
            }
            RefreshState.ReleaseToRefresh -> {
                // ReleaseToRefresh shows the same pull-down text as PullDownToRefresh.
                refreshText.text = context?.getString(R.string.refresh_header_pull_down)
                refreshIconView.setImageResource(refreshIcon)
            }
            else -> {

            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, extra: Int) {

    }

    @SuppressLint("RestrictedApi")
    override fun onFinish(refreshLayout: RefreshLayout, result: Boolean): Int {
        // hasStarted() limits the cancel to a rotation that actually began; refreshAnim keeps its
        // reference until the next Refreshing replaces it.
        if (refreshAnim != null && refreshAnim?.hasStarted() == true) {
            refreshAnim?.cancel()
        }
        if (result) {
            refreshText.text = context?.getString(R.string.refresh_header_success)
        } else {
            refreshText.text = context?.getString(R.string.refresh_header_failed)
        }
        // Milliseconds the success or failure text stays visible before the layout closes the
        // header.
        return 200
    }

    @SuppressLint("RestrictedApi")
    override fun setPrimaryColors(vararg colors: Int) {

    }
}
