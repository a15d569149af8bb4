/*
 * Serves PictureSelector through one shared instance returned by createGlideEngine. Each load
 * method starts a Glide request bound to the given context and ImageView, with no placeholder or
 * error image set.
 */
package com.evledor.trip.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * PictureSelector's image loader: every picture is loaded with Glide into its ImageView. Grid
 * thumbnails are decoded at 160x160.
 */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, url: String, imageView: ImageView,
                           longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        // Capping the decode at 160x160 pixels keeps grid memory small, however large the source
        // picture is.
        Glide.with(context).load(url).override(160, 160).into(imageView)
    }

    companion object {
        /**
         * With the constructor private, this is the only instance.
         */
        private val instance = GlideEngine()

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
