/*
 * Converts one video frame into an in-memory Bitmap on a background thread and delivers it to the
 * optional listener on the main thread, or delivers null if any exception occurs. NV21 frames are
 * encoded to a quality-100 JPEG in memory and decoded back, while other frames are copied directly
 * as ARGB_8888 pixels.
 */
package com.pririlin.moco360.base.model

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.AsyncTask

import com.twilio.video.VideoFrame

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

class VideoFrameToBitmapAsyncTask(private val mIsNV21: Boolean,
                                  private val mFrame: VideoFrame,
                                  private val mListener: OnVideoFrameToBitmapListener? = null
): AsyncTask<Void, Void, Bitmap?>() {
    override fun doInBackground(vararg p0: Void?): Bitmap? {
        return try {
            if (mIsNV21) {
                val out = ByteArrayOutputStream()
                val yuvImage = YuvImage(mFrame.imageBuffer, ImageFormat.NV21, mFrame.dimensions.width, mFrame.dimensions.height, null)
                yuvImage.compressToJpeg(Rect(0, 0, mFrame.dimensions.width, mFrame.dimensions.height), 100, out)
                val byteArray = out.toByteArray()
                // decodeByteArray returns null instead of throwing when the bytes cannot be
                // decoded, so a null result does not always mean an exception was logged.
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
            } else {
                val bitmap = Bitmap.createBitmap(mFrame.dimensions.width, mFrame.dimensions.height, Bitmap.Config.ARGB_8888)
                bitmap?.copyPixelsFromBuffer(ByteBuffer.wrap(mFrame.imageBuffer))
                bitmap
            }

        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun onPostExecute(result: Bitmap?) {
        super.onPostExecute(result)
        mListener?.onFinished(result)
    }


    interface OnVideoFrameToBitmapListener {
        fun onFinished(bitmap: Bitmap?)
    }

}
