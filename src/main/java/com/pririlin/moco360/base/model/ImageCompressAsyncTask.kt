/*
 * Background task that turns an image URI string into a compressed JPEG file and hands the result
 * to an optional listener on the main thread. doInBackground compresses the file the URI path
 * names when that file exists. Otherwise it first copies the content stream into a temp file and
 * compresses that copy. Both routes go through the two compressToFile overloads, and any failure
 * yields null instead of a file.
 */
package com.pririlin.moco360.base.model

import android.app.Application
import android.graphics.Bitmap
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ImageCompressAsyncTask : AsyncTask<Void, Void, File?> {

    private val context: Application
    private val mUriPath: String?
    private val mListener: OnImageCompressListener?

    constructor(context: Application, uriPathString: String?, listener: OnImageCompressListener? = null) {
        this.context = context
        mUriPath = uriPathString
        mListener = listener
    }

    override fun doInBackground(vararg params: Void?): File? {
        // Null or empty input skips all work and reports null to the listener.
        if (TextUtils.isEmpty(mUriPath)) return null

        var fileOutputStream: FileOutputStream? = null
        var inputStream: InputStream? = null
        var compressedImageFile: File? = null
        try {
            val uri = Uri.parse(mUriPath)

            // Output goes to a compressed subfolder of the app temp folder, created on first use.
            val compressedImageFolder = File(String.format("%s/compressed/", FileUtils.getTempFolder(context)))
            if (!compressedImageFolder.exists()) {
                compressedImageFolder.mkdirs()
            }

            val nameFile = uri.path ?: return null
            if (File(nameFile).exists()) {
                return compressToFile(context, compressedImageFolder.path, uri)
            } else {
                // Not a readable file path: copy the content stream to a temp file first
                val imageFile = File(String.format("%s/%d.jpg", FileUtils.getTempFolder(context), System.currentTimeMillis()))
                imageFile.createNewFile()

                inputStream = context.contentResolver.openInputStream(uri)
                fileOutputStream = FileOutputStream(imageFile)
                val buffer = ByteArray(1024)

                var size = inputStream?.read(buffer, 0, buffer.size)

                // read returns -1 at the end of the stream, and null when no stream could be
                // opened; either one ends the copy.
                while (size != null && size >= 0) {
                    fileOutputStream.write(buffer, 0, size)
                    size = inputStream?.read(buffer, 0, buffer.size)
                }
                // The temp copy is passed on as a plain path URI, so uri.path is the file path and
                // the exists check in compressToFile finds it.
                val uriSource = Uri.parse(imageFile.path)

                compressedImageFile = compressToFile(context, compressedImageFolder.path, uriSource)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            try {
                fileOutputStream?.close()
                inputStream?.close()
            } catch (ignore: IOException) {
            }
        }
        return compressedImageFile
    }

    override fun onPostExecute(file: File?) {
        super.onPostExecute(file)
        // This runs on the main thread, and the listener also receives null when the input was
        // empty or compression failed.
        mListener?.onImageCompressFinished(file)
    }

    /**
     * Returns null when the URI has no path or the path names no existing file; otherwise it
     * compresses with both bounds set to MAX_SIZE.
     */
    private fun compressToFile(context: Application, destinationPath: String, uri: Uri): File? {
        val nameFile = uri.path ?: return null
        return if (File(nameFile).exists()) {
            compressToFile(context, destinationPath, uri, MAX_SIZE, MAX_SIZE)
        } else {
            null
        }
    }

    /**
     * Builds a Compressor that scales the image within maxWidth by maxHeight and writes a JPEG at
     * quality 90 into destinationPath.
     */
    private fun compressToFile(context: Application, destinationPath: String, uriSource: Uri, maxWidth: Float, maxHeight: Float): File {
        return Compressor.Builder(context)
                .setMaxWidth(maxWidth)
                .setMaxHeight(maxHeight)
                .setQuality(90)
                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setDestinationDirectoryPath(destinationPath)
                .build()
                .compressToFile(uriSource)

    }

    interface OnImageCompressListener {
        fun onImageCompressFinished(destinationFile: File?)
    }

    companion object {

        private const val MAX_SIZE = 1280f
    }
}
