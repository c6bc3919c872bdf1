/*
 * Shows the user's owned entrance effects in a two-column grid and lets one be chosen. The
 * fragment has no view model of its own; it borrows the host's BagViewModel through
 * OnFragmentInteractionListener, and onAttach requires the host to implement it. onCreate
 * subscribes to the bag and set-effect streams, and onViewCreated builds the grid and then
 * requests the list. The bag result stops the refresh spinner and toggles the empty label. Tapping
 * an item that is not chosen sends setEffect and shows a progress bar; the set-effect result
 * dismisses the bar and marks the confirmed item as selected.
 */
package com.pririlin.moco360.bag.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pririlin.moco360.R
import com.pririlin.moco360.bag.model.ProductInBagModel
import com.pririlin.moco360.bag.viewmodel.BagViewModel
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.store.view.OneTimeProductSpaceItemDecorder

import java.util.ArrayList

class EntranceEffectInBagFragment : BaseFragment() {
    override fun getScreenName(): String? {
        return null
    }

    /**
     * Set in onAttach and cleared in onDetach. Every use goes through a safe call, so calls made
     * while detached do nothing.
     */
    private var mListener: OnFragmentInteractionListener? = null
    private lateinit var mViewManager: RecyclerView.LayoutManager
    private lateinit var mAdapter: ProductInBagAdapter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            mListener = context
        } else {
            // A host that does not implement the listener fails at attach time.
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViewModel()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_entrance_effect_in_bag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        getEntranceEffectProduct()
    }

    private fun initViewModel() {
        // When the activity is finishing, no observers are registered.
        if (isActivityFinishing()) return

        // The callbacks use mAdapter and requireView, which exist only after onViewCreated. They
        // are still registered here because LiveData delivers only to a started owner, and a
        // fragment starts after its view is created.
        mListener?.getBagViewModel()?.getBagObserver?.observe(this, Observer { uiData ->
            try {
                mAdapter.setData(uiData.data.entranceEffectList, true)
                setRefreshing(
                    requireView().findViewById(R.id.srlProducts),
                    false
                )
            } finally {
                // Placed in finally so the empty label follows the adapter's item count even if
                // setData or setRefreshing throws: zero items shows tvEmpty, and one or more hides
                // it.
                requireView().findViewById<TextView>(R.id.tvEmpty)?.visibility =
                    if (mAdapter.itemCount > 0) View.GONE else View.VISIBLE
            }
        })

        mListener?.getBagViewModel()?.setEffectObserver?.observe(this, Observer { uiData ->
            try {
                // The item is marked only when the call reported success and expectedData holds a
                // Long id; otherwise the selection stays as it was.
                if (uiData.data && uiData.expectedData != null && uiData.expectedData is Long) {
                    mAdapter.selectItemById(uiData.expectedData as Long)
                }
            } finally {
                // Runs on success and on failure alike, pairing with the showProgressBar call in
                // setEntranceEffect.
                dismissProgressBar()
            }
        })
    }

    private fun initView() {

        val spacingInPixels: Int = resources.getDimensionPixelSize(R.dimen.default_spacing)

        // Two columns; the adapter receives this same manager, cast back to GridLayoutManager.
        mViewManager = GridLayoutManager(context, 2)
        mAdapter = ProductInBagAdapter(mViewManager as GridLayoutManager, ArrayList())

        mAdapter.setOnItemClickListener { view: View, obj: ProductInBagModel, position: Int ->

            if (obj.choose) {
                return@setOnItemClickListener
            }

            setEntranceEffect(obj.userGiftId, obj.id)
            // The stored user extension gets the gift id at once, without waiting for the
            // set-effect result.
            mListener?.getBagViewModel()?.appSharedPref?.userModel?.extension?.entranceEffectId = obj.gift.id
        }

        mAdapter.setOnItemInteractListener(object : ProductInBagAdapter.OnItemInteractListener {
            // When the adapter reports expired items, the whole list is fetched again.
            override fun onItemListExpired() {
                getEntranceEffectProduct()
            }
        })

        requireView().findViewById<RecyclerView?>(R.id.rvProducts)?.apply {
            setHasFixedSize(true)
            layoutManager = mViewManager
            adapter = mAdapter
            addItemDecoration(OneTimeProductSpaceItemDecorder(spacingInPixels))
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlProducts)?.apply {
            setColorSchemeColors(
                ContextCompat.getColor(
                    activity!!,
                    R.color.colorPrimary
                )
            )
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.srlProducts)?.setOnRefreshListener(
            SwipeRefreshLayout.OnRefreshListener {
                getEntranceEffectProduct()
            })
    }

    /**
     * Turns the spinner on and asks only for the entrance effect category; the bag observer turns
     * the spinner off when the result arrives.
     */
    private fun getEntranceEffectProduct() {
        setRefreshing(
            requireView().findViewById(R.id.srlProducts),
            true
        )

        mListener?.getBagViewModel()?.getBag(arrayListOf(ENTRANCE_EFFECT))
    }

    /**
     * choose receives the item's id and userGiftId the owned gift's id; the progress bar stays up
     * until setEffectObserver fires.
     */
    private fun setEntranceEffect(userGiftId: Long, choose: Long) {
        mListener?.getBagViewModel()?.setEffect(userGiftId, choose)
        showProgressBar()
    }

    interface OnFragmentInteractionListener {
        fun getBagViewModel(): BagViewModel?
    }

    companion object {
        private val ENTRANCE_EFFECT: String = "entrance_effect"
    }
}
