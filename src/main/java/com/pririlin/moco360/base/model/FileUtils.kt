package com.pririlin.moco360.base.model

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream
import okhttp3.ResponseBody

/**
 * File helpers: the temp folder (camera shots and compressed images, shared through the
 * FileProvider as cache-path "temp/"), image scaling and compression, downloads, unzip and the
 * folder of downloaded app resources.
 */
object FileUtils {
    private const val TEMP_FOLDER = "temp"
    private const val PULSE_RESOURCE_FOLDER = "pulse_resource"

    /**
     * The folder is created when missing, so callers may create files in it directly.
     */
    fun getTempFolder(context: Context): String {
        return File(context.cacheDir, TEMP_FOLDER).also { it.mkdirs() }.path
    }

    fun deleteTempFolder(context: Context) {
        File(context.cacheDir, TEMP_FOLDER).deleteRecursively()
    }

    /**
     * Creates the resource folder when missing and returns its path, or null when it cannot be
     * created.
     */
    fun createPulseResource(context: Context): String? {
        val folder = File(context.filesDir, PULSE_RESOURCE_FOLDER)
        return if (folder.isDirectory || folder.mkdirs()) folder.path else null
    }

    fun getPulseResourcePath(context: Context): String? {
        return File(context.filesDir, PULSE_RESOURCE_FOLDER).path
    }

    /**
     * The last path segment of the url, without its query, or null when there is none.
     */
    fun parseFileName(url: String?): String? {
        if (url.isNullOrBlank()) return null
        return Uri.parse(url).lastPathSegment?.takeIf { it.isNotBlank() }
    }

    fun isExist(path: String): Boolean = File(path).exists()

    fun deleteFile(path: String) {
        File(path).deleteRecursively()
    }

    fun deleteFiles(files: List<File>) {
        files.forEach { it.deleteRecursively() }
    }

    /**
     * Writes the body to path, creating its folder. Returns the file, or null when writing failed
     * (a partly written file is removed).
     */
    fun writeResponseBody(body: ResponseBody, path: String): File? {
        val file = File(path)
        return try {
            file.parentFile?.mkdirs()
            body.byteStream().use { input -> FileOutputStream(file).use { input.copyTo(it) } }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
            null
        }
    }

    /**
     * Extracts every entry of zipFile into targetFolder, keeping the entry paths, and returns
     * targetFolder.
     */
    fun unzip(zipFile: File, targetFolder: File): File {
        targetFolder.mkdirs()
        ZipInputStream(zipFile.inputStream().buffered()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val out = File(targetFolder, entry.name)
                if (!out.canonicalPath.startsWith(targetFolder.canonicalPath + File.separator)) {
                    // Entries that resolve outside targetFolder are skipped.
                } else if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    FileOutputStream(out).use { zip.copyTo(it) }
                }
                zip.closeEntry()
                entry = zip.nextEntry
            }
        }
        return targetFolder
    }

    /**
     * Scales the image down to fit maxWidth x maxHeight, keeping its aspect ratio, and writes it
     * in format and quality into destinationDirectoryPath under the source file's name with the
     * format's extension.
     */
    fun compressImage(
        context: Context,
        uri: Uri,
        maxWidth: Float,
        maxHeight: Float,
        format: Bitmap.CompressFormat,
        quality: Int,
        destinationDirectoryPath: String
    ): File {
        val folder = File(destinationDirectoryPath).also { it.mkdirs() }
        val name = (uri.lastPathSegment ?: System.currentTimeMillis().toString()).substringAfterLast('/')
        val extension = when (format) {
            Bitmap.CompressFormat.PNG -> "png"
            Bitmap.CompressFormat.JPEG -> "jpg"
            else -> "webp"
        }
        val file = File(folder, "${name.substringBeforeLast('.')}.$extension")
        // A bare path (ImageCompressAsyncTask's) is read as a file.
        val bitmap = getScaledBitmap(context, if (uri.scheme == null) Uri.fromFile(File(uri.path!!)) else uri, maxWidth, maxHeight)
        FileOutputStream(file).use { bitmap.compress(format, quality, it) }
        bitmap.recycle()
        return file
    }

    /**
     * Decodes the image at uri, scaled down to fit maxWidth x maxHeight and turned upright by its
     * EXIF orientation. Throws IOException when the image cannot be read.
     */
    fun getScaledBitmap(context: Context, uri: Uri, maxWidth: Float, maxHeight: Float): Bitmap {
        val resolver = context.contentResolver
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Cannot decode $uri")

        val ratio = minOf(1f, maxWidth / bounds.outWidth, maxHeight / bounds.outHeight)
        var sampleSize = 1
        while (bounds.outWidth / (sampleSize * 2) >= bounds.outWidth * ratio &&
            bounds.outHeight / (sampleSize * 2) >= bounds.outHeight * ratio
        ) {
            sampleSize *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
            ?: throw IOException("Cannot decode $uri")

        val orientation = try {
            resolver.openInputStream(uri)?.use {
                ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } ?: ExifInterface.ORIENTATION_NORMAL
        } catch (e: IOException) {
            ExifInterface.ORIENTATION_NORMAL
        }
        val matrix = Matrix()
        val scale = minOf(1f, bounds.outWidth * ratio / decoded.width, bounds.outHeight * ratio / decoded.height)
        matrix.postScale(scale, scale)
        when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
            ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
            ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
        }
        if (matrix.isIdentity) return decoded
        return Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true).also {
            if (it != decoded) decoded.recycle()
        }
    }
}
