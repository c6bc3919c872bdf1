/*
 * Shows a dialog that lists only the permissions a caller asked for, plus one grant button that
 * closes the dialog and then forwards the click. The nested builder collects the camera, location,
 * microphone and storage flags and the button text, then passes them to the constructor. initView,
 * reached through BaseDialog, reads those fields to hide the rows of permissions that were not
 * requested and to wire the button. The shown code sets the fields only in the constructor and
 * never changes them afterwards.
 */
package com.pririlin.moco360.base.view

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.pririlin.moco360.R

class PermissionsDialog : BaseDialog {
    /**
     * Each flag drives the visibility of one permission row. A false flag sets the row to GONE, so
     * the layout collapses it instead of leaving blank space.
     */
    private var mRequestCamera = false
    private var mRequestLocation = false
    private var mRequestMicro = false
    private var mRequestStorage = false
    private var mButtonText = ""
    private var mListener: View.OnClickListener? = null

    constructor(
        context: Context,
        mRequestCamera: Boolean,
        mRequestLocation: Boolean,
        mRequestMicro: Boolean,
        mRequestStorage: Boolean,
        mButtonText: String,
        mListener: View.OnClickListener? = null,
    )
            : super(context) {
        this.mRequestCamera = mRequestCamera
        this.mRequestLocation = mRequestLocation
        this.mRequestMicro = mRequestMicro
        this.mRequestStorage = mRequestStorage
        this.mButtonText = mButtonText
        this.mListener = mListener
    }

    /**
     * Every view lookup uses a safe call, so a layout without one of these ids skips that step
     * instead of throwing.
     */
    override fun initView() {

        val cameraVisibility = if (mRequestCamera) View.VISIBLE else View.GONE
        val locationVisibility = if (mRequestLocation) View.VISIBLE else View.GONE
        val microVisibility = if (mRequestMicro) View.VISIBLE else View.GONE
        val storageVisibility = if (mRequestStorage) View.VISIBLE else View.GONE

        findViewById<ImageView>(R.id.ivCamera)?.visibility = cameraVisibility
        findViewById<TextView>(R.id.tvCameraTitle)?.visibility = cameraVisibility
        findViewById<TextView>(R.id.tvCameraSubTitle)?.visibility = cameraVisibility
        findViewById<View>(R.id.vCameraDivider)?.visibility = cameraVisibility

        findViewById<ImageView>(R.id.ivMicrophone)?.visibility = microVisibility
        findViewById<TextView>(R.id.tvMicrophoneTitle)?.visibility = microVisibility
        findViewById<TextView>(R.id.tvMicrophoneSubTitle)?.visibility = microVisibility
        findViewById<View>(R.id.vMicrophoneDivider)?.visibility = microVisibility

        findViewById<ImageView>(R.id.ivLocation)?.visibility = locationVisibility
        findViewById<TextView>(R.id.tvLocationTitle)?.visibility = locationVisibility
        findViewById<TextView>(R.id.tvLocationSubTitle)?.visibility = locationVisibility
        findViewById<View>(R.id.vLocationDivider)?.visibility = locationVisibility

        // The storage row has no divider view, so only three dividers are touched here and in the
        // single-permission pass below.
        findViewById<ImageView>(R.id.ivStorage)?.visibility = storageVisibility
        findViewById<TextView>(R.id.tvStorageTitle)?.visibility = storageVisibility
        findViewById<TextView>(R.id.tvStorageSubTitle)?.visibility = storageVisibility

        // Counts the requested permissions. With camera and storage both requested the count is 2,
        // and the dividers keep the visibility set above.
        var sumPermission = 0
        if (mRequestCamera) {
            sumPermission++
        }

        if (mRequestLocation) {
            sumPermission++
        }

        if (mRequestMicro) {
            sumPermission++
        }

        if (mRequestStorage) {
            sumPermission++
        }

        // A single requested permission needs no dividers
        if (sumPermission == 1) {
            // With zero requests the dividers are already GONE from the first pass, so only a
            // count of exactly 1 needs this extra step.
            findViewById<View>(R.id.vCameraDivider)?.visibility = View.GONE
            findViewById<View>(R.id.vMicrophoneDivider)?.visibility = View.GONE
            findViewById<View>(R.id.vLocationDivider)?.visibility = View.GONE
        }


        findViewById<Button>(R.id.btnGrantPermission)?.let {
            it.text = mButtonText
            // The dialog is dismissed before the caller's listener runs, and the listener receives
            // the button as its view. A null listener still closes the dialog.
            it.setOnClickListener {
                dismiss()
                mListener?.onClick(it)
            }
        }
    }

    override fun getLayout(): Int {
        return R.layout.dialog_permissions
    }

    /**
     * Request flags can only be switched on, never off, and the listener is fixed when the builder
     * is created. Calling build twice yields two separate dialogs with the same settings.
     */
    class PermissionsDialogBuilder(
        private val mContext: Context,
        private val mListener: View.OnClickListener? = null,
    ) {
        private var mRequestCamera = false
        private var mRequestLocation = false
        private var mRequestMicro = false
        private var mRequestStorage = false
        /**
         * The default label comes from a string resource, resolved once with the builder's
         * context; setButtonText replaces it.
         */
        private var mButtonText = mContext.getString(R.string.permission_grant_permission)

        fun requestCameraPermission(): PermissionsDialogBuilder {
            mRequestCamera = true
            return this
        }

        fun requestLocationPermission(): PermissionsDialogBuilder {
            mRequestLocation = true
            return this
        }

        fun requestMicroPermission(): PermissionsDialogBuilder {
            mRequestMicro = true
            return this
        }

        fun requestStoragePermission(): PermissionsDialogBuilder {
            mRequestStorage = true
            return this
        }

        fun setButtonText(text: String): PermissionsDialogBuilder {
            mButtonText = text
            return this
        }

        fun build(): PermissionsDialog {
            return PermissionsDialog(
                mContext, mRequestCamera, mRequestLocation, mRequestMicro, mRequestStorage,
                mButtonText, mListener
            )
        }
    }
}
