/*
 * Shows a two-column grid of entrance effects that the user can preview and rent with coins, with
 * the host activity supplying the view model, toolbar, animation view and coin purchase flow. The
 * purchase-result observer is registered in onCreate, while the grid, click handlers and download
 * observer are set up in onViewCreated. A preview either plays the cached frames and audio at once
 * or queues the missing files and records the gift id on the adapter. The download observer plays
 * the preview only when a finished download matches that id. The purchase observer finds the
 * rented item through its isSelected flag.
 */
package com.pririlin.moco360.store.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.IAPAnalytic
import com.pririlin.moco360.bag.view.BagActivity
import com.pririlin.moco360.base.model.AnimDownloadManager
import com.pririlin.moco360.base.model.AppConfig
import com.pririlin.moco360.base.model.Logger
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.base.view.ToolbarView
import com.pririlin.moco360.main.discover.model.GiftModel
import com.pririlin.moco360.main.discover.view.VideoChatAnimManagerView
import com.pririlin.moco360.store.viewmodel.InAppProductViewModel

class EntranceEffectProductFragment : BaseFragment() {

    /**
     * Set only between onAttach and onDetach, so every use goes through a safe call and does
     * nothing while detached.
     */
    var mListener: OnFragmentInteractionListener? = null
    /**
     * Assigned in initView, so it must not be read before onViewCreated has run.
     */
    lateinit var mArrayListGiftModel: ArrayList<GiftModel>
    private lateinit var mViewManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: EntranceEffectProductAdapter
    private var mDialog: AppCompatDialog? = null

    /**
     * Fails fast with a RuntimeException when the host does not implement the listener, since
     * every feature here depends on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Runs after onAttach, so mListener is already set when initViewModel registers its observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_entrance_effect_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the observer below, because the observer uses the lateinit mAdapter and
        // LiveData can deliver a stored value as soon as observe is called.
        initView()

        AnimDownloadManager.getInstance(view.context).downloadGiftSuccessObserver.observe(
            viewLifecycleOwner,
            Observer { downloadModel ->
                mAdapter.showProgress(downloadModel.id, false)
                // Each download event clears its own spinner, but only the gift last previewed
                // plays. For example, with showAnimId 12, an event for id 7 hides 7's progress and
                // stops here.
                if (mAdapter.showAnimId?.toString() != downloadModel.id) {
                    return@Observer
                }
                mListener?.let { listener ->
                    listener.onGetInAppProductViewModel()?.let { viewModel ->
                        viewModel.appShareData?.let { appShareData ->
                            appShareData.findEntranceEffect(downloadModel.id.toLong())?.let { gift ->
                                val animImages = AnimDownloadManager.getAnimPathsById(
                                    view.context,
                                    downloadModel.id,
                                    gift.extension.animFrames
                                )
                                // Unlike the preview path, the audio lookup here runs even for
                                // gifts without audio, and the hasAudio check below makes a null
                                // result acceptable.
                                val animAudioUri =
                                    AnimDownloadManager.getAnimAudioById(view.context, downloadModel.id)
                                // Frames and audio arrive as separate downloads, so the first of
                                // the two to finish finds the other still missing and returns
                                // here; playback happens on the event for the second one. An
                                // effect without audio plays once its frames are in.
                                if (!animImages.isEmpty() && (animAudioUri != null || !gift.hasAudio)) {
                                    Logger.d("Download  -> Show anim ${mAdapter.showAnimId}")
                                    showEntranceEffectAnimation(animImages, animAudioUri, gift)
                                }
                            }
                        }
                    }
                }
            }
        )
    }

    /**
     * Copies the cached coin balance into the toolbar counter; it is called after a successful
     * rent so the label matches the local deduction.
     */
    override fun onUpdateCoin() {
        val coinAmount = mListener?.onGetInAppProductViewModel()?.appSharedPref?.userModel?.coinAmount
        mListener?.onGetToolBarView()?.let {
            it.tvCoinsNumber?.text = coinAmount.toString()
        }
    }

