/*
 * Lets the user arrange up to six profile photos in fixed slots. It loads the user's photo list
 * through the view model and lets each slot be filled from the camera or gallery, cleared, or
 * moved by drag and drop; the Done button then submits the ordered list. mPhotos is the ordered
 * list shown in slots 0 to 5, and each change edits it under mLock before redrawing the slots and
 * the Done button. mUpdatePosition carries the chosen slot from the bottom sheet, through the
 * camera or gallery callback, to the upload observer, which uses it to choose between replacing
 * and appending.
 */
package com.pririlin.moco360.profile.view

import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.DocumentModel
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.model.MessageUtils
import com.pririlin.moco360.base.model.StringUtils
import com.pririlin.moco360.base.view.AppBottomSheetDialog
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.base.view.ConfirmDialog
import com.pririlin.moco360.base.view.PhotoView
import com.pririlin.moco360.profile.viewmodel.ProfileViewModel

class EditPhotoActivity : BaseViewModelActivity<ProfileViewModel>(ProfileViewModel::class.java) {
    companion object {
        /**
         * Slot count, matching the six ivPhoto views; shouldReplacePhoto also spells the range out
         * as 0..5, so a change must touch both.
         */
        private const val NUMBER_OF_PHOTO = 6
        private const val DONE_BUTTON_ENABLE_BACKGROUND = R.drawable.shape_green_button_enable_radius_200_bg
        private const val DONE_BUTTON_DISABLE_BACKGROUND = R.drawable.shape_green_button_disable_radius_200_bg
    }

    private var mAppBottomSheetDialog: AppBottomSheetDialog? = null
    /**
     * The slot whose content is being dragged, set when a drag starts and read on drop and drag
     * end; it is not cleared afterwards.
     */
    private var mParentDragView: View? = null

    /**
     * Guards mPhotos together with the redraws that read it.
     */
    private val mLock = Any()
    /**
     * -1 means no slot is chosen. It is set when the user picks camera or gallery, and reset to -1
     * on cancel and after a successful upload.
     */
    private var mUpdatePosition = -1

    /**
     * Index i is drawn in slot ivPhoto i. Deleting removes an entry and appending adds at the end,
     * so photos stay packed from slot 0 with no gaps.
     */
    private val mPhotos = ArrayList<DocumentModel>()

    private val mOnDragEventListener = object : PhotoView.OnDragEventListener {
        override fun onStartDrag(dragged: View, parent: View, event: MotionEvent) {
            mParentDragView = parent
            // The clip payload is empty; the drop handler finds the dragged slot through
            // mParentDragView.
            val data = ClipData.newPlainText("", "")
            val shadowBuilder = View.DragShadowBuilder(dragged)
            // startDragAndDrop exists from API 24; older devices use startDrag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                dragged.startDragAndDrop(data, shadowBuilder, parent, 0)
            } else {
                dragged.startDrag(data, shadowBuilder, parent, 0)
            }
            // The source slot is hidden so only the drag shadow shows, and the slots' corner
            // actions are hidden until the drag ends.
            parent.visibility = View.INVISIBLE
            updateActionViewVisibility(View.GONE)
        }

        // Returns true for every event, so each slot keeps getting the events of the current drag.
        override fun onDragDrop(v: View, event: DragEvent): Boolean {
            when (event.action) {
                DragEvent.ACTION_DRAG_LOCATION -> {
                    // Highlights the slot under the finger; updateFocusView also clears the
                    // highlight on every other slot.
                    updateFocusView(v)
                }

                DragEvent.ACTION_DRAG_EXITED -> {
                    updateFocusView(null)
                }

                DragEvent.ACTION_DROP -> {
                    val dragView = mParentDragView
                    // A swap happens only when both the dragged slot and the drop target are
                    // PhotoView instances.
                    if (dragView is PhotoView && v is PhotoView) {
                        swapPhoto(dragView, v)
                    }
                    updateFocusView(null)
                }

                DragEvent.ACTION_DRAG_ENDED -> {
                    // ACTION_DRAG_ENDED reaches every slot that accepted the drag, so this restore
                    // runs once per slot; it only sets fixed values, so repeats are harmless.
                    // Posting it runs it after the current event dispatch has finished.
                    mParentDragView?.post {
                        mParentDragView?.visibility = View.VISIBLE
                        updateActionViewVisibility(View.VISIBLE)
                        updateFocusView(null)
                    }
                }
            }
            return true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_photo)

