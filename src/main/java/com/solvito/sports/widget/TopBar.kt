/*
 * Builds a title bar in code as a FrameLayout holding five children: the title text and center
 * image share the center, and the right image and right text share the end. title and centerImage
 * toggle the central pair, rightImage and rightText toggle the end pair, so only one of each pair
 * shows after a call. The left image starts as a white back arrow that finishes the hosting
 * activity; leftImage replaces both picture and click.
 */
package com.solvito.sports.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.solvito.sports.R

/**
 * Title bar: left image (back by default), title or center image, right image or right text.
 */
class TopBar(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val ivLeft = ImageView(context)
    private val tvTitle = TextView(context)
    private val ivCenter = ImageView(context)
    private val ivRight = ImageView(context)
    private val tvRight = TextView(context)

    init {
        // A background set in the layout XML is kept; only a bar without one gets the status
        // colour.
        if (background == null) setBackgroundResource(R.color.statusBg)
        val size = dp2px(48).toInt()
        val padding = dp2px(12).toInt()
        val wrap = LayoutParams.WRAP_CONTENT
        minimumHeight = size
        // The right image gets a fixed id so code outside the bar can find it with findViewById.
        ivRight.id = R.id.iv_right
        // The 12 dp padding inside a 48 dp square leaves a 24 dp icon.
        ivLeft.setPadding(padding, padding, padding, padding)
        ivRight.setPadding(padding, padding, padding, padding)
        tvRight.setPadding(padding, 0, padding, 0)
        tvTitle.setTextColor(Color.WHITE)
        tvTitle.textSize = 18f
        tvRight.setTextColor(Color.WHITE)
        tvRight.textSize = 14f
        addView(ivLeft, LayoutParams(size, size, Gravity.START or Gravity.CENTER_VERTICAL))
        addView(tvTitle, LayoutParams(wrap, wrap, Gravity.CENTER))
        addView(ivCenter, LayoutParams(wrap, wrap, Gravity.CENTER))
        addView(ivRight, LayoutParams(size, size, Gravity.END or Gravity.CENTER_VERTICAL))
        addView(tvRight, LayoutParams(wrap, wrap, Gravity.END or Gravity.CENTER_VERTICAL))
        ivLeft.setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        ivLeft.setColorFilter(Color.WHITE)
        // When the context is not an Activity the click does nothing.
        ivLeft.setOnClickListener { (context as? Activity)?.finish() }
    }

    fun title(text: CharSequence?) {
        tvTitle.text = text
        tvTitle.visibility = View.VISIBLE
        ivCenter.visibility = View.GONE
    }

    /**
     * Resolves the string through the view's context, so it follows that context's locale.
     */
    fun title(resId: Int) = title(context.getString(resId))

    /**
     * Replaces the back image and its click; without [action] a click does nothing.
     */
    fun leftImage(resId: Int, action: () -> Unit = {}) {
        // The white tint is removed so the new image keeps its own colours.
        ivLeft.clearColorFilter()
        ivLeft.setImageResource(resId)
        ivLeft.setOnClickListener { action() }
    }

    /**
     * Shows an image in place of the title.
     */
    fun centerImage(resId: Int) {
        ivCenter.setImageResource(resId)
        ivCenter.visibility = View.VISIBLE
        tvTitle.visibility = View.GONE
    }

    fun rightImage(resId: Int, action: () -> Unit = {}) {
        ivRight.setImageResource(resId)
        ivRight.setOnClickListener { action() }
        ivRight.visibility = View.VISIBLE
        tvRight.visibility = View.GONE
    }

    fun rightText(text: String, action: () -> Unit = {}) {
        tvRight.text = text
        tvRight.setOnClickListener { action() }
        tvRight.visibility = View.VISIBLE
        ivRight.visibility = View.GONE
    }

    fun containerBackground(color: Int) = setBackgroundColor(color)
}