    private fun initView() {
        val viewModel = mListener?.onGetInAppProductViewModel()

        // A missing user or extension counts as level 0, so any effect with a positive minLevel is
        // marked as not reachable.
        val userLevel = viewModel?.appSharedPref?.userModel?.extension?.level ?: 0
        val entranceEffects = viewModel?.appShareData?.entranceEffects ?: arrayListOf()
        mArrayListGiftModel = entranceEffects
        mArrayListGiftModel.forEach {
            // For example, minLevel 5 with user level 3 sets isEnoughLevel to false.
            it.isEnoughLevel = it.minLevel <= userLevel
        }

        // The same GridLayoutManager instance is handed to the adapter and to the RecyclerView
        // below, so both use one two-column layout.
        mViewManager = GridLayoutManager(context, 2)
        mAdapter = EntranceEffectProductAdapter(
            mViewManager as GridLayoutManager,
            mArrayListGiftModel
        )

        mAdapter.setOnShowPreviewClickListener(object : EntranceEffectProductAdapter.OnShowPreviewClickListener {
            override fun onShowPreview(giftModel: GiftModel) {
                // Non-animated gifts have nothing to preview, so tapping them does nothing.
                if (giftModel.isAnim) {

                    context?.let { context ->
                        val animImages = AnimDownloadManager.getAnimPathsById(
                            context,
                            giftModel.id.toString(),
                            giftModel.extension.animFrames
                        )
                        // Gifts without audio skip the lookup, so a null URI then means "not
                        // needed" rather than "not downloaded".
                        val animAudioUri = if (giftModel.hasAudio) {
                            AnimDownloadManager.getAnimAudioById(
                                context,
                                giftModel.id.toString()
                            )
                        } else {
                            null
                        }

                        if (!animImages.isEmpty() && (animAudioUri != null || !giftModel.hasAudio)) {
                            showEntranceEffectAnimation(animImages, animAudioUri, giftModel)
                        } else {
                            // Download whatever is still missing, then show the animation once it arrives
                            mAdapter.showProgress(giftModel.id.toString(), true)
                            val downloadManager = AnimDownloadManager.getInstance(context)
                            // Recording the id after starting the spinner lets the download
                            // observer in onViewCreated recognise this gift when its files finish.
                            mAdapter.showAnimId = giftModel.id
                            // Only the missing parts are queued at the highest priority. For
                            // example, frames already cached with audio absent queues just the
                            // audio URL.
                            when {
                                animImages.isEmpty() && animAudioUri == null -> {
                                    downloadManager.addToHighestPriorityList(giftModel.giftAudioUrl)
                                    downloadManager.addToHighestPriorityList(giftModel.giftImageUrl)
                                }
                                animImages.isEmpty() && animAudioUri != null -> {
                                    downloadManager.addToHighestPriorityList(giftModel.giftImageUrl)
                                }
                                !animImages.isEmpty() && animAudioUri == null -> {
                                    downloadManager.addToHighestPriorityList(giftModel.giftAudioUrl)
                                }
                                else -> {
                                    // do nothing
                                }
                            }
                        }
                    }
                }
            }
        })

        requireView().findViewById<RecyclerView>(R.id.rvProducts)?.let {
            it.setHasFixedSize(true)
            it.layoutManager = mViewManager
            it.adapter = mAdapter

            val offsetPx = it.resources.getDimensionPixelSize(R.dimen.default_spacing)
            // Adds the default spacing between grid cells as a pixel offset.
            val itemDecorder = OneTimeProductSpaceItemDecorder(offsetPx)
            it.addItemDecoration(itemDecorder)
        }

        requireView().findViewById<TextView>(R.id.tvBuyCoins)?.setOnClickListener {
            mListener?.onBuyCoin()
        }

        // Renting needs an item selected in the adapter; with none selected the tap does nothing.
        requireView().findViewById<TextView>(R.id.tvRend)?.setOnClickListener { _ ->
            val selectedItem = mAdapter.getSelectedItem()

            selectedItem?.let {

                // An unknown balance counts as 0 coins, so the purchase branch cannot run without
                // a known balance.
                val coinAmount = viewModel?.appSharedPref?.userModel?.coinAmount ?: 0L
                // For example, 100 coins against a priceInCoin of 120 records a failed purchase
                // and opens the out-of-coin dialog instead of calling the view model.
                if (coinAmount >= selectedItem.priceInCoin) {
                    viewModel?.buyEntranceEffect(selectedItem, selectedItem.product, "Garage Store")
                    // The spinner stays up until buyEntranceEffectObserver emits a result and
                    // initViewModel dismisses it.
                    showProgressBar()
                } else {
                    IAPAnalytic.trackProductPurchaseFailed(getScreenName()!!, "IAP", "Property - ${selectedItem.giftName}", selectedItem.giftAmount.toFloat(), "Coins", true )
                    onCreateOutOfCoinDialog()?.show()
                }

            }
        }

        requireView().findViewById<ImageView>(R.id.ivBag)?.setOnClickListener {
            val intent = Intent(context, BagActivity::class.java)
            startActivity(intent)
        }
    }

