/*
 * Downloads a queue of gift assets into app-private storage one at a time. Zip archives are
 * unpacked into an anim_ folder of frames, and other files are saved as an mp3 inside an audio_
 * folder. start fills the shared queue and calls startDownload, whose coroutine picks a model,
 * fetches it through SettingServices and calls startDownload again from the result callback, so
 * one chain runs while mIsRunning is true. Failed models return to the queue with a retry delay,
 * and successes are posted to downloadGiftSuccessObserver. The isAppInBackground flag stops the
 * chain at its next check and restarts it on return to foreground.
 */
package com.pririlin.moco360.base.model

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.pririlin.moco360.service.SettingServices
import java.io.File
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so instances come only from getInstance, which passes the
 * application context.
 */
class AnimDownloadManager private constructor(
    private val mContext: Context
) {
    /**
     * Guards mGiftList, mHighestPriorityList and the background checks, which are shared between
     * the caller's thread and the download coroutines.
     */
    private val mLock = Object()

    /**
     * True from start until a step finds the queue empty or the app in background; while it is
     * true, further start calls return at once.
     */
    private var mIsRunning: Boolean = false
    val isRunning: Boolean
        get() = mIsRunning

    /**
     * Set by start; the background setter checks isInitialized so that a restart can happen only
     * after start has supplied a service.
     */
    private lateinit var mServices: SettingServices

    /**
     * Pending models in download order; a model is removed when picked, and a failed one is
     * appended again.
     */
    private val mGiftList: ArrayList<Model> by lazy { ArrayList() }

    /**
     * Urls to fetch next, newest first; getHighestPriorityIndex consumes each entry once.
     */
    private val mHighestPriorityList: ArrayList<String> by lazy { ArrayList() }

    var isAppInBackground: Boolean = false
        set(value) {
            synchronized(mLock) {
                field = value
                val serviceInitialized = this::mServices.isInitialized
                Logger.d("$TAG -> isAppInBackground: $value, mIsRunning: $mIsRunning, mGiftList size: ${mGiftList.size}, isServiceInitialized: $serviceInitialized")
                // Resumes only when switching to foreground with no chain running and work left;
                // passing mGiftList itself makes start skip its copy, since the list equals
                // itself.
                if (!value && !mIsRunning && mGiftList.isNotEmpty() && serviceInitialized) {
                    start(mGiftList, mServices)
                }
            }
        }

    /**
     * An empty list does nothing, and so does a call while a chain is running, so a new list
     * handed in during downloads is not merged into the queue.
     */
    fun start(modelList: ArrayList<Model>, service: SettingServices) {
        if (modelList.isEmpty()) return

        if (mIsRunning) {
            Logger.d("$TAG -> start. isAppInBackground: $isAppInBackground, mIsRunning: $mIsRunning -> ignore")
            return
        }

        synchronized(mLock) {
            // Structural equality: a list holding the same models is kept, and any other list
            // replaces the queue, discarding pending items.
            if (modelList != mGiftList){
                mGiftList.clear()
                mGiftList.addAll(modelList)
            }
        }
        mServices = service

        val folder = createAnimFolder(mContext)

        // Set before the first step so that a second start returns early.
        mIsRunning = true
        startDownload(folder, service)
    }

    /**
     * Returns null for out-of-range indexes, including the -1 from getHighestPriorityIndex.
     */
    private fun getModelAt(index: Int): Model? {
        synchronized(mLock) {
            return if (index < 0 || index >= mGiftList.size)
                null
            else
                mGiftList[index]
        }
    }

    /**
     * Returns null when the index is past the end of the queue, for example when the list shrank
     * during a delay.
     */
    private fun removeModelAt(index: Int): Model? {
        synchronized(mLock) {
            return if (index >= mGiftList.size)
                null
            else
                mGiftList.removeAt(index)
        }
    }

    private fun addModel(model: Model) {
        synchronized(mLock) {
            mGiftList.add(model)
        }
    }

    /**
     * Runs one step of the chain: it checks the background flag, then handles a single model and
     * calls itself again once that model is skipped, stored or failed.
     */
    private fun startDownload(parentFolder: File, services: SettingServices) {
        synchronized(mLock) {
            if (isAppInBackground) {
                mIsRunning = false
                Logger.d("$TAG -> isAppInBackground: $isAppInBackground, mIsRunning: $mIsRunning -> stop")
                return
            }
        }

        if (mGiftList.isNotEmpty()) {
            GlobalScope.launch {
                val index = getHighestPriorityIndex()
                // An unmatched priority url gives -1 and so null here; the step restarts and tries
                // the next priority entry or index 0.
                val model = getModelAt(index) ?: run {
                    startDownload(parentFolder, services)
                    return@launch
                }

                // Wait for the model's download delay, if any (set after a failed download).
                if (model.delayDownloadMillis > 0) {
                    delay(model.delayDownloadMillis)
                }
                // Checked again because the app may have gone to background during the delay.
                synchronized(mLock) {
                    if (isAppInBackground) {
                        mIsRunning = false
                        Logger.d("$TAG -> After delay isAppInBackground: $isAppInBackground, mIsRunning: $mIsRunning -> stop")
                        return@launch
                    }
                }

                if (mGiftList.isEmpty()) {
                    mIsRunning = false
                    Logger.d("$TAG -> After delay: DONE isAppInBackground: $isAppInBackground, mIsRunning: $mIsRunning, mGiftList size: ${mGiftList.size}")
                    return@launch
                }

                // The model stays queued during its delay and is taken out only now; if removal
                // yields null, the step restarts.
                val giftModel =
                    removeModelAt(index) ?: run {
                        startDownload(parentFolder, services)
                        return@launch
                    }

                // Start download
                val parentPath = parentFolder.absolutePath
                Logger.d("$TAG -> start download: ${giftModel.id}, parent: $parentPath, url: ${giftModel.url}")
                // Zip urls go to anim_<id> and other urls to audio_<id>, which are the paths that
                // getAnimPathsById and getAnimAudioById read.
                val animFolder =
                        if (giftModel.isZipFile())
                            File("$parentPath/$ANIM_NAME_PREFIX${giftModel.id}")
                        else
                            File("$parentPath/$ANIM_AUDIO_PREFIX${giftModel.id}")
                // A folder holding exactly count entries counts as already stored: with count 24,
                // 24 files skip the download, while 23 files mean the folder is wiped and fetched
                // again.
                if (animFolder.run { exists() && isDirectory }
                    && animFolder.list()
                        ?.size == giftModel.count
                ) {
                    Logger.d("$TAG -> Gift: ${giftModel.id}, isZipFile: ${giftModel.isZipFile()}, path: $parentPath is existing")
                    startDownload(parentFolder, services)
                    return@launch
                }

                if (animFolder.exists()) {
                    animFolder.deleteRecursively()
                }

                animFolder.mkdirs()
                // A zip is written to a temporary file beside the folders and deleted after
                // unzipping; an mp3 is written straight to its final place.
                val tempFilePath =
                    if (giftModel.isZipFile())
                        "$parentPath/temp_${giftModel.id}.zip"
                    else
                        "${animFolder.absolutePath}/${giftModel.id}.mp3"

                downloadFile(giftModel, tempFilePath, animFolder, services) { isSuccess ->
                    Logger.d("$TAG -> start download: ${giftModel.id}, parent: $parentPath, target: ${animFolder.path} -> isSuccess: $isSuccess")
                    // The failed model goes to the end of the queue with DOWNLOAD_ERROR_DELAY, so
                    // other queued models are tried before its retry.
                    if (!isSuccess) {
                        Logger.d("$TAG -> start download: ${giftModel.id}, parent: $parentPath, target: ${animFolder.path} -> isSuccess: $isSuccess, next delay: $DOWNLOAD_ERROR_DELAY" + "s")

                        // Set next download retry after fails
                        giftModel.delayDownloadMillis = DOWNLOAD_ERROR_DELAY
                        addModel(giftModel)
                    }
                    else {
                        downloadGiftSuccessObserver.postValue(giftModel)
                    }

                    startDownload(parentFolder, services)
                }
            }
        } else {
            mIsRunning = false
            Logger.d("$TAG -> DONE isAppInBackground: $isAppInBackground, mIsRunning: $mIsRunning, mGiftList size: ${mGiftList.size}")
        }
    }

    /**
     * Reports exactly one Boolean through onSuccess: false on network failure, a missing body, a
     * failed write, or an unzip that does not yield count entries.
     */
    private fun downloadFile(
        model: Model,
        saveTo: String,
        modelFolder: File,
        services: SettingServices,
        onSuccess: (Boolean) -> Unit
    ) {
        services.downloadFile(model.url).enqueue(object : Callback<ResponseBody?> {
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                Logger.d("Download failure ${t.message}")
                onSuccess(false)
            }

            override fun onResponse(
                call: Call<ResponseBody?>,
                response: Response<ResponseBody?>
            ) {
                // Writing and unzipping run in a coroutine rather than in the Retrofit callback
                // itself.
                GlobalScope.launch {
                    val isZipFile = model.url.endsWith("zip", true)

                    val responseBody = response.body()
                    if (responseBody != null) {
                        val downloadedFile = FileUtils.writeResponseBody(responseBody, saveTo)
                        if (isZipFile) {
                            if (downloadedFile != null) {
                                try {
                                    val extractFolder = FileUtils.unzip(downloadedFile, modelFolder)
                                    // Uses the same rule as the skip test in startDownload: the
                                    // extracted folder must hold exactly model.count entries.
                                    val isSuccess = extractFolder.run { isDirectory } && (extractFolder.list()?.size == model.count)
                                    if (isSuccess) {
                                        onSuccess(true)
                                        return@launch
                                    }
                                    // A mismatched extraction is deleted, then execution falls
                                    // through to the failure report below.
                                    extractFolder.deleteRecursively()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                } finally {
                                    // The temporary zip is removed whatever the outcome
                                    downloadedFile.deleteRecursively()
                                }
                            }
                        }
                        else {
                            onSuccess(downloadedFile != null)
                            return@launch
                        }
                    }

                    onSuccess(false)
                }
            }

        })
    }

    /**
     * Receives each model whose files were stored; postValue lets the background coroutine publish
     * it to observers.
     */
    val downloadGiftSuccessObserver: MutableLiveData<Model> by lazy { MutableLiveData<Model>() }

    /**
     * delayDownloadMillis is 0 for a first attempt and becomes DOWNLOAD_ERROR_DELAY after a
     * failure; nothing here resets it.
     */
    class Model(
        val id: String,
        val url: String,
        val count: Int,
        val isAnim: Boolean,
        var delayDownloadMillis: Long = 0
    ) {
        fun isZipFile(): Boolean = url.endsWith("zip", true)
    }

    companion object {
        private const val TAG = "AnimDownloadManager"
        private const val ANIM_PATH = "gifts/anims"
        private const val ANIM_NAME_PREFIX = "anim_"
        private const val ANIM_AUDIO_PREFIX = "audio_"
        /**
         * Retry wait after a failure: 5 s when Environment.isDebug() is true, otherwise 30 s.
         */
        private val DOWNLOAD_ERROR_DELAY = if (Environment.isDebug()) 5_000L else 30_000L

        @Volatile
        private var sharedManager: AnimDownloadManager? = null

        /**
         * Double-checked locking on the volatile field creates a single instance, built from the
         * application context.
         */
        fun getInstance(context: Context): AnimDownloadManager = sharedManager ?: synchronized(this) {
            sharedManager ?: AnimDownloadManager(context.applicationContext).also { sharedManager = it }
        }

        /**
         * Returns filesDir/gifts/anims, creating it and any missing parents on first use.
         */
        fun createAnimFolder(context: Context): File {
            val folder = File(context.filesDir, ANIM_PATH).also {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }

            return folder
        }

        /**
         * Lists existing frame files from 0.png to (frames-1).png in order and skips gaps; with
         * frames 3 and 1.png absent, it returns the paths of 0.png and 2.png. A missing folder
         * yields an empty list.
         */
        fun getAnimPathsById(context: Context, id: String, frames: Int): ArrayList<String> {
            val filePath = "${context.filesDir.path}/$ANIM_PATH/$ANIM_NAME_PREFIX$id"
            val animFolder = File(filePath)
            if (!animFolder.run { exists() && isDirectory }) return ArrayList()

            val animFilePath = ArrayList<String>()
            (0 until frames).forEach { index ->
                File("$filePath/$index.png").also {
                    if (it.exists()) {
                        animFilePath.add(it.path)
                    }
                }
            }

            return animFilePath
        }

        /**
         * Returns null when either the audio folder or the <id>.mp3 inside it is missing.
         */
        fun getAnimAudioById(context: Context, id: String): Uri? {
            val filePath = "${context.filesDir.path}/$ANIM_PATH/$ANIM_AUDIO_PREFIX$id"
            val animFolder = File(filePath)
            if (!animFolder.run { exists() && isDirectory }) return null

            File("$filePath/$id.mp3").also {
                if (it.exists()) {
                    return Uri.fromFile(it)
                }
            }

            return null
        }
    }

    // Index of the next prioritized url in the gift list: 0 when none is queued, -1 when it is no longer listed.
    private fun getHighestPriorityIndex(): Int {
        // The newest priority url is popped even when it is not found, so a url no longer queued
        // is dropped; for a queue of urls a, b, c and priority b, the result is 1.
        synchronized(mLock) {
            if (mHighestPriorityList.isEmpty()) return 0

            val firstItem = mHighestPriorityList.removeAt(0)
            mGiftList.forEachIndexed { index, model ->
                if (firstItem == model.url) return index
            }
        }

        return -1
    }

    /**
     * Only urls currently in the queue are accepted, each is put in front so the latest call wins,
     * and repeated urls are not filtered.
     */
    fun addToHighestPriorityList(url: String) {
        synchronized(mLock) {
            val firstItem = mGiftList.firstOrNull { it.url == url }
            if (firstItem != null) {
                mHighestPriorityList.add(0, url)
            }
        }
    }
}
