/*
 * Full-screen video playback screen that callers open through the companion's startActivity with a
 * URL and shared-element view pairs. onCreate reads the URL and sets up the views; onStart builds
 * a fresh ExoPlayer and prepares it for that URL; onStop releases it, so each start/stop cycle
 * owns its own player. While a shared-element enter transition runs, the cover image is shown in
 * place of the video view, and a transition listener swaps them when it ends.
 */
package com.pririlin.moco360.base.view

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.transition.Transition
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.Logger
import kotlinx.android.synthetic.main.activity_video_viewer.*

class VideoViewerActivity : BaseActivity() {

    // Stays null when the intent lacks the extra; the player is still created in onStart, but no
    // video is prepared.
    private var mVideoUrl: String? = null
    // Assigned in onStart and released in onStop, so releasePlayer depends on initPlayer having
    // run first.
    private lateinit var mPlayer: SimpleExoPlayer

    companion object {

        private const val INTENT_VIDEO_URL = "INTENT_VIDEO_URL"
        const val VIEW_NAME_IMAGE = "VIEW_NAME_IMAGE"

        /**
         * The pairs feed the scene transition; a pair whose name is VIEW_NAME_IMAGE matches
         * ivCoverImage, which initView tags with that name.
         */
        fun startActivity(activity: Activity, url: String, vararg pair: Pair<View, String>) {
            val intent = Intent(activity, VideoViewerActivity::class.java)
            intent.putExtra(INTENT_VIDEO_URL, url)

            val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, *pair)
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle())
        }
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTransition(R.transition.profile_image_transition)
        setContentView(R.layout.activity_video_viewer)

        getDataFromIntent()
        initView()
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onStart() {
        super.onStart()

        // A new player is built on every start because onStop released the previous one;
        // mVideoUrl, read once in onCreate, is reused.
        initPlayer()
        mVideoUrl?.let {
            startVideo(it)
        }
    }

    override fun onStop() {
        super.onStop()

        releasePlayer()
    }

    private fun getDataFromIntent() {
        val intent = this.intent
        if (intent != null) {
            mVideoUrl = intent.getStringExtra(INTENT_VIDEO_URL)
        }
    }

    private fun initView() {
        initToolbarView()

        ViewCompat.setTransitionName(ivCoverImage, VIEW_NAME_IMAGE)

        // While a shared element transition runs, show the cover image and reveal the video afterwards
        if (!addTransitionListener()) {
            // With no enter transition, the video view is shown and the cover hidden straight
            // away; each change is posted to the view's message queue.
            vvVideo?.post {
                vvVideo?.visibility = View.VISIBLE
            }
            ivCoverImage?.post {
                ivCoverImage?.visibility = View.GONE
            }
        } else {
            vvVideo?.post {
                vvVideo?.visibility = View.GONE
            }
            ivCoverImage?.post {
                ivCoverImage?.visibility = View.VISIBLE
            }
        }
    }

    // Returns true only when the window has a shared-element enter transition and the listener was
    // attached; that window property needs API 21.
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private fun addTransitionListener(): Boolean {
        val transition = window.sharedElementEnterTransition
        if (transition != null) {
            transition.addListener(object : Transition.TransitionListener {
                override fun onTransitionEnd(transition: Transition?) {
                    vvVideo?.post {
                        vvVideo?.visibility = View.VISIBLE
                    }
                    ivCoverImage?.post {
                        ivCoverImage?.visibility = View.GONE
                    }

                    // The listener removes itself so it does not stay attached to the transition
                    // after the swap.
                    transition?.removeListener(this)
                }

                override fun onTransitionResume(transition: Transition?) {}

                override fun onTransitionPause(transition: Transition?) {}

                // On cancel the listener is removed without swapping, so the cover image stays
                // visible and the video view stays gone.
                override fun onTransitionCancel(transition: Transition?) {
                    transition?.removeListener(this)
                }

                override fun onTransitionStart(transition: Transition?) {}
            })
            return true
        }

        return false
    }

    private fun buildMediaSource(uri: Uri, dataSourceFactory: DataSource.Factory?): MediaSource {
        // The type comes from the URI, e.g. a path ending in ".m3u8" gives TYPE_HLS and ".mpd"
        // gives TYPE_DASH, while a plain ".mp4" falls to TYPE_OTHER and a progressive source.
        return when (val type = Util.inferContentType(uri)) {
            C.TYPE_DASH -> DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_SS -> SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_HLS -> HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            C.TYPE_OTHER -> ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
            else -> throw IllegalStateException("Unsupported type: $type")
        }
    }

    private fun initPlayer() {
        Logger.d("VideoViewerActivity -> initPlayer")

        mPlayer = ExoPlayerFactory.newSimpleInstance(this)
        mPlayer.playWhenReady = true
        mPlayer.addListener(object : Player.EventListener {
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                // Idle and buffering show the progress bar; ready and ended dismiss it, e.g.
                // STATE_BUFFERING then STATE_READY shows and then hides it.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_BUFFERING) {
                    showProgressBar()
                } else {
                    dismissProgressBar()
                }
            }
        })
    }

    private fun releasePlayer() {
        Logger.d("VideoViewerActivity -> releasePlayer")

        mPlayer.release()
    }

    private fun startVideo(videoUrl: String) {
        Logger.d("VideoViewerActivity -> startVideo url: $videoUrl")

        // Util.getUserAgent combines the given name with the app's version info for the request
        // user agent.
        val dataSourceFactory = DefaultDataSourceFactory(this,
            Util.getUserAgent(this, "Pulse"))
        val mediaSource = buildMediaSource(Uri.parse(videoUrl), dataSourceFactory)
        // Since playWhenReady was set in initPlayer, playback begins as soon as this source is
        // ready.
        mPlayer.prepare(mediaSource)

        vvVideo.player = mPlayer
    }

}
