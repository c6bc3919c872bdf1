/*
 * A Runnable that loads a participant's avatar from a URL into a round image view and then shows
 * that view.
 */
package com.pririlin.moco360.main.discover.view

import android.view.View

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils

import de.hdodenhof.circleimageview.CircleImageView

internal class VideoChatFragmentLoadParticipantAvatarUrl(private val avatar: CircleImageView, private val url: String) :
    Runnable {
    override fun run() {
        // Passes DiskCacheStrategy.AUTOMATIC, so Glide chooses what to keep in its disk cache for
        // this URL.
        ImageUtils.loadImage(
            avatar,
            url,
            DiskCacheStrategy.AUTOMATIC,
            R.drawable.ic_edit_photo_place_holder,
            false
        )
        // Made visible right after loadImage is called, whatever the outcome of the load.
        avatar.visibility = View.VISIBLE
    }
}
