package com.pririlin.moco360.base.model

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import java.io.File

/**
 * Defaults are 1280x1280, JPEG, quality 90, and cacheDir/compressor. Builder changes the single
 * shared instance rather than a new one.
 */
@Suppress("unused")
class Compressor(val context: Context) {
    /**
     * Set the maximum width result
     */
    private var maxWidth = 1280.0f

    /**
     * Set the maximum height of compression result
     */
    private var maxHeight = 1280.0f

    /**
     * Set the compression format
     */
    private var compressFormat = Bitmap.CompressFormat.JPEG

    /**
     * Set the compression quality
     */
    private var quality = 90

    /**
     * Set the path
     */
    private var destinationDirectoryPath = context.cacheDir.path + File.separator + "compressor"

    /**
     * do the real compression
     *
     * @param file the original file for compression
     * @return the compressed image file
     */
    fun compressToFile(file: File): File {
        return FileUtils.compressImage(
            context,
            Uri.fromFile(file),
            maxWidth,
            maxHeight,
            compressFormat,
            quality,
            destinationDirectoryPath
        )
    }

    /**
     * do the real compression
     *
     * @param uri original file uri
     * @return the compressed image file
     */
    fun compressToFile(uri: Uri): File {
        return FileUtils.compressImage(
            context,
            uri,
            maxWidth,
            maxHeight,
            compressFormat,
            quality,
            destinationDirectoryPath
        )
    }

    /**
     * it is just similar to [Compressor.compressToFile],
     * but returning a Bitmap instead of a File
     *
     * @param file the original file for compression process.
     * @return bitmap of compressed file.
     */
    fun compressToBitmap(file: File): Bitmap {
        val uri: Uri = Uri.fromFile(file)
        // Only the max dimensions apply here; format, quality and destination are ignored.
        return FileUtils.getScaledBitmap(context, uri, maxWidth, maxHeight)
    }

    class Builder(context: Context) {
        /**
         * The Builder reuses the process-wide singleton. Each setter changes the settings for
         * everyone holding it, and a setting not given keeps whatever value was last set, not the
         * default.
         */
        private val compressor: Compressor = getInstance(context)

        /**
         * Set the maximum width result
         */
        fun setMaxWidth(maxWidth: Float): Builder {
            compressor.maxWidth = maxWidth
            return this
        }

        /**
         * Set the maximum height of compression result
         */
        fun setMaxHeight(maxHeight: Float): Builder {
            compressor.maxHeight = maxHeight
            return this
        }

        /**
         * Set the compression format
         */
        fun setCompressFormat(compressFormat: Bitmap.CompressFormat): Builder {
            compressor.compressFormat = compressFormat
            return this
        }

        /**
         * Set the compression quality
         */
        fun setQuality(quality: Int): Builder {
            compressor.quality = quality
            return this
        }

        /**
         * Set the path
         */
        fun setDestinationDirectoryPath(destinationDirectoryPath: String): Builder {
            compressor.destinationDirectoryPath = destinationDirectoryPath
            return this
        }

        /**
         * Create final result of Compressor
         */
        fun build(): Compressor {
            // Returns the same shared instance that every other Builder returns.
            return compressor
        }
    }

    companion object {
        /**
         * Static field to hold Compressor instance
         */
        @Volatile
        private var cachedInstance: Compressor? = null

        /**
         * Get only one instance of the Compressor
         */
        fun getInstance(context: Context): Compressor {
            // Double-checked locking. The first read skips the lock once an instance exists, and
            // @Volatile makes the stored instance visible to other threads.
            return cachedInstance ?: run {
                synchronized(this) {
                    cachedInstance ?: run {
                        // Holds the application context so the singleton keeps no Activity alive.
                        // Once the instance exists, later context arguments are ignored.
                        return Compressor(context.applicationContext).also {
                            cachedInstance = it
                        }
                    }
                }
            }
        }
    }
}
