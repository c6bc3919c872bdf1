/*
 * Turns one video frame into a JPEG file on a background thread and passes the result to an
 * optional listener on the main thread. doInBackground first writes a full-quality JPEG of the
 * frame to a timestamp-named file in the temp folder. It then hands that file to Compressor, with
 * the compressed subfolder as destination, the requested quality and mSize as the size bound. The
 * intermediate file is deleted afterwards, and any failure along the way yields null, which
 * onPostExecute forwards unchanged.
 */
package com.pririlin.moco360.base.model

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import android.net.Uri
import android.os.AsyncTask

import com.twilio.video.VideoFrame

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer

class VideoFrameCompressAsyncTask(private val mContext: Application,
                                  private val mIsNV21: Boolean,
                                  private val mFrame: VideoFrame,
                                  private val mQuality: Int,
                                  private val mSize: Float,
                                  private val mListener: OnByteArrayCompressListener? = null
): AsyncTask<Void, Void, File?>() {
    override fun doInBackground(vararg p0: Void?): File? {
        var out: FileOutputStream? = null
        val file: File
        val folder: File
        try {
            // Building the paths calls FileUtils, and if that throws, the task gives up with null
            // before any file is opened.
            folder = File(String.format("%s/compressed/", FileUtils.getTempFolder(mContext)))
            file = File(String.format("%s/%d.jpg", FileUtils.getTempFolder(mContext), System.currentTimeMillis()))
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
        try {
            out = FileOutputStream(file)
            if (mIsNV21) {
                val byteArrayOutputStream = ByteArrayOutputStream()
                // NV21 frames take a double round trip: encode to an in-memory JPEG, decode that
                // to a Bitmap, then encode the Bitmap again into the intermediate file, all at
                // quality 100, so only the later Compressor pass lowers quality.
                val yuvImage = YuvImage(mFrame.imageBuffer, ImageFormat.NV21, mFrame.dimensions.width, mFrame.dimensions.height, null)
                yuvImage.compressToJpeg(Rect(0, 0, mFrame.dimensions.width, mFrame.dimensions.height), 100, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                val bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size)
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)

            } else {
                // Otherwise the buffer is read as raw ARGB_8888 pixels, so it must hold at least
                // width × height × 4 bytes; a 640×480 frame needs 1,228,800, and a shorter buffer
                // throws, which the catch below turns into null.
                val bitmap = Bitmap.createBitmap(mFrame.dimensions.width, mFrame.dimensions.height, Bitmap.Config.ARGB_8888)
                bitmap?.copyPixelsFromBuffer(ByteBuffer.wrap(mFrame.imageBuffer))
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, out)
            }
            // The return value is computed before the finally block runs, so the intermediate file
            // still exists while it is compressed and is deleted only afterwards.
            return compressToFile(mContext, folder.path, Uri.fromFile(file))
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // The uncompressed temporary JPEG is only an intermediate step
            file.delete()
            try {
                out?.close()
            } catch (_: IOException) {
            }
        }
        return null
    }

    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        // AsyncTask calls this on the main thread, so the listener may touch views; without a
        // listener the result is simply dropped.
        mListener?.onByteArrayCompressFinished(result)
    }


    private fun compressToFile(context: Application, destinationPath: String, uri: Uri?): File? {
        try {
            // A null Uri or path becomes an empty path, which fails the exists check and returns
            // null before the non-null assertion in the overload is reached.
            val file = File(uri?.path?: "")
            if (file.exists()) {
                // The single mSize value bounds both width and height.
                return compressToFile(context, destinationPath, uri, mSize, mSize)
            }
        } catch (_: Exception) {
        }
        return null
    }

    private fun compressToFile(context: Application, destinationPath: String, uriSource: Uri?, maxWidth: Float, maxHeight: Float): File {
        return Compressor.Builder(context)
            .setMaxWidth(maxWidth)
            .setMaxHeight(maxHeight)
            .setQuality(mQuality)
            .setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setDestinationDirectoryPath(destinationPath)
            .build()
            .compressToFile(uriSource!!)
    }


    interface OnByteArrayCompressListener {
        fun onByteArrayCompressFinished(result: File?)
    }
}
