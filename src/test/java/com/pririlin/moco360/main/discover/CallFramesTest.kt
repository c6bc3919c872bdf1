package com.pririlin.moco360.main.discover

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.NonSwipeableViewPager
import com.pririlin.moco360.main.MainRun
import com.pririlin.moco360.main.discover.view.EffectListView
import com.pririlin.moco360.main.discover.view.VideoChatBottomActionView
import com.pririlin.moco360.main.view.MainActivity
import com.pririlin.moco360.main.view.MainFragment
import com.pririlin.moco360.rtc.twilio.TwilioClient
import com.twilio.video.VideoDimensions
import com.twilio.video.VideoFrame
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Discover and a call of Chloe (a woman waiting for her gender verification) with David. */
@RunWith(RobolectricTestRunner::class)
class CallFramesTest {
    @Before
    fun effectsOn() {
        // The console turns the camera effects on; the phone has a front camera.
        FirebaseRemoteConfig.publish("effect_enabled", "true")
        MainRun.addCameras()
    }

    @Test
    fun cameraStillsOfTheCallAreSentForGenderVerification() {
        val main = Discover.open(3)
        val david = Discover.call(main, 4)
        assertEquals(4, Discover.server.state().user(3).get("gender_verification_status").asInt)

        // The camera streams frames; the app keeps a still each second and sends the first five.
        val camera = TwilioClient.getInstance(RuntimeEnvironment.getApplication()).banuBaCapture
        val frame = VideoFrame(ByteArray(64 * 48 * 4) { 0x7f }, VideoDimensions(64, 48), VideoFrame.RotationAngle.ROTATION_0, 0)
        assertTrue(Discover.until(15) {
            camera.onFrameCaptured(frame)
            Discover.server.state().user(3).get("gender_verification_status").asInt == 0
        })
        Discover.end(main, david)
    }

    @Test
    fun effectButtonOpensTheServersEffectList() {
        val main = Discover.open(3)
        val david = Discover.call(main, 4)

        Discover.view<VideoChatBottomActionView>(main, R.id.bavBottomAction).ivColorFilter.performClick()
        draw(main)

        val strip = Discover.view<EffectListView>(main, R.id.flvEffectList)
        assertEquals(View.VISIBLE, strip.visibility)
        // The effects offered now (Sparkles, Cat ears), after the "no effect" item; not the retired one.
        assertEquals(listOf(0L, 1L, 2L), (strip.rvEffectList.adapter as EffectListView.EffectAdapter).data.map { it.id })
        Discover.end(main, david)
    }

    @Test
    fun effectButtonOnDiscoverOpensTheEffectStrip() {
        val main = Discover.open(3)

        val page = main.supportFragmentManager.fragments.first { it is MainFragment }.requireView()
        page.findViewById<View>(R.id.btnColorFilter).performClick()
        draw(main)

        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.flvEffectList).visibility)
        // While the strip is open, a swipe does not start a chat.
        assertFalse(main.findViewById<NonSwipeableViewPager>(R.id.vpSwipe).isSwipeable)
    }

    /** The screen draws a frame, which starts the strip's slide-in. */
    private fun draw(main: MainActivity) {
        val root = main.window.decorView
        root.draw(Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)))
        AppRun.settle()
    }
}