        // Observers are registered before getUserPhotos starts the request, so its result is not
        // missed.
        initViewModel()
        initView()
        getUserPhotos()
    }

    override fun onTakePhotoFinish(isSuccess: Boolean, error: String?, imagePath: String?) {
        super.onTakePhotoFinish(isSuccess, error, imagePath)
        // Camera and gallery results take the same upload path; the target slot stays in
        // mUpdatePosition until the upload returns.
        uploadDocument(isSuccess, error, imagePath)
    }

    override fun onTakePhotoCancel() {
        super.onTakePhotoCancel()
        // Cancelling the picker forgets the chosen slot, so a later upload does not replace it.
        mUpdatePosition = -1
    }

    override fun getScreenName(): String {
        return "User edit photo"
    }

    override fun onChoosePhotoFromGalleryFinish(isSuccess: Boolean, error: String?, imagePath: String?) {
        super.onChoosePhotoFromGalleryFinish(isSuccess, error, imagePath)
        uploadDocument(isSuccess, error, imagePath)
    }

    override fun onChoosePhotoFromGalleryCancel() {
        super.onChoosePhotoFromGalleryCancel()
        mUpdatePosition = -1
    }

    override var mSavedPhotoAfterTakenAction: String = "EditPhotoActivity"

    override var mSavedPhotoAfterChooseFromGalleryAction: String = "EditPhotoActivity"

    private fun initViewModel() {
        mViewModel.photoListObserver.observe(this) {
            // The server list replaces the local list outright, in server order; a null list shows
            // an error instead and leaves the slots as they are.
            val list = it?.model?.data
            if (list != null) {
                synchronized(mLock) {
                    mPhotos.clear()
                    for (photo in list) {
                        mPhotos.add(photo.document)
                    }
                    updateAllPhotoView()
                    updateDoneButton()
                }
            } else {
                onResponseError(findViewById(R.id.clRoot), R.string.msg_getting_data_from_server_failed, it?.error)
            }
        }

        mViewModel.uploadDocumentObserver.observe(this) {
            dismissProgressBar()
            if (it != null && it.model?.isSuccess == true) {
                synchronized(mLock) {
                    // The uploaded document either overwrites the chosen slot or is appended. An
                    // appended photo is drawn at index size - 1, the first empty slot, so with
                    // three photos an upload aimed at empty slot 5 shows in slot 3.
                    if (shouldReplacePhoto(mPhotos.size)) {
                        // A successful response is expected to carry the document; a null one
                        // throws at this point.
                        mPhotos[mUpdatePosition] = it.model?.data!!
                        updatePhotoView(mUpdatePosition, it.model?.data?.url ?: "")
                    } else {
                        mPhotos.add(it.model?.data!!)
                        updatePhotoView(mPhotos.size - 1, it.model?.data?.url ?: "")
                    }
                    mUpdatePosition = -1
                    updateDoneButton()
                }
            } else {
                onResponseError(findViewById(R.id.clRoot), R.string.msg_sending_data_to_server_failed, it?.error)
            }
        }

        mViewModel.editPhotoObserver.observe(this) {
            dismissProgressBar()
            if (it != null && it.model?.isSuccess == true) {
                // RESULT_OK is set before finishing, so the caller can tell that the photos were
                // saved.
                setResult(RESULT_OK)
                finish()
            } else {
                onResponseError(findViewById(R.id.clRoot), R.string.msg_sending_data_to_server_failed, it?.error)
            }
        }
    }

    // Replace when the selected slot already holds a photo, otherwise append a new one.
    private fun shouldReplacePhoto(currentNumberOfPhotos: Int): Boolean {
        // Examples: with 4 photos, position 2 gives replace, while position 5 or -1 gives append.
        // The inner test only allows a replace when the list already holds NUMBER_OF_PHOTO
        // entries.
        return if (mUpdatePosition < 0 || currentNumberOfPhotos - 1 < mUpdatePosition) {
            currentNumberOfPhotos >= NUMBER_OF_PHOTO && mUpdatePosition in 0..5
        } else {
            true
        }
    }

    private fun initView() {
        initToolbarView()

        // Whether the slot is filled or empty, tapping it opens the same camera and gallery sheet
        // for that slot index; ivAdd does the same.
        findViewById<PhotoView>(R.id.ivPhoto0)?.ivPhoto?.setOnClickListener {
            if (findViewById<PhotoView>(R.id.ivPhoto0)?.hasPhoto() == true) {
                photoClick(0)
            } else {
                addPhotoClick(0)
            }
        }
        findViewById<PhotoView>(R.id.ivPhoto0)?.ivDelete?.setOnClickListener {
            deletePhotoClick(0)
        }
        findViewById<PhotoView>(R.id.ivPhoto0)?.ivAdd?.setOnClickListener {
            addPhotoClick(0)
        }
        // All six slots share one drag listener, which tells them apart by view id and tag.
        findViewById<PhotoView>(R.id.ivPhoto0)?.setOnDragEventListener(mOnDragEventListener)


        findViewById<PhotoView>(R.id.ivPhoto1)?.ivPhoto?.setOnClickListener {
            if (findViewById<PhotoView>(R.id.ivPhoto1)?.hasPhoto() == true) {
                photoClick(1)
            } else {
                addPhotoClick(1)
            }
        }
        findViewById<PhotoView>(R.id.ivPhoto1)?.ivDelete?.setOnClickListener {
            deletePhotoClick(1)
        }
        findViewById<PhotoView>(R.id.ivPhoto1)?.ivAdd?.setOnClickListener {
            addPhotoClick(1)
        }
        findViewById<PhotoView>(R.id.ivPhoto1)?.setOnDragEventListener(mOnDragEventListener)


        findViewById<PhotoView>(R.id.ivPhoto2)?.ivPhoto?.setOnClickListener {
            if (findViewById<PhotoView>(R.id.ivPhoto2)?.hasPhoto() == true) {
                photoClick(2)
            } else {
                addPhotoClick(2)
            }
        }
        findViewById<PhotoView>(R.id.ivPhoto2)?.ivDelete?.setOnClickListener {
            deletePhotoClick(2)
        }
        findViewById<PhotoView>(R.id.ivPhoto2)?.ivAdd?.setOnClickListener {
            addPhotoClick(2)
        }
        findViewById<PhotoView>(R.id.ivPhoto2)?.setOnDragEventListener(mOnDragEventListener)


        findViewById<PhotoView>(R.id.ivPhoto3)?.ivPhoto?.setOnClickListener {
            if (findViewById<PhotoView>(R.id.ivPhoto3)?.hasPhoto() == true) {
                photoClick(3)
            } else {
                addPhotoClick(3)
            }
        }
        findViewById<PhotoView>(R.id.ivPhoto3)?.ivDelete?.setOnClickListener {
            deletePhotoClick(3)
        }
        findViewById<PhotoView>(R.id.ivPhoto3)?.ivAdd?.setOnClickListener {
            addPhotoClick(3)
        }
        findViewById<PhotoView>(R.id.ivPhoto3)?.setOnDragEventListener(mOnDragEventListener)


        findViewById<PhotoView>(R.id.ivPhoto4)?.ivPhoto?.setOnClickListener {
            if (findViewById<PhotoView>(R.id.ivPhoto4)?.hasPhoto() == true) {
                photoClick(4)
            } else {
                addPhotoClick(4)
            }
        }
        findViewById<PhotoView>(R.id.ivPhoto4)?.ivDelete?.setOnClickListener {
            deletePhotoClick(4)
        }
        findViewById<PhotoView>(R.id.ivPhoto4)?.ivAdd?.setOnClickListener {
            addPhotoClick(4)
        }
        findViewById<PhotoView>(R.id.ivPhoto4)?.setOnDragEventListener(mOnDragEventListener)


        findViewById<PhotoView>(R.id.ivPhoto5)?.ivPhoto?.setOnClickListener {
            if (findViewById<PhotoView>(R.id.ivPhoto5)?.hasPhoto() == true) {
                photoClick(5)
            } else {
                addPhotoClick(5)
            }
        }
        findViewById<PhotoView>(R.id.ivPhoto5)?.ivDelete?.setOnClickListener {
            deletePhotoClick(5)
        }
        findViewById<PhotoView>(R.id.ivPhoto5)?.ivAdd?.setOnClickListener {
            addPhotoClick(5)
        }
        findViewById<PhotoView>(R.id.ivPhoto5)?.setOnDragEventListener(mOnDragEventListener)

        findViewById<Button>(R.id.btnDone).setOnClickListener {
            synchronized(mLock) {
                // With no photos, the tap does nothing; updateDoneButton also disables the button
                // in that case.
                if (mPhotos.isNotEmpty()) {
                    ConfirmDialog(this).apply {
                        show()
                        setMessage(R.string.msg_save_change)
                        setNegativeButton(View.OnClickListener {
                            dismiss()
                        })
                        setPositiveButton(View.OnClickListener {
                            dismiss()
                            showProgressBar()
                            // Sends mPhotos in its current slot order; editPhotoObserver closes
                            // the screen when the save succeeds.
                            mViewModel.updateUserPhoto(mPhotos)
                        })
                    }
                }
            }
        }
    }

    private fun updateDoneButton() {
        findViewById<Button?>(R.id.btnDone)?.apply {
            // The button is usable only while at least one photo is held.
            val clickable = mPhotos.isNotEmpty()
            isEnabled = clickable
            isClickable = clickable
            setBackgroundResource(if (clickable) DONE_BUTTON_ENABLE_BACKGROUND else DONE_BUTTON_DISABLE_BACKGROUND)
        }
    }

    private fun updateAllPhotoView() {
        for (i in 0 until NUMBER_OF_PHOTO) {
            // Slots past the end of the list get an empty URL, which shows the placeholder and the
            // add icon.
            updatePhotoView(i, if (i < mPhotos.size) mPhotos[i].url else "")
        }
    }

    private fun updatePhotoView(position: Int, url: String?) {
        // Positions outside 0 to 5 are ignored.
        when (position) {
            0 -> updatePhotoView(findViewById(R.id.ivPhoto0), url)
            1 -> updatePhotoView(findViewById(R.id.ivPhoto1), url)
            2 -> updatePhotoView(findViewById(R.id.ivPhoto2), url)
            3 -> updatePhotoView(findViewById(R.id.ivPhoto3), url)
            4 -> updatePhotoView(findViewById(R.id.ivPhoto4), url)
            5 -> updatePhotoView(findViewById(R.id.ivPhoto5), url)
        }
    }

    private fun updatePhotoView(pv: PhotoView?, url: String?) {
        // A null or empty URL loads the placeholder drawable, hides the delete icon and shows the
        // add icon.
        val hasPhoto = !TextUtils.isEmpty(url)
        val ivPhoto = pv?.ivPhoto
        ImageUtils.loadImage(
                ivPhoto,
                url ?: "",
                DiskCacheStrategy.AUTOMATIC,
                R.drawable.ic_edit_photo_place_holder
        )
        pv?.ivDelete?.visibility = if (hasPhoto) View.VISIBLE else View.GONE
        pv?.ivAdd?.visibility = if (hasPhoto) View.GONE else View.VISIBLE
    }

    private fun getUserPhotos() {
        val userId = mViewModel.appSharedPref.userModel?.id
        // Without a stored user id, no request is made and the slots are not filled from the
        // server.
        if (userId != null) {
            mViewModel.getUserPhotos(userId)
        }
    }

    private fun deletePhotoClick(position: Int) {
        synchronized(mLock) {
            // A tap on an empty slot is ignored. Removing an entry shifts the later photos down
            // one slot, so every slot is redrawn; with photos in slots 0 to 3, deleting 1 moves
            // the old 2 and 3 into 1 and 2 and empties slot 3.
            if (position in mPhotos.indices) {
                mPhotos.removeAt(position)
                updateAllPhotoView()
                updateDoneButton()
            }
        }
    }

    private fun photoClick(position: Int) {
        // The dialog is kept in a field so its callbacks can dismiss it. The slot index is stored
        // in mUpdatePosition only when a source is picked, so Cancel leaves any earlier value in
        // place.
        mAppBottomSheetDialog = AppBottomSheetDialog.Builder(this)
            .setLayout(R.layout.view_edit_photo_action)
            .setBackgroundColor(android.R.color.transparent)
            .addCallback(R.id.btnCancel) {
                mAppBottomSheetDialog?.dismiss()
            }
            .addCallback(R.id.btnChooseFromGallery) {
                mAppBottomSheetDialog?.apply {
                    dismiss()
                    mUpdatePosition = position
                    chooseFromGallery()
                }
            }
            .addCallback(R.id.btnTakeAPhoto) {
                mAppBottomSheetDialog?.apply {
                    dismiss()
                    mUpdatePosition = position
                    openCamera()
                }
            }
            .addHideView(R.id.btnAsMainPhoto)
            .addHideView(R.id.vDivider1)
            .build()

        mAppBottomSheetDialog?.show()
    }

    private fun addPhotoClick(position: Int) {
        // Builds the same sheet as photoClick, with the same hidden views and the same callbacks.
        mAppBottomSheetDialog = AppBottomSheetDialog.Builder(this)
            .setLayout(R.layout.view_edit_photo_action)
            .setBackgroundColor(android.R.color.transparent)
            .addCallback(R.id.btnCancel) {
                mAppBottomSheetDialog?.dismiss()
            }
            .addCallback(R.id.btnChooseFromGallery) {
                mAppBottomSheetDialog?.apply {
                    dismiss()
                    mUpdatePosition = position
                    chooseFromGallery()
                }
            }
            .addCallback(R.id.btnTakeAPhoto) {
                mAppBottomSheetDialog?.apply {
                    dismiss()
                    mUpdatePosition = position
                    openCamera()
                }
            }
            .addHideView(R.id.btnAsMainPhoto)
            .addHideView(R.id.vDivider1)
            .build()

        mAppBottomSheetDialog?.show()
    }

    private fun uploadDocument(isSuccess: Boolean, error: String?, imagePath: String?) {
        // An upload starts only on success with a non-empty path. A failure with a null error
        // shows nothing and leaves mUpdatePosition set.
        if (isSuccess && !TextUtils.isEmpty(imagePath)) {
            Logger.e(TAG, "onTakePhotoFinish: $imagePath")
            showProgressBar()
            mViewModel.uploadDocument(imagePath!!)
        } else if (error != null) {
            MessageUtils.showSnackbar(findViewById(R.id.clRoot), error, 0)
        }
    }

    private fun updateFocusView(target: View?) {
        // Only the slot whose id matches the target gets focus; a null target clears focus on all
        // six.
        findViewById<PhotoView>(R.id.ivPhoto0)?.setFocus(target?.id == findViewById<PhotoView>(R.id.ivPhoto0)?.id)
        findViewById<PhotoView>(R.id.ivPhoto1)?.setFocus(target?.id == findViewById<PhotoView>(R.id.ivPhoto1)?.id)
        findViewById<PhotoView>(R.id.ivPhoto2)?.setFocus(target?.id == findViewById<PhotoView>(R.id.ivPhoto2)?.id)
        findViewById<PhotoView>(R.id.ivPhoto3)?.setFocus(target?.id == findViewById<PhotoView>(R.id.ivPhoto3)?.id)
        findViewById<PhotoView>(R.id.ivPhoto4)?.setFocus(target?.id == findViewById<PhotoView>(R.id.ivPhoto4)?.id)
        findViewById<PhotoView>(R.id.ivPhoto5)?.setFocus(target?.id == findViewById<PhotoView>(R.id.ivPhoto5)?.id)
    }

    private fun updateActionViewVisibility(visibility: Int) {
        // Applied to all six slots at once: hidden when a drag starts and shown again when it
        // ends.
        findViewById<PhotoView>(R.id.ivPhoto0)?.setBottomRightActionVisibility(visibility)
        findViewById<PhotoView>(R.id.ivPhoto1)?.setBottomRightActionVisibility(visibility)
        findViewById<PhotoView>(R.id.ivPhoto2)?.setBottomRightActionVisibility(visibility)
        findViewById<PhotoView>(R.id.ivPhoto3)?.setBottomRightActionVisibility(visibility)
        findViewById<PhotoView>(R.id.ivPhoto4)?.setBottomRightActionVisibility(visibility)
        findViewById<PhotoView>(R.id.ivPhoto5)?.setBottomRightActionVisibility(visibility)
    }

    // Each photo view's tag holds its slot position as a string.
    private fun swapPhoto(src: PhotoView, des: PhotoView) {
        if (src.tag is String && des.tag is String) {
            // The swap is posted, so it runs after the current drop event has been handled. If
            // either tag is not a String, nothing is swapped.
            src.post {
                val srcPosition = StringUtils.toInt(src.tag as String)
                val desPosition = StringUtils.toInt(des.tag as String)
                swapPhoto(srcPosition, desPosition)
            }
        }
    }

    private fun swapPhoto(src: Int, des: Int) {
        synchronized(mLock) {
            // A drop onto an empty slot is ignored, which keeps the photos packed. With 3 photos,
            // dragging slot 0 onto slot 4 does nothing, while dragging it onto slot 2 exchanges
            // the two entries and redraws only those two slots.
            if (src !in mPhotos.indices || des !in mPhotos.indices) {
                return
            }
            val temp = mPhotos[src]
            mPhotos[src] = mPhotos[des]
            mPhotos[des] = temp
            updatePhotoView(src, mPhotos[src].url)
            updatePhotoView(des, mPhotos[des].url)
        }
    }
}