    private fun initViewModel() {
        // Skips registration while the host is finishing, because the view model would outlive any
        // dialog shown from it.
        if (isActivityFinishing()) {
            return
        }
        // Bound to the fragment's own lifecycle rather than the view's, since it is registered
        // before any view exists.
        mListener?.onGetInAppProductViewModel()?.buyEntranceEffectObserver?.observe(this,
            Observer { data ->
                data?.expectedData.let {
                    // Only a Pair whose first value is an Int is a coin cost, which the host
                    // activity's observer (registered first) has already deducted locally; any
                    // other payload skips the dialog but still dismisses the progress bar.
                    if (it is Pair<*, *> && it.first is Int) {
                        onUpdateCoin()

                        // The rented item is found by its isSelected flag on the shared list, the
                        // same selection the rent button read.
                        val selectedProduct = mArrayListGiftModel.firstOrNull { it.isSelected } ?: return@Observer
                        activity?.let {
                            SuccessfullyRentedDialog(it, selectedProduct, {
                                // Share Entrance Effect
                                val content = ShareLinkContent.Builder()
                                    .setContentUrl(Uri.parse(AppConfig.getEntranceEffectShareUrl(selectedProduct.extension.shareThumbUrl)))
                                    .setQuote(this.getString(R.string.msg_share_entrance_effect, selectedProduct.name))
                                    .build()
                                // Opens the Facebook share dialog with the effect's share link and
                                // a quote naming the effect.
                                ShareDialog.show(this, content)
                            }).show()
                        }
                    }
                }

                dismissProgressBar()
            })
    }

    /**
     * Plays the effect on the host's shared animation view. The same call serves previews of
     * cached effects and previews whose downloads have just finished.
     */
    fun showEntranceEffectAnimation(imageList: ArrayList<String>?, audioUri: Uri?, giftModel: GiftModel) {
        // Frames are required, and audio too when the effect has it; with either missing nothing
        // is shown.
        if (imageList.isNullOrEmpty() || (audioUri == null && giftModel.hasAudio)) {
            return
        }
        mListener?.onGetVideoChatAnimManagerView()?.apply {
            // The overlay takes touches only while the effect plays, so it blocks taps on the
            // store underneath during that time.
            isClickable = true
            isFocusable = true
            add(
                VideoChatAnimManagerView.SequenceImageAnimData(
                    imageList,
                    giftModel.extension.animWidth,
                    giftModel.extension.animHeight,
                    giftModel.extension.animDurationPerFrame,
                    true,
                    false,
                    audioUri,
                    "",
                    giftModel.giftThumbUrl))

            // Per-frame duration times frame count gives the total play time passed to postDelayed
            // in milliseconds. For example, 40 ms per frame over 50 frames makes the view
            // clickable for 2000 ms.
            val showAnimDuration = giftModel.extension.animDurationPerFrame * giftModel.extension.animFrames
            postDelayed({
                isClickable = false
                isFocusable = false
            }, showAnimDuration)
        }
    }

    /**
     * The same "Garage Store" label is passed as the purchase source in the rent handler and used
     * in the failure analytics.
     */
    override fun getScreenName(): String? = "Garage Store"

    /**
     * Any method may return null; each caller uses safe calls, so a host without a view model,
     * toolbar or animation view makes the related feature do nothing.
     */
    interface OnFragmentInteractionListener {
        fun onGetInAppProductViewModel(): InAppProductViewModel?
        fun onGetToolBarView(): ToolbarView?
        fun onBuyCoin()
        fun onGetVideoChatAnimManagerView(): VideoChatAnimManagerView?
    }

}
