/*
 * Decodes an image from raw bytes off the main thread and saves it as a full-quality JPEG in a
 * temp file. That file then goes to the shared Compressor, which writes a JPEG at mQuality,
 * bounded by mSize in width and height, into a "compressed" subfolder. The result, or null on any
 * failure, reaches the optional listener in onPostExecute.
 */
package com.pririlin.moco360.base.model

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

@Suppress("DEPRECATION")
class ByteArrayCompressAsyncTask(
    private val mContext: Application,
    private val mBytes: ByteArray,
    private val mQuality: Int,
    private val mSize: Float,
    private val mListener: OnByteArrayCompressListener? = null
) : AsyncTask<Void, Void, File>() {

    override fun doInBackground(vararg params: Void?): File? {
        var fos: FileOutputStream? = null
        try {
            val rootFolder = File(
                String.format("%s/compressed/", FileUtils.getTempFolder(mContext))
            )

            // The intermediate file is named after the current millisecond count and sits in the
            // temp folder root, not in the compressed subfolder.
            val tempFile = File(
                String.format(
                    "%s/%d.jpg",
                    FileUtils.getTempFolder(mContext), System.currentTimeMillis()
                )
            )

            fos = FileOutputStream(tempFile)

            // If the bytes can't be decoded, bitmap is null, nothing is written, and the empty
            // temp file is still passed on.
            val bitmap = BitmapFactory.decodeByteArray(mBytes, 0, mBytes.size)
            // Quality 100 here leaves the later Compressor pass as the only lossy step.
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)

            return compressToFile(
                mContext, rootFolder.path, Uri.fromFile(tempFile)
            )
        } catch (e: Exception) {
            // Any decode, file or compression error ends here, and the task then returns null.
            e.printStackTrace()
        } finally {
            try {
                fos?.close()
            } catch (e: IOException) {
                // Do nothing
            }
        }
        return null
    }

    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        // This runs on the main thread, so the listener can update UI with the file or handle
        // null.
        mListener?.onByteArrayCompressFinished(result)
    }

    private fun compressToFile(context: Application, destinationPath: String, source: Uri): File? {
        val sourceFile: File?
        if (source.path != null) {
            sourceFile = File(source.path!!)
            // A null Uri path or a missing file gives null without calling the compressor, and
            // mSize bounds both width and height.
            return if (sourceFile.exists()) {
                compressToFile(context, destinationPath, source, mSize, mSize)
            } else null
        }
        return null
    }

    private fun compressToFile(
        context: Application,
        destinationPath: String,
        source: Uri,
        maxWidth: Float,
        maxHeight: Float
    ): File? {
        // Builder changes the shared Compressor singleton, so these settings stay in place for any
        // later user of it until overwritten.
        return Compressor.Builder(context).setMaxWidth(maxWidth).setMaxHeight(maxHeight)
            .setQuality(mQuality).setCompressFormat(Bitmap.CompressFormat.JPEG)
            .setDestinationDirectoryPath(destinationPath).build().compressToFile(source)
    }

    interface OnByteArrayCompressListener {
        fun onByteArrayCompressFinished(compressedFile: File?)
    }
}
