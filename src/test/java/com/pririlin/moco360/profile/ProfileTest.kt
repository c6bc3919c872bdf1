/*
 * Robolectric tests open ProfileActivity in three ways: a navigate call from Dart for another
 * user, the content intent of a push notification for the logged-in user, and a tap on the avatar
 * that starts ImageViewerActivity. Assertions read on-screen texts through AppRun.texts and view
 * visibility through the visible helper. Those flags tell another user's profile, with add-friend
 * shown and edit hidden, from one's own. After leaving a screen, Steps.back hands its result to
 * the screen below, and the last call sent to Dart is then checked.
 */
package com.pririlin.moco360.profile

import android.app.NotificationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.firebase.messaging.RemoteMessage
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.PhotoModel
import com.pririlin.moco360.base.view.ImageViewerActivity
import com.pririlin.moco360.fcm.model.AppFirebaseMessagingService
import com.pririlin.moco360.profile.view.ProfileActivity
import com.pririlin.moco360.setting.view.GeneralActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** Profiles in the native ProfileActivity: another user's, my own, and photos full screen. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {
    /**
     * True only for View.VISIBLE; INVISIBLE and GONE both count as hidden. It reads the view's own
     * flag, so a view inside a hidden parent still counts as visible.
     */
    private fun visible(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun anotherUsersProfileShowsWhoTheyAre() {
        Steps.loginAs(3)
        Steps.tab(4)
        val profile = Steps.navigate("/user-profile", mapOf("user-id" to 2, "is-friend" to false))
        assertTrue(profile is ProfileActivity)
        val texts = AppRun.texts()
        // A stranger sees the first letters of the name only.
        assertTrue(texts.toString(), texts.any { it.endsWith("Ben C*****") })
        // The expected age is computed at run time from the current calendar year, so the
        // assertion does not go stale as years pass.
        assertTrue(texts.toString(), "${Calendar.getInstance().get(Calendar.YEAR) - 1995}, Male" in texts)
        assertTrue(texts.toString(), "United Kingdom" in texts)
        assertTrue(profile.findViewById<TextView>(R.id.tvInterests).text.toString().startsWith("Music, Movies, Sports"))
        assertTrue(visible(profile, R.id.btnAddFriend) && !visible(profile, R.id.ivEditProfile))
        // Back tells the Flutter page to refresh the relationship.
        Steps.tap(R.id.ivBack)
        // The back-arrow tap finishes the profile; Steps.back then delivers its result, which is
        // when the refresh call reaches Dart.
        Steps.back(profile)
        assertEquals("refreshRelationship", Steps.sentToDart().last().method)
    }

    @Test
    fun myProfileOpensFromTheProfileNotification() {
        Steps.loginAs(3)
        // The push a user gets once their profile is verified (type 13); its notification opens the profile.
        Robolectric.setupService(AppFirebaseMessagingService::class.java)
            .onMessageReceived(RemoteMessage("fcm", mapOf("type" to "13", "title" to "Pulse", "body" to "You are verified")))
        // Settling runs the main looper so the work the service posted, including building the
        // notification, is done before the manager is read.
        AppRun.settle()
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        // The last posted notification is the one just built; AppRun.follow starts the intent
        // saved in its PendingIntent and returns the resulting screen.
        val notification = shadowOf(manager).allNotifications.last()
        val profile = AppRun.follow(shadowOf(notification.contentIntent).savedIntent)
        assertTrue(profile is ProfileActivity)
        val texts = AppRun.texts()
        assertTrue(texts.toString(), texts.any { it.endsWith("Chloe Martin") })
        assertTrue(texts.toString(), "France" in texts)
        assertTrue(visible(profile, R.id.ivEditProfile) && visible(profile, R.id.ivUpdateAvatar) && visible(profile, R.id.tvUserIdValue))
        assertTrue(!visible(profile, R.id.btnAddFriend) && !visible(profile, R.id.ivMoreAction))
        // Not premium: the VIP banner offers it.
        assertTrue(visible(profile, R.id.vpPremiumPager))
        // A name edited from here shows once the edit is saved.
        val edit = Steps.tap(R.id.ivEditProfile)
        // Steps.tap returned the edit screen the tap started, so its field is set on that activity
        // directly.
        edit.findViewById<EditText>(R.id.etFirstName).setText("Cleo")
        Steps.tap(R.id.btnDone)
        Steps.tap(R.id.btnPositive)
        Steps.back(edit)
        // Once the edit's result is handed back, the profile shows the new first name with the
        // unchanged last name.
        assertTrue(AppRun.texts().toString(), AppRun.texts().any { it.endsWith("Cleo Martin") })
        assertTrue(Steps.tap(R.id.ivSetting) is GeneralActivity)
    }

    @Test
    fun avatarOpensFullScreenAndATapClosesIt() {
        Steps.loginAs(3)
        Steps.tab(4)
        Steps.navigate("/user-profile", mapOf("user-id" to 2, "is-friend" to false))
        val viewer = Steps.tap(R.id.ivAvatar)
        assertTrue(viewer is ImageViewerActivity)
        val pager = viewer.findViewById<ViewPager>(R.id.vpImageViewer)
        // The viewer gets its photos as a serializable extra; a single page is expected, and its
        // URL is checked below.
        assertEquals(1, pager.adapter!!.count)
        @Suppress("UNCHECKED_CAST")
        val photos = viewer.intent.getSerializableExtra("INTENT_PHOTO_LIST") as ArrayList<PhotoModel>
        assertTrue(photos[0].document.url.endsWith("/ben.png"))
        // Clicking the page's view closes the viewer, which shows as finishing once the looper has
        // run.
        pager.getChildAt(0).performClick()
        AppRun.settle()
        assertTrue(viewer.isFinishing)
    }
}
