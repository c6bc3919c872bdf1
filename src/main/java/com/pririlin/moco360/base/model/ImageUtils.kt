/*
 * Loads images into ImageViews through Glide with shared request options, builds width-capped
 * country flag drawables from assets, clears Glide's caches, and turns Twilio video frames that
 * lack an image buffer into upright NV21 frames. Most load methods first drop the call when
 * isValidContext rejects the view's or activity's context. They then build RequestOptions with
 * initRequestOptions and start a Glide request bound to the view's context. getVideoFrame reports
 * through its callback rather than a return value, calling convertI420toNV21 after rotating the
 * frame.
 */
package com.pririlin.moco360.base.model

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.CircularProgressDrawable
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.pririlin.moco360.R
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFrame
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.InputStream
import java.nio.ByteBuffer
import tvi.webrtc.YuvHelper

object ImageUtils {

    /**
     * Builds the request options: disk cache strategy, error holder, loading placeholder and circle crop.
     */
    private fun initRequestOptions(
        iv: ImageView,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_edit_photo_place_holder,
        isCircleCrop: Boolean = false,
        showLoading: Boolean = true
    ): RequestOptions {
        val requestOptions = RequestOptions()
        requestOptions.error(imageHolder)

        requestOptions.diskCacheStrategy(diskCacheStrategy)

        // CircleImageView targets and calls with showLoading false get no placeholder and no
        // transition; all other views get a freshly started progress spinner as their placeholder.
        if (iv is CircleImageView || !showLoading) {
            requestOptions.dontAnimate()
        } else {
            // Create a new instance of CircularProgressDrawable with the correct context to work with themes.
            // Do NOT reuse existing instances.
            val circularProgressDrawable = CircularProgressDrawable(iv.context)
            // Stroke width and radius are set in pixels, so the spinner's physical size varies
            // with screen density.
            circularProgressDrawable.strokeWidth = 5f
            circularProgressDrawable.centerRadius = 30f
            circularProgressDrawable.setColorSchemeColors(ContextCompat.getColor(iv.context, R.color.colorPrimary))
            // Without start() the placeholder would show a still arc instead of a spinning one.
            circularProgressDrawable.start()

            requestOptions.placeholder(circularProgressDrawable)
        }
        // The circle crop is applied as a Glide transformation on the loaded image, whatever the
        // view type is.
        if (isCircleCrop) {
            requestOptions.circleCrop() // 使用Glide内置的截取
        }
        return requestOptions
    }

    /**
     * Returns false for a null context or for an Activity that is finishing or destroyed; any
     * other context, such as an application context, passes. Callers use it to avoid starting
     * Glide requests for screens that are going away.
     */
    private fun isValidContext(context: Context?): Boolean {
        if (context == null) {
            return false
        }
        if (context is Activity) {
            if (context.isDestroyed || context.isFinishing) {
                return false
            }
        }
        return true
    }

    fun loadImage(
        iv: ImageView?,
        url: String,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_edit_photo_place_holder,
        showLoading: Boolean = true
    ) {
        if (!isValidContext(iv?.context)) {
            return
        }
        iv?.let {
            Glide.with(iv.context)
                .load(url)
                .apply(initRequestOptions(iv, diskCacheStrategy, imageHolder, showLoading = showLoading))
                .into(iv)
        }
    }

    /**
     * Gift images use DiskCacheStrategy.DATA, so only the source bytes are cached on disk. They
     * also pass 0 as the error resource instead of the default holder.
     */
    fun loadGiftImage(
        iv: ImageView?,
        url: String,
        showLoading: Boolean = true
    ) {
        loadImage(iv, url, DiskCacheStrategy.DATA, 0, showLoading)
    }

    /**
     * Wraps the path in a file Uri so Glide reads it from local storage rather than treating it as
     * a URL.
     */
    fun loadImageFromPath(
        iv: ImageView?,
        path: String,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_edit_photo_place_holder
    ) {
        iv?.let {
            Glide.with(iv.context)
                .load(Uri.fromFile(File(path)))
                .apply(initRequestOptions(iv, diskCacheStrategy, imageHolder))
                .into(iv)
        }
    }

