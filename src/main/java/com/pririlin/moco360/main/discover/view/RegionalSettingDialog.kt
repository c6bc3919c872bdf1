/*
 * Shows a cancelable dialog that lists regions, marks one as selected and, when OK is pressed,
 * saves the chosen region to shared preferences and reports it to analytics. initView picks the
 * starting region and passes it to the inner Adapter. From then on the Adapter holds the current
 * choice and flips isSelected on the same RegionalModel objects the dialog was given. Premium
 * regions can be picked only by premium users or by users who have used the free-for-all feature;
 * for other users a tap goes to the optional store listener. The OK button is attached in show,
 * and cancel clears the flag of the current choice.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.analytic.DiscoverAnalytic
import com.pririlin.moco360.base.model.AppSharedPreference
import com.pririlin.moco360.base.model.UserModel
import com.pririlin.moco360.base.view.BaseDialog
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.main.discover.model.RegionalModel

class RegionalSettingDialog(
        context: Context,
        private val mRegion: ArrayList<RegionalModel>,
        mAppSharedPref: AppSharedPreference,
        private val mHandleGoToStoreListener: View.OnClickListener? = null
) : BaseDialog(context) {
    private val mAppSharedPref = mAppSharedPref

    /**
     * Use a LinearLayoutManager with default vertical that manages the measurement and position of
     * items in the RecyclerView.
     */
    private lateinit var mViewManager: RecyclerView.LayoutManager

    /**
     * Adapter for the [RecyclerView] that lists the regions and keeps track of the selected one.
     */
    private lateinit var mAdapter: Adapter

    /**
     * Reports the saved gender and region to analytics each time the dialog is created, before the
     * user changes anything.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)

        val currentSetting = mAppSharedPref.setting
        val userGender = currentSetting.settingGender
        val userRegional = currentSetting.settingRegional

        DiscoverAnalytic.setPreferences(userGender, userRegional)
    }

    override fun initView() {
        var resultRegional: RegionalModel? = null
        // With an empty list, no region is preselected and the adapter starts with a null choice.
        if (mRegion.isNotEmpty()) {
            val userSelectedRegional = mAppSharedPref.setting.settingRegional

            // Saved region first, then the default one, then the first in the list
            resultRegional = mRegion.find { r -> (userSelectedRegional?.id == r.id) } ?: run {
                // Example: if the saved id is 7, no item has id 7, and the third item is flagged
                // default, the third item is chosen; with no default flagged either, item 0 is
                // used.
                mRegion.find { s -> s.isDefaultSelected }
            } ?: run {
                mRegion[0]
            }

            // The flag is set on the object inside mRegion itself, so its row binds with the
            // selected icon.
            resultRegional?.isSelected = true
        }

        mAdapter = Adapter(mRegion, mAppSharedPref, resultRegional)
        mViewManager = LinearLayoutManager(context)

        // The lookup is nullable, so if the layout lacks rvRegional the list is simply not wired.
        findViewById<RecyclerView?>(R.id.rvRegional)?.apply {
            layoutManager = mViewManager
            adapter = mAdapter
        }
    }

    /**
     * The OK button is set on every show. Its click reads the adapter's current choice, which is
     * null for an empty list, logs it with the saved gender, stores it and closes.
     */
    override fun show() {
        super.show()

        setPositiveButton(
                listener = object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // Comparing with == true makes a missing user count as not having used the
                        // feature.
                        val isUserUsedFreeForAllFeature = mAppSharedPref.userModel?.isUsedFeaturesFree == true;
                        val currentSelectedInRegional = mAdapter.getSelectedRegionalModel()

                        DiscoverAnalytic.trackPreferencesUpdated(mAppSharedPref.setting.settingGender, currentSelectedInRegional, isUserUsedFreeForAllFeature)
                        mAppSharedPref.updateSetting(currentSelectedInRegional)
                        dismiss()
                    }
                },
                resId = R.string.lb_ok
        )
    }

    /**
     * Cancel unselects the adapter's current choice on the shared models; closing through OK
     * leaves the flag set.
     */
    override fun cancel() {
        mAdapter.getSelectedRegionalModel()?.isSelected = false
        super.cancel()
    }

    override fun getLayout(): Int {
        return R.layout.dialog_regional_setting
    }

    /**
     * The models in mRegion are the dialog's own objects, so isSelected changes made here are
     * visible to the dialog and to anyone else holding the list.
     */
    inner class Adapter(
            private val mRegion: ArrayList<RegionalModel>,
            private val mAppSharedPref: AppSharedPreference,
            private var mSelectedRegionalModel: RegionalModel? = null
    ) : BaseRecyclerViewAdapter<RegionalModel, Adapter.ViewHolder>(mRegion) {
        fun getSelectedRegionalModel(): RegionalModel? = mSelectedRegionalModel

        override fun getViewHolder(
                inflater: LayoutInflater,
                parent: ViewGroup,
        ): RegionalSettingDialog.Adapter.ViewHolder {
            // Each row is a fresh item view stretched to full width with wrap-content height. It
            // is tied to the user as read when the holder is created.
            return ViewHolder(RegionalSettingItemListView(parent.context).apply {
                layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT)
            }, mAppSharedPref.userModel)
        }

        inner class ViewHolder(private val v: RegionalSettingItemListView, private val mUser: UserModel?) : BaseViewHolder<RegionalModel>(v) {
            override fun onBind(obj: RegionalModel, position: Int, listener: OnItemClickListener<in RegionalModel>?) {
                v.apply {
                    ivIcon?.setImageResource(if (obj.isSelected) R.drawable.shape_report_selected_circle_bg else R.drawable.shape_report_unselected_circle_bg)
                    tvCountryName?.text = obj.name
                    // The free label appears on non-premium regions only while the user has not
                    // used the free-for-all feature; a null user counts as not having used it.
                    tvFree?.visibility = if (!obj.isPremium && mUser?.isUsedFeaturesFree != true) View.VISIBLE else View.GONE
                    lnRoot?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // If user not yet use free for all feature -> check if this regional need to be purchase to use
                            if (mUser?.isUsedFeaturesFree != true && obj.isPremium) {
                                // Check user premium or not
                                if (mUser?.isPremium == true) {
                                    // Unmarks the old choice by matching its id, marks the tapped
                                    // region, then redraws every row so both icons change.
                                    mRegion.find { r -> mSelectedRegionalModel != null && r.id == mSelectedRegionalModel!!.id }?.apply {
                                        isSelected = false;
                                    }
                                    obj.isSelected = true;
                                    mSelectedRegionalModel = obj;
                                    notifyDataSetChanged();
                                } else {
                                    mHandleGoToStoreListener?.onClick(view);
                                }
                            } else {
                                // Same selection swap as the premium branch: the old choice is
                                // cleared by id, the tapped region is marked and all rows are
                                // rebound.
                                mRegion.find { r -> mSelectedRegionalModel != null && r.id == mSelectedRegionalModel!!.id }?.apply {
                                    isSelected = false
                                }
                                obj.isSelected = true;
                                mSelectedRegionalModel = obj;
                                notifyDataSetChanged();
                            }
                        }
                    })
                }
            }
        }
    }
}
