/*
 * Glide image loading and visibility helpers for plain image views and adapter view holders; the
 * holder versions look the view up by id, delegate, and return the holder so calls can be chained.
 */
package com.wjp.justforfun.util

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.chad.library.adapter.base.BaseViewHolder
import com.solvito.sports.util.setVisibleOrGone
import com.solvito.sports.widget.dp2px

/**
 * Loads [url] with Glide; corners are rounded by [radius] dp when it is above zero.
 */
fun ImageView.setImageFromUrl(url: String?, radius: Int = 0) {
    // Glide.with(this) ties the request to the view's lifecycle; the radius is turned from dp into
    // whole pixels before rounding.
    val request = Glide.with(this).load(url)
    (if (radius > 0) request.transform(RoundedCorners(dp2px(radius).toInt())) else request).into(this)
}

fun BaseViewHolder.setImageFromUrl(viewId: Int, url: String?, radius: Int = 0): BaseViewHolder {
    getView<ImageView>(viewId).setImageFromUrl(url, radius)
    return this
}

/**
 * The visibility change itself is done by the View extension of the same name.
 */
fun BaseViewHolder.setVisibleOrGone(viewId: Int, visible: Boolean): BaseViewHolder {
    getView<View>(viewId).setVisibleOrGone(visible)
    return this
}
