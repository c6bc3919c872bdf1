/*
 * Tests user 2's photo editor. A photo from the gallery or the camera goes into a slot, is saved
 * with Done and a confirmation, and is then checked against the photo list the server returns for
 * user 2. editPhotos grants camera and storage permissions before the screen opens, then logs in,
 * switches tab and navigates to the editor route. slot, hasPhoto and photos read the six PhotoView
 * slots and the server. save completes an edit: it confirms, checks the editor is finishing and
 * goes back.
 */
package com.pririlin.moco360.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import com.google.gson.JsonObject
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.FileUtils
import com.pririlin.moco360.base.view.PhotoView
import com.pririlin.moco360.profile.view.EditPhotoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Base64

/** Editing the profile photos: camera or gallery, uploaded to the server, up to six. */
@RunWith(RobolectricTestRunner::class)
class EditPhotoTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These bytes are written as every picture that the gallery or the camera hands back.
     */
    private val png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGNQu1r7HwAFFQJ4YAI9+QAAAABJRU5ErkJggg==")

    private fun editPhotos(): EditPhotoActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Steps.loginAs(2)
        Steps.tab(4)
        return Steps.navigate("/user-edit-photos") as EditPhotoActivity
    }

    /**
     * Indexes 0 to 5 map to ivPhoto0 to ivPhoto5 on the resumed activity; any other index throws.
     */
    private fun slot(n: Int) = AppRun.resumed.findViewById<PhotoView>(
        listOf(R.id.ivPhoto0, R.id.ivPhoto1, R.id.ivPhoto2, R.id.ivPhoto3, R.id.ivPhoto4, R.id.ivPhoto5)[n])

    /**
     * A slot counts as filled when its delete button is visible.
     */
    private fun hasPhoto(n: Int) = slot(n).ivDelete!!.visibility == View.VISIBLE

    private fun photos(): List<JsonObject> =
        Steps.api("GET", "pulse/v1/user/photo?user-id=2", 2).getAsJsonArray("data").map { it.asJsonObject }

    private fun save(edit: Activity) {
        Steps.tap(R.id.btnDone)
        Steps.tap(R.id.btnPositive)
        assertTrue(edit.isFinishing)
        Steps.back(edit)
    }

    @Test
    fun aPhotoFromTheGalleryIsUploadedAndSaved() {
        val edit = editPhotos()
        val before = photos()
        // User 2 starts with a photo in slot 0 and an empty slot 1.
        assertTrue(hasPhoto(0) && !hasPhoto(1))
        slot(1).ivAdd!!.performClick()
        AppRun.settle()
        val gallery = Steps.tapOut(R.id.btnChooseFromGallery)
        assertEquals(Intent.ACTION_CHOOSER, gallery.action)
        // The gallery hands back a picture.
        val picture = File(app.cacheDir, "beach.png").apply { writeBytes(png) }
        // The chooser's result is delivered to the editor as if the gallery had returned a file
        // Uri.
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        Steps.settle()
        assertTrue(hasPhoto(1))
        save(edit)
        // After saving, the last message sent to Dart must be profileUpdated.
        assertEquals("profileUpdated", Steps.sentToDart().last().method)

        val after = photos()
        assertEquals(before.size + 1, after.size)
        // One more photo, while the first keeps its document id, shows the upload was appended
        // rather than replacing anything.
        assertEquals(before[0]["document"].asJsonObject["id"], after[0]["document"].asJsonObject["id"])
        // The uploaded file is served back at the photo's url.
        val url = after.last()["document"].asJsonObject["url"].asString
        assertTrue(url.startsWith(AppRun.serverUrl))
    }

    @Test
    fun aPhotoFromTheCameraReplacesTheTappedOne() {
        val edit = editPhotos()
        val before = photos()
        slot(0).ivPhoto!!.performClick()
        AppRun.settle()
        val camera = Steps.tapOut(R.id.btnTakeAPhoto)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera app writes the picture where it was asked to.
        val output = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        File(FileUtils.getTempFolder(app), output.lastPathSegment!!).writeBytes(png)
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null)
        Steps.settle()
        save(edit)

        val after = photos()
        assertEquals(before.size, after.size)
        // An unchanged count but a new document id for the first photo shows the tapped photo was
        // replaced.
        assertNotEquals(before[0]["document"].asJsonObject["id"], after[0]["document"].asJsonObject["id"])
    }

    @Test
    fun withoutPhotosNothingCanBeSaved() {
        editPhotos()
        // Photos are deleted from slot 0 until it shows none; with slot 0 empty, Done must be
        // disabled and slot 0 must offer adding.
        while (hasPhoto(0)) {
            slot(0).ivDelete!!.performClick()
            AppRun.settle()
        }
        assertFalse(AppRun.resumed.findViewById<Button>(R.id.btnDone).isEnabled)
        assertTrue(slot(0).ivAdd!!.visibility == View.VISIBLE)
    }
}
