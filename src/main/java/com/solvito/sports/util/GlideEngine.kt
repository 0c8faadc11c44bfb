/*
 * Lets the picture picker library load its images with Glide. createGlideEngine returns the object
 * itself, so every caller shares one engine. Plain loads go straight into the view, folder and
 * grid thumbnails are center-cropped, and the preview load decodes a bitmap first so it can pick
 * between a normal and a subsampling view by the image's shape.
 */
package com.solvito.sports.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.tools.MediaUtils
import com.luck.picture.lib.widget.longimage.ImageSource
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loading done by Glide.
 */
object GlideEngine : ImageEngine {

    fun createGlideEngine() = this

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * Preview: a long image goes to [longImageView], any other to [imageView].
     */
    override fun loadImage(
        context: Context,
        url: String,
        imageView: ImageView,
        longImageView: SubsamplingScaleImageView,
        callback: OnImageCompleteCallback?
    ) {
        // The loading indicator is hidden again on both paths, in setResource and in onLoadFailed.
        callback?.onShowLoading()
        Glide.with(context).asBitmap().load(url).into(object : ImageViewTarget<Bitmap>(imageView) {
            override fun setResource(resource: Bitmap?) {
                callback?.onHideLoading()
                // Hiding comes first, so a null bitmap still ends the loading state and leaves
                // both views as they were.
                resource ?: return
                // Exactly one of the two views is left visible: the subsampling view for an image
                // the library judges long, the plain view otherwise.
                val isLong = MediaUtils.isLongImg(resource.width, resource.height)
                longImageView.visibility = if (isLong) View.VISIBLE else View.GONE
                imageView.visibility = if (isLong) View.GONE else View.VISIBLE
                if (isLong) longImageView.setImage(ImageSource.bitmap(resource)) else imageView.setImageBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                // The super call lets ImageViewTarget show the error drawable in the plain view.
                super.onLoadFailed(errorDrawable)
                callback?.onHideLoading()
            }
        })
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).centerCrop().into(imageView)
    }
}
