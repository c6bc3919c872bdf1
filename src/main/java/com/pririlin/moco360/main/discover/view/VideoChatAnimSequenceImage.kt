/*
 * Plays a list of image files as a frame animation, sending each decoded frame to a callback at a
 * fixed delay. Only the top-left width × height region of each file is decoded. start decodes up
 * to mCacheSize frames right away on the calling thread and then starts a Handler loop. Each tick
 * takes the current frame out of a cache keyed by frame index and schedules one more decode in the
 * background. When the last index has passed, reset clears all state and onEnd runs. mGeneration
 * increases on every reset, so a background decode that finishes after a reset recycles its bitmap
 * instead of storing it.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapRegionDecoder
import android.graphics.Rect
import android.os.Handler
import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class VideoChatAnimSequenceImage(
    private val mCacheSize: Int,
    private val mContext: Context
) {

    companion object {
        private const val RESET_INDEX = 0
    }

    /**
     * Decoded frames that have not been shown yet, keyed by frame index; entries are removed when
     * they are displayed.
     */
    private val mBitmapList = HashMap<Int, Bitmap>()
    private val mImageList = ArrayList<String>()
    private var mImageWidth = 0
    private var mImageHeight = 0
    private var mIsRunning = false
    private var mFromAssets = false
    /**
     * Next frame to decode. It runs ahead of mNextDisplayBitmapIndex by up to mCacheSize frames.
     */
    private var mNextLoadBitmapIndex = 0
    private var mNextDisplayBitmapIndex = 0
    private var mDelayMillis: Long = 0
    private var mGeneration = 0

    private var mOnStart: (() -> Unit)? = null
    private var mOnEnd: (() -> Unit)? = null
    private var mOnBitmap: ((Bitmap) -> Unit)? = null

    /**
     * Bound to the looper of the thread that constructs this object, so the runnable, the
     * callbacks and background results all run on that thread.
     */
    private val mHandler = Handler()
    private val mRunnable = object : Runnable {
        override fun run() {
            // The end check comes before fetching, so onEnd runs one delay after the last frame is
            // shown.
            if (mNextDisplayBitmapIndex >= mImageList.size) {
                reset()
                mOnEnd?.invoke()
                return
            }
            val bitmap = getMNextBitmap()
            if (bitmap != null) {
                mOnBitmap?.invoke(bitmap)
            }
            // The index advances even when the frame was not decoded yet, so a late frame is
            // skipped instead of delaying the sequence.
            mNextDisplayBitmapIndex++
            showNextBitmap(mDelayMillis)

            Log.d("GlideAnimManager", "Show at index: $mNextDisplayBitmapIndex, BitmapList size: ${mBitmapList.size}")
        }
    }

    val isRunning get() = mIsRunning

    private fun reset() {
        mBitmapList.forEach {
            it?.value?.recycle()
        }
        mBitmapList.clear()
        // Invalidates background decodes that are still running; their posted results compare
        // against this value and recycle themselves.
        mGeneration++
        mImageList.clear()
        mImageWidth = 0
        mImageHeight = 0
        mFromAssets = false
        mIsRunning = false
        mNextLoadBitmapIndex = RESET_INDEX
        mNextDisplayBitmapIndex = RESET_INDEX
    }

    fun start(imageList: ArrayList<String>,
              imageWidth: Int,
              imageHeight: Int,
              delayMillis: Long,
              fromAssets: Boolean,
              onStart: () -> Unit,
              onEnd: () -> Unit,
              onBitmap: (bitmap: Bitmap) -> Unit
    ) {
        // Calls made while a sequence is playing are ignored rather than restarting it.
        if (mIsRunning) {
            return
        }
        reset()
        mIsRunning = true
        mImageList.addAll(imageList)
        mImageWidth = imageWidth
        mImageHeight = imageHeight
        mDelayMillis = delayMillis
        mFromAssets = fromAssets
        mOnStart = onStart
        mOnEnd = onEnd
        mOnBitmap = onBitmap
        preload()
    }

    private fun preload() {
        // Decodes synchronously on the calling thread; with fewer images than mCacheSize,
        // loadNextBitmap stops at the end of the list.
        for (i in 0 until mCacheSize) {
            loadNextBitmap(false)
        }
        startAnim()
    }

    private fun loadNextBitmap(useThread: Boolean) {
        if (mNextLoadBitmapIndex >= mImageList.size) {
            return
        }

        Log.d("GlideAnimManager", "load at index: $mNextLoadBitmapIndex")
        loadBitmap(
                mContext,
                mNextLoadBitmapIndex,
                mImageList[mNextLoadBitmapIndex],
                mImageWidth,
                mImageHeight,
                mFromAssets,
                useThread
        )
        // Advances even if decoding failed, so that index never gets a bitmap and the runnable
        // passes over it.
        mNextLoadBitmapIndex++
    }

    private fun loadBitmap(context: Context,
                           index: Int,
                           file: String,
                           width: Int,
                           height: Int,
                           fromAssets: Boolean,
                           useThread: Boolean) {
        if (useThread) {
            // The generation is captured before launching so the posted result can tell whether
            // reset ran in the meantime.
            val generation = mGeneration
            GlobalScope.launch {
                val bitmap = loadBitmap(
                        context,
                        file,
                        width,
                        height,
                        fromAssets
                )
                if (bitmap != null) {
                    // The map is written only on the handler's thread, never from the coroutine.
                    mHandler.post {
                        if (generation == mGeneration) mBitmapList[index] = bitmap else bitmap.recycle()
                    }
                }
            }
        } else {
            val bitmap = loadBitmap(
                    context,
                    file,
                    width,
                    height,
                    fromAssets
            )
            if (bitmap != null) {
                mBitmapList[index] = bitmap
            }
        }
    }

    private fun loadBitmap(
            context: Context,
            path: String,
            width: Int,
            height: Int,
            fromAssets: Boolean
    ): Bitmap? {
        try {
            val start = System.currentTimeMillis()
            val options = BitmapFactory.Options()
            val decoder = if (fromAssets) {
                context.assets.open(path).use { BitmapRegionDecoder.newInstance(it, false) }
            } else {
                BitmapRegionDecoder.newInstance(path, false)
            }
            val bitmap = try {
                // The region is clipped from the top-left corner at full resolution rather than
                // scaled down. Any failure, such as a missing file, is caught below and returns
                // null.
                decoder.decodeRegion(Rect(0, 0, width, height), options)
            } finally {
                decoder.recycle()
            }
            val cost = System.currentTimeMillis() - start
            Log.d("GlideAnimManager", "load bitmap cost: $cost, width: ${bitmap.width}, height: ${bitmap.height}, path: $path")
            return bitmap
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun getMNextBitmap(): Bitmap? {
        // This is null only when the cache is empty; in that case no further load is requested.
        // Otherwise one background decode is started and the current index is taken out, which may
        // still be null if its decode has not finished.
        val bitmap = if (mBitmapList.isEmpty() && !mBitmapList.containsKey(mNextDisplayBitmapIndex)) {
            null
        } else {
            loadNextBitmap(true) // load next bitmap
            mBitmapList.remove(mNextDisplayBitmapIndex)
        }
        return bitmap
    }

    private fun startAnim() {
        // onStart runs synchronously inside start, before the first frame is posted with no delay.
        mOnStart?.invoke()
        mNextDisplayBitmapIndex = RESET_INDEX
        showNextBitmap(0)
    }

    private fun showNextBitmap(delayMillis: Long) {
        mHandler.postDelayed(mRunnable, delayMillis)
    }
}
