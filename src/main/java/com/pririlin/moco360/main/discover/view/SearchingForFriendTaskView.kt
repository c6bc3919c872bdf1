/*
 * Custom view for a task card. It shows a reward multiplier, a task description, a completed/total
 * count with a progress bar, and three circular profile images. onCreateView caches the text and
 * progress views, so bind works only after the layout is inflated. Both public methods take
 * suppliers instead of values and call each supplier once per call.
 */
package com.pririlin.moco360.main.discover.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.pririlin.moco360.R
import com.pririlin.moco360.base.model.ImageUtils
import com.pririlin.moco360.base.view.BaseView

class SearchingForFriendTaskView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
) : BaseView(context, attrs) {
    private lateinit var tvXNumber: TextView;
    private lateinit var tvTaskDes: TextView
    private lateinit var pbTaskProgress: ProgressBar
    private lateinit var tvCompleteNumber: TextView

    override fun getLayout(): Int =
        R.layout.view_searching_for_friend_task

    override fun getRoot(): ViewGroup {
        return this
    }

    override fun onCreateView(v: View, attrs: AttributeSet?) {
        v.apply {
            this@SearchingForFriendTaskView.tvXNumber = findViewById(R.id.tvXNumber)
            this@SearchingForFriendTaskView.tvTaskDes = findViewById(R.id.tvTaskDes)
            this@SearchingForFriendTaskView.tvCompleteNumber = findViewById(R.id.tvCompleteNumber)
            this@SearchingForFriendTaskView.pbTaskProgress = findViewById(R.id.pbTaskProgress)
        }
    }

    /**
     * The percentage uses integer math. Example: 3 of 5 gives 300 / 5 = 60, and 1 of 3 gives 33
     * because the fraction is dropped.
     */
    fun bind(freeCallReward: () -> Int, numberOfCompletedTask: () -> Int, numberOfTask: () -> Int) {
        val completedTask = numberOfCompletedTask()
        val totalTask = numberOfTask()
        val percentage = (completedTask * 100) / totalTask

        // A value outside 0..100, such as 7 of 5 giving 140, leaves the bar at its previous
        // progress while the text still shows the counts.
        if (percentage in 0..100) {
            this.pbTaskProgress.progress = percentage
        }
        // Shows the raw counts, e.g. "3/5".
        this.tvCompleteNumber.text = "$completedTask/$totalTask"
        this.tvXNumber.text = context.getString(R.string.lb_x_number, freeCallReward.invoke())
        this.tvTaskDes.text = context.getString(R.string.lb_complete_number_random_matches, totalTask)
    }

    fun loadGirlImage(urlList: (() -> List<String>)) {
        val list = urlList.invoke()
        // All three image slots get a load call. Indexes past the list's end use an empty url, so
        // with two urls the third slot still loads "".
        for (index in 0..2) {
            val imgUrl = if (index in list.indices) {
                list[index]
            } else {
                ""
            }

            when (index) {
                // Each slot is looked up by id on every call, since these image views are not
                // cached in fields.
                0 -> loadGirlImage(imgUrl, findViewById(R.id.ivFemale1))
                1 -> loadGirlImage(imgUrl, findViewById(R.id.ivFemale2))
                2 -> loadGirlImage(imgUrl, findViewById(R.id.ivFemale3))
            }
        }
    }

    /**
     * DiskCacheStrategy.DATA makes Glide cache the fetched source data on disk rather than the
     * transformed image.
     */
    private fun loadGirlImage(url: String, iv: ImageView) {
        ImageUtils.loadCircleImage(
                iv,
                url,
                DiskCacheStrategy.DATA,
                0,
                false
        )
    }
}
