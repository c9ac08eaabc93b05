/*
 * Footer for a SmartRefreshLayout that inflates a text line and a progress bar and changes them
 * only from state changes and the finish callback. onStateChanged sets the prompt text and shows
 * the progress bar on Loading. onFinish hides the bar again and shows a failure message when
 * loading failed, leaving the earlier text on success. The other footer callbacks do nothing, and
 * hideText and showText control the text's visibility separately, so state changes never unhide
 * it.
 */
package com.belrorix.android.widget

import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout

import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.belrorix.android.R

/**
 * SmartRefreshFooter
 */
class SmartRefreshFooter @JvmOverloads constructor(
    context: Context?, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), RefreshFooter {

    private val textView: TextView
    private val progressBar: ProgressBar

    init {
        // Inflating with this as the root attaches the layout directly, so root is this view and
        // the lookups search its new children.
        val root = inflate(context, R.layout.layout_refresh_footer, this)
        textView = root.findViewById(R.id.refresh_footer_text)
        progressBar = root.findViewById(R.id.refresh_footer_progress)
    }

    @SuppressLint("RestrictedApi")
    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        // Returns the flag unchanged and alters nothing on screen; no no-more-data text is
        // displayed.
        return noMoreData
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
        return false
    }

    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate style makes the footer move along with the content as it is pulled.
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
            RefreshState.PullUpToLoad -> {
                textView.text = context?.getString(R.string.refresh_footer_pull_up)
            }
            // None and Loading share the loading text, but only Loading shows the progress bar;
            // returning to None leaves the bar as onFinish set it.
            RefreshState.None, RefreshState.Loading -> {
                textView.text = context?.getString(R.string.refresh_footer_loading)
                if (newState == RefreshState.Loading) progressBar.visibility = VISIBLE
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
        progressBar.visibility = GONE
        if (!result) {
            textView.text = context?.getString(R.string.refresh_footer_failed)
        }
        // Delay in milliseconds for which the refresh layout keeps the finished footer shown
        // before closing it.
        return 200
    }

    @SuppressLint("RestrictedApi")
    override fun setPrimaryColors(vararg colors: Int) {

    }

    /**
     * 隐藏文字
     */
    fun hideText() {
        textView.visibility = GONE
    }

    /**
     * 显示文字
     */
    fun showText() {
        textView.visibility = VISIBLE
    }
}
