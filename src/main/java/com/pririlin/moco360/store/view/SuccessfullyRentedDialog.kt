/*
 * Shows a full-screen dialog that describes one GiftModel: its name, thumbnail and duration in
 * days, with the price hidden. Tapping the preview plays the gift's downloaded frame animation,
 * with its audio if it has any, in a VideoChatAnimManagerView. Tapping the transparent background,
 * the close label or the Facebook label closes the dialog. The Facebook label runs the
 * mOnBragFacebook callback first, then closes. All views are set up once in onCreate through
 * initView.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.core.content.ContextCompat

import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.extention.makeTransparentWindow
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView

class SuccessfullyRentedDialog(context : Context, private val mGiftModel : GiftModel, private val mOnBragFacebook : () -> Unit)
    : AppCompatDialog(context, android.R.style.Theme_Material_Light_NoActionBar_Fullscreen) {


    //=========================================== OVERRIDE ===================================================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because Android does not allow window features to be
        // requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_successfully_rented)
        makeTransparentWindow()
        setCancelable(true)
        initView()
    }

    //=========================================== PRIVATE ===================================================================================
    private fun initView(){
        // If the item view is not found, everything in this block is skipped. That includes the
        // background and container click handlers, so only the two text buttons stay wired.
        findViewById<EntranceEffectProductItemListView>(R.id.ilvItem)?.apply {
            clRoot.background = ContextCompat.getDrawable(context, R.drawable.shape_gray_entrance_effect_item_list_radius_8_bg_selected)
            tvProductName.text = mGiftModel.name
            ImageUtils.loadImage(ivProductImage, mGiftModel.giftThumbUrl)
            // The day count is formatted into the string resource, so a durationInDays of 7 gives
            // that template filled with 7.
            tvDuration.text = context.resources.getString(R.string.lb_number_of_days,mGiftModel.extension.durationInDays)
            tvDisplayPrice.visibility = View.GONE
            this@SuccessfullyRentedDialog.findViewById<View>(R.id.vTransparentBackground)?.setOnClickListener {
                dismiss()
            }

            // Swallow clicks on the content so they don't reach the dismissing background
            this@SuccessfullyRentedDialog.findViewById<LinearLayout>(R.id.lnContainer)?.setOnClickListener {  }

            ivPreview.setOnClickListener {
                if(mGiftModel.isAnim){
                    // Frame file paths are looked up by gift id and frame count. Audio is looked
                    // up only when hasAudio is set, and is otherwise passed as null.
                    val bitmapPaths = if(mGiftModel.isAnim) AnimDownloadManager
                        .getAnimPathsById(context, "${mGiftModel.id}", mGiftModel.extension.animFrames) else null
                    val audioPath = if(mGiftModel.hasAudio) AnimDownloadManager
                        .getAnimAudioById(context, "${mGiftModel.id}") else null
                    // A null or empty frame list means the frames are not available, and the tap
                    // does nothing.
                    if(!bitmapPaths.isNullOrEmpty()){
                        this@SuccessfullyRentedDialog.findViewById<VideoChatAnimManagerView>(R.id.amAnimManager)?.apply {
                            // The anim manager takes clicks and focus only while the sequence
                            // plays, and gives them back when the timer below fires.
                            isClickable = true
                            isFocusable = true
                            add(VideoChatAnimManagerView.SequenceImageAnimData(
                                bitmapPaths,
                                mGiftModel.extension.animWidth,
                                mGiftModel.extension.animHeight,
                                mGiftModel.extension.animDurationPerFrame,
                                mGiftModel.extension.isFullScreen,
                                false,
                                audioPath,
                                "",
                                mGiftModel.giftThumbUrl
                            ))
                            // The delay is the total play time in milliseconds, per-frame duration
                            // times frame count, so 40 ms for each of 25 frames gives 1000 ms.
                            postDelayed({
                                isClickable = false
                                isFocusable = false
                            },mGiftModel.extension.animDurationPerFrame * mGiftModel.extension.animFrames)
                        }
                    }
                }
            }
        }

        // The callback runs before dismiss, while the dialog is still showing.
        findViewById<TextView>(R.id.tvBragFacebook)?.setOnClickListener {
            mOnBragFacebook.invoke()
            dismiss()
        }
        findViewById<TextView>(R.id.tvClose)?.setOnClickListener {
            dismiss()
        }
    }




}
