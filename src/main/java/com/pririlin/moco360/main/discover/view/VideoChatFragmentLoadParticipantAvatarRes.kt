/*
 * Runnable that loads a fixed resource image into a circular avatar view and then sets that view
 * invisible, in that order, each run.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View

import com.pririlin.moco360.base.model.ImageUtils

import de.hdodenhof.circleimageview.CircleImageView

internal class VideoChatFragmentLoadParticipantAvatarRes(private val avatar: CircleImageView, private val resId: Int) :
    Runnable {
    override fun run() {
        ImageUtils.loadImage(avatar, resId)
        avatar.visibility = View.INVISIBLE
    }
}