    /**
     * Postpones the activity's enter transition and resumes it once Glide either delivers the
     * image or fails, so the transition does not run before the load settles. If the activity is
     * finishing or destroyed, neither the postponement nor the load happens.
     */
    fun loadImage(
        activity: FragmentActivity,
        iv: ImageView?,
        url: String,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_edit_photo_place_holder
    ) {
        if (!isValidContext(activity)) {
            return
        }
        iv?.let {
            try {
                // Exceptions from postponing are swallowed so the image still loads.
                activity.supportPostponeEnterTransition()
            } catch (ex: Exception) {
            }

            Glide.with(iv.context)
                .load(url)
                .apply(initRequestOptions(iv, diskCacheStrategy, imageHolder))
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        try {
                            activity.supportStartPostponedEnterTransition()
                        } catch (ex: Exception) {
                        }
                        // Returning false lets Glide go on to show the error drawable. The same
                        // false in onResourceReady lets it set the loaded image into iv.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        try {
                            activity.supportStartPostponedEnterTransition()
                        } catch (ex: Exception) {
                        }
                        return false
                    }
                })
                .into(iv)
        }
    }

    fun loadImage(
        iv: ImageView?,
        drawableId: Int,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_edit_photo_place_holder
    ) {
        if (!isValidContext(iv?.context)) {
            return
        }
        iv?.let {
            Glide.with(iv.context)
                .load(drawableId)
                .apply(initRequestOptions(iv, diskCacheStrategy, imageHolder))
                .into(iv)
        }
    }

    /**
     * Works like the URL loadImage, but with circle crop on and the circular placeholder as the
     * default error drawable.
     */
    fun loadCircleImage(
        iv: ImageView?,
        url: String,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_circler_image_place_holder,
        showLoading: Boolean = true
    ) {
        if (!isValidContext(iv?.context)) {
            return
        }
        iv?.let {
            Glide.with(iv.context)
                .load(url)
                .apply(
                    initRequestOptions(
                        iv,
                        diskCacheStrategy,
                        imageHolder,
                        true,
                        showLoading
                    )
                )
                .into(iv)
        }
    }

    fun loadCircleImage(
        iv: ImageView?,
        drawableId: Int,
        diskCacheStrategy: DiskCacheStrategy = DiskCacheStrategy.AUTOMATIC,
        imageHolder: Int = R.drawable.ic_circler_image_place_holder
    ) {
        iv?.let {
            Glide.with(iv.context)
                .load(drawableId)
                .apply(initRequestOptions(iv, diskCacheStrategy, imageHolder, true))
                .into(iv)
        }
    }

    /**
     * Returns a flag drawable no wider than R.dimen.flag_icon_width. It returns null when the
     * asset is missing or cannot be decoded, and any exception also yields null.
     */
    fun loadFlagFromAssets(context: Context, countryCode: String): Drawable? {
        var inputStream: InputStream? = null
        return try {
            val assetManager = context.assets
            // The code is inserted as given, e.g. "us" opens flags/flag-us-icon.png, so its case
            // must match the asset names.
            inputStream = assetManager.open(String.format("flags/flag-%s-icon.png", countryCode))
            var bitmap = BitmapFactory.decodeStream(inputStream) ?: return null
            // DENSITY_NONE keeps BitmapDrawable from rescaling by screen density, so the
            // drawable's size equals the pixel size chosen below.
            bitmap.density = Bitmap.DENSITY_NONE
            val size = context.resources.getDimensionPixelSize(R.dimen.flag_icon_width)
            val ratio = bitmap.width / size.toFloat()
            // Narrower bitmaps keep their size, while wider or equal ones are scaled to the target
            // width with the aspect ratio kept. For example, 128x96 with a 64 px target gives
            // ratio 2 and a 64x48 bitmap.
            val drawable = if (ratio < 1) {
                BitmapDrawable(context.resources, bitmap)
            } else {
                val height = bitmap.height / ratio
                bitmap = Bitmap.createScaledBitmap(bitmap, size, height.toInt(), true)
                BitmapDrawable(context.resources, bitmap)
            }
            drawable
        } catch (e: Exception) {
            null
        } finally {
            try {
                inputStream?.close()
            } catch (e: Exception) {
            }

        }
    }

    /**
     * Clears the memory cache on the calling thread and the disk cache on a new thread. The method
     * returns before the disk clear finishes, and failures in either step are only printed.
     */
    fun clearGlideCache(context: Context) {
        try {
            Glide.get(context.applicationContext).clearMemory() //可以在UI线程调用
            Logger.d("Clear Glide memory finished")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Thread {
            try {
                Glide.get(context.applicationContext).clearDiskCache() //只能在后台线程调用
                Logger.d("Clear Glide disk finished")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()
    }

    // Falls back to the underlying WebRTC frame when imageBuffer is null and applies its rotation
    fun getVideoFrame(videoFrame: VideoFrame, callbacks: (videoFrame: VideoFrame?, isSuccessful: Boolean) -> Unit) {
        // Only a frame with no imageBuffer is converted. The private webRtcVideoFrame field is
        // read by reflection, so any failure there ends in callbacks(null, false).
        if (videoFrame.imageBuffer == null) {
            try {
                val webrtcFrameField = videoFrame::class.java.getDeclaredField("webRtcVideoFrame")
                webrtcFrameField.isAccessible = true
                val webRtcVideoFrame = webrtcFrameField.get(videoFrame) as? tvi.webrtc.VideoFrame
                if (webRtcVideoFrame != null) {
                    // toI420 yields a buffer that has to be released once the rotation has copied
                    // its planes.
                    val i420Buffer = webRtcVideoFrame.buffer.toI420()
                    val rotation = webRtcVideoFrame.rotation
                    val width = webRtcVideoFrame.buffer.width
                    val height = webRtcVideoFrame.buffer.height
                    // For 90 or 270 degrees width and height swap, e.g. a 640x480 buffer rotated
                    // 90 comes out 480x640; 0 and 180 keep 640x480.
                    val outputWidth = if (rotation % 180 == 0) width else height
                    val outputHeight = if (rotation % 180 == 0) height else width
                    val flippedBytes = ByteBuffer.allocateDirect(outputWidth * 4 * outputHeight)
                    YuvHelper.I420Rotate(
                        i420Buffer.dataY, i420Buffer.strideY,
                        i420Buffer.dataU, i420Buffer.strideU,
                        i420Buffer.dataV, i420Buffer.strideV,
                        flippedBytes, width, height, rotation
                    )
                    i420Buffer.release()

                    val array = flippedBytes.array()
                    // After the rotation the frame is upright, so the new frame carries no
                    // rotation angle.
                    val byteArray = convertI420toNV21(array, outputWidth, outputHeight)

                    // Success is reported with an NV21 copy at the rotated size, zero rotation and
                    // the original timestamp.
                    callbacks.invoke(
                        VideoFrame(
                            byteArray,
                            VideoDimensions(outputWidth, outputHeight),
                            VideoFrame.RotationAngle.fromInt(0),
                            videoFrame.timestamp
                        ), true
                    )

                } else {
                    Logger.d("VideoFrame.imageBuffer is null")
                    callbacks.invoke(null, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                callbacks.invoke(null, false)
            }

        } else {
            // A frame that already has an imageBuffer is passed back unchanged with isSuccessful
            // false, so false alone does not mean the frame is null.
            callbacks.invoke(videoFrame, false)
        }
    }

    /**
     * Copies the Y plane, then interleaves the V and U planes byte by byte, V first, as NV21
     * expects. Example: width 4 and height 2 give sourceSize 8, with U at 8 and V at 10, so output
     * bytes 8..11 become V0, U0, V1, U1. The input must hold a full I420 frame of width*height*3/2
     * bytes.
     */
    fun convertI420toNV21(input: ByteArray, width: Int, height: Int): ByteArray {
        // The output has the input's length; bytes past the Y plane and the interleaved chroma
        // stay zero.
        val Y = ByteArray(input.size)
        val sourceSize = width * height
        System.arraycopy(input, 0, Y, 0, sourceSize) // Y

        var pos = sourceSize
        val u = sourceSize
        val v = sourceSize + sourceSize / 4
        for (i in 0 until sourceSize / 4) {
            Y[pos] = input[v + i] // For NV21, V first
            Y[pos + 1] = input[u + i]
            pos += 2
        }
        return Y
    }
}
