/*
 * Callback that receives captured image paths. If there is at least one path, it sends the paths
 * for gender verification and clears the shared needVerifyGender flag. An empty list changes
 * nothing.
 */
package com.pririlin.moco360.main.discover.view

import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.main.discover.viewmodel.VideoChatViewModel

internal class VideoChatFragmentVerifyGenderStopCapture(private val viewModel: VideoChatViewModel) :
    (ArrayList<String>) -> Unit {
    override fun invoke(imagePaths: ArrayList<String>) {
        if (imagePaths.isNotEmpty()) {
            Logger.d("VideoChatFragment -> Sent verify gender")
            viewModel.verifyGender(imagePaths)
            viewModel.appShareData.needVerifyGender = false
        }
    }
}
