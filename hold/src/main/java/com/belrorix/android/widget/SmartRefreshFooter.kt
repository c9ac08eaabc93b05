package com.belrorix.android.widget

import P6.c_2
import P6.e_2
import P6.f_2

import Q6.b_2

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
) : LinearLayout(context, attrs, defStyleAttr), c_2 {

    private val textView: TextView
    private val progressBar: ProgressBar

    init {
        // The layout is attached to this view. The ids below must exist in that layout.
        val root = inflate(context, R.layout.layout_refresh_footer, this)
        textView = root.findViewById(R.id.refresh_footer_text)
        progressBar = root.findViewById(R.id.refresh_footer_progress)
    }

    @SuppressLint("RestrictedApi")
    override fun a(noMoreData: Boolean): Boolean {
        // Returns the given flag as it is.
        return noMoreData
    }

    @SuppressLint("RestrictedApi")
    override fun c(refreshLayout: f_2, height: Int, extra: Int) {

    }

    @SuppressLint("RestrictedApi")
    override fun d(percent: Float, offset: Int, height: Int) {

    }

    override fun e(offset: Int, percent: Float, success: Boolean): Boolean {
        return false
    }

    override fun f(): Boolean {
        return false
    }

    override fun getSpinnerStyle(): Q6.c_2 {
        return Q6.c_2.d
    }

    override fun getView(): View {
        return this
    }

    @SuppressLint("RestrictedApi")
    override fun j(kernel: e_2, height: Int, extra: Int) {

    }

    @SuppressLint("RestrictedApi")
    override fun m(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        extra: Int
    ) {

    }

    @SuppressLint("RestrictedApi")
    override fun n(
        refreshLayout: f_2,
        oldState: b_2,
        newState: b_2
    ) {
        // States not listed leave the text unchanged. None shows the same text as Loading.
        when (newState) {
            b_2.PullUpToLoad -> {
                textView.text = context?.getString(R.string.refresh_footer_pull_up)
            }
            b_2.None, b_2.Loading -> {
                textView.text = context?.getString(R.string.refresh_footer_loading)
            }
            else -> {

            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun p(refreshLayout: f_2, height: Int, extra: Int) {

    }

    @SuppressLint("RestrictedApi")
    override fun q(refreshLayout: f_2, result: Boolean): Int {
        // The progress bar is hidden on both outcomes. Only failure changes the text, and 200 is
        // returned either way.
        progressBar.visibility = GONE
        if (!result) {
            textView.text = context?.getString(R.string.refresh_footer_failed)
        }
        return 200
    }

    @SuppressLint("RestrictedApi")
    override fun setPrimaryColors(vararg colors: Int) {

    }

    /**
     * 隐藏文字
     */
    fun hideText() {
        // Affects only the text; the progress bar's visibility is left as it is.
        textView.visibility = GONE
    }

    /**
     * 显示文字
     */
    fun showText() {
        textView.visibility = VISIBLE
    }
}
