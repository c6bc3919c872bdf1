/*
 * Reads the photo list and selected index from the intent and opens a ViewPager at that index.
 * Only the page at that index gets the shared-element name, and only that page loads its image
 * through the activity, so the transition is tied to it alone. Tapping any page runs the return
 * transition and finishes.
 */
package com.pririlin.moco360.base.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.model.PhotoModel

/**
 * Full-screen photos, swiped one by one, opening on the selected one with a shared-element
 * transition from the tapped view.
 */
class ImageViewerActivity : BaseActivity() {

    companion object {
        private const val INTENT_PHOTO_LIST = "INTENT_PHOTO_LIST"
        private const val INTENT_SELECTED_POSITION = "INTENT_SELECTED_POSITION"
        const val VIEW_NAME_IMAGE = "VIEW_NAME_IMAGE"

        /**
         * The shared element's name should be VIEW_NAME_IMAGE, the name of the selected photo here.
         */
        fun startActivity(activity: Activity, photoList: ArrayList<PhotoModel>, selectedPosition: Int, sharedElement: Pair<View, String>) {
            val intent = Intent(activity, ImageViewerActivity::class.java)
            // This ArrayList goes in as a Serializable extra and comes back through
            // getSerializableExtra.
            intent.putExtra(INTENT_PHOTO_LIST, photoList)
            intent.putExtra(INTENT_SELECTED_POSITION, selectedPosition)

            // Carries the shared element into the new activity; without these options no
            // transition would run.
            val activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, sharedElement)
            ActivityCompat.startActivity(activity, intent, activityOptions.toBundle())
        }
    }

    override fun getScreenName(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setupTransition(R.transition.profile_image_transition)
        setContentView(R.layout.activity_image_viewer)

        @Suppress("UNCHECKED_CAST")
        val photos = intent.getSerializableExtra(INTENT_PHOTO_LIST) as? ArrayList<PhotoModel> ?: arrayListOf()
        // Defaults to the first page when the extra is absent.
        val selectedPosition = intent.getIntExtra(INTENT_SELECTED_POSITION, 0)

        findViewById<ViewPager>(R.id.vpImageViewer)?.run {
            adapter = ImagePagerAdapter(photos, selectedPosition)
            // Set after the adapter, so the pager opens on the selected page instead of the first.
            currentItem = selectedPosition
        }
    }

    /**
     * mSelectedPosition marks the one page that takes part in the transition.
     */
    private inner class ImagePagerAdapter(
        private val mPhotos: List<PhotoModel>,
        private val mSelectedPosition: Int
    ) : PagerAdapter() {

        override fun getCount() = mPhotos.size

        /**
         * Each page's key object is the ImageView itself, as returned by instantiateItem.
         */
        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                // Every page, not only the selected one, finishes with the return transition on
                // tap.
                setOnClickListener { supportFinishAfterTransition() }
            }
            // destroyItem removes this same view, because the view is the page's key object.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            val url = mPhotos[position].document.url
            if (position == mSelectedPosition) {
                // The enter transition waits for this image (see ImageUtils.loadImage).
                ViewCompat.setTransitionName(imageView, VIEW_NAME_IMAGE)
                ImageUtils.loadImage(this@ImageViewerActivity, imageView, url)
            } else {
                // Other pages load without the activity, so they do not affect the transition.
                ImageUtils.loadImage(imageView, url)
            }
            return imageView
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
