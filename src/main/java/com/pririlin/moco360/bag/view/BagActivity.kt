/*
 * Hosts the bag screen: a toolbar, a row of three tab buttons and a pager whose adapter holds one
 * entrance effect fragment. onCreate first wires the view model's error stream, then builds the
 * views, then selects the first tab. Every button click goes through selectPage, which is the one
 * place that recolours the buttons and moves the pager. The activity also implements the
 * fragment's listener interface, and the fragment reaches this activity's BagViewModel through
 * getBagViewModel.
 */
package com.pririlin.moco360.bag.view

import android.os.Bundle

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.pririlin.moco360.R
import com.pririlin.moco360.bag.viewmodel.BagViewModel
import com.pririlin.moco360.base.model.Error
import com.pririlin.moco360.base.view.BaseFragment
import com.pririlin.moco360.store.view.InAppProductAdapter
import com.pririlin.moco360.store.view.InAppProductBaseActivity

import kotlinx.android.synthetic.main.activity_bag.*

class BagActivity : InAppProductBaseActivity<BagViewModel>(BagViewModel::class.java),
    EntranceEffectInBagFragment.OnFragmentInteractionListener {
    override fun getLayout(): Int {
        return R.layout.activity_bag
    }

    // Created in setupViewPager, so it must not be read before initView has run in onCreate.
    private lateinit var mAdapter: InAppProductAdapter<BaseFragment>

    // Built in initFragment and then handed to the adapter, so initFragment has to run before
    // setupViewPager.
    private lateinit var mEntranceEffectInBagFragment: EntranceEffectInBagFragment

    override fun getScreenName(): String? {
        return "My bag entrance"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Error observation is registered before the views are built; LiveData delivers to the
        // observer only while the activity is at least started.
        initViewModel()
        initView()
        // Starts on tab 0, so from the first frame the entrance effect button is white and the
        // other two are dimmed.
        selectPage(0)
    }

    private fun initViewModel() {
        // Only values that are an Error reach onResponseError; anything else emitted on
        // errorObserver is ignored.
        mViewModel.errorObserver.observe(this, Observer { e ->
            if (e is Error) {
                onResponseError(clRoot, R.string.msg_getting_data_from_server_failed, e)
            }
        })
    }

    private fun initView() {
        initToolbarBagView()
        initFragment()
        setupViewPager()

        btnEntranceEffect?.setOnClickListener {
            selectPage(0)
        }

        btnProfileFrame?.setOnClickListener {
            selectPage(1)
        }

        btnFreeGift?.setOnClickListener {
            selectPage(2)
        }
    }

    private fun initFragment() {
        mEntranceEffectInBagFragment = EntranceEffectInBagFragment()
    }

    private fun setupViewPager() {
        mAdapter = InAppProductAdapter(
            supportFragmentManager
        )

        mAdapter.addFragment(mEntranceEffectInBagFragment)

        vpSwipe?.apply {
            // An offscreenPageLimit of 1 keeps the pages next to the current one alive. With
            // isSwipeable cleared, the pager's current item is set through selectPage.
            offscreenPageLimit = 1
            isSwipeable = false
            adapter =
                mAdapter
        }
    }

    // Paints the button at pos white and the other two with the unselected colour, then sets the
    // pager's current item to pos. For example, pos 1 whitens btnProfileFrame, dims the other two
    // and moves the pager to index 1. A pos outside 0..2 changes no colours but is still passed to
    // the pager.
    private fun selectPage(pos: Int) {
        when (pos) {
            0 -> {
                btnEntranceEffect?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                btnProfileFrame?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.in_app_product_unselected_tab_text_50_opacity
                    )
                )
                btnFreeGift?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.in_app_product_unselected_tab_text_50_opacity
                    )
                )
            }
            1 -> {
                btnEntranceEffect?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.in_app_product_unselected_tab_text_50_opacity
                    )
                )
                btnProfileFrame?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
                btnFreeGift?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.in_app_product_unselected_tab_text_50_opacity
                    )
                )
            }
            2 -> {
                btnEntranceEffect?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.in_app_product_unselected_tab_text_50_opacity
                    )
                )
                btnProfileFrame?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.in_app_product_unselected_tab_text_50_opacity
                    )
                )
                btnFreeGift?.setTextColor(
                    ContextCompat.getColor(
                        this,
                        R.color.white
                    )
                )
            }
        }

        vpSwipe?.apply {
            currentItem = pos
        }
    }

    private fun initToolbarBagView() {
        // The shared toolbar setup runs first, and the toolbar is then given the bag icon and the
        // my bag title string.
        initToolbarView()

        ivLogo.setImageDrawable(
            AppCompatResources.getDrawable(
                this,
                R.drawable.ic_bag
            )
        )

        tbTopBar?.apply { tvTitle?.text = resources.getString(R.string.lb_my_bag) }
    }

    // EntranceEffectInBagFragment calls this through its listener, so the fragment and this
    // activity work on the same view model and its LiveData streams.
    override fun getBagViewModel(): BagViewModel? {
        return mViewModel
    }
}
