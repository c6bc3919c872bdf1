/*
 * Binds each language to a text row and marks with a check icon the row whose code equals the code
 * given at construction. Taps on any other row go to the base adapter's item click listener. Taps
 * on the marked row do nothing. The selected code is fixed for the adapter's lifetime, so the mark
 * does not move while the list is shown.
 */
package com.pririlin.moco360.setting.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.setting.model.LanguageItemModel

class LanguageAdapter(mLanguages: ArrayList<LanguageItemModel>, private val mSelectedLanguage: String): BaseRecyclerViewAdapter<LanguageItemModel, LanguageAdapter.ViewHolder>(mLanguages) {

    override fun getViewHolder(inflater: LayoutInflater, parent: ViewGroup): LanguageAdapter.ViewHolder {
        val view = inflater.inflate(R.layout.view_language_item_list, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(view: View): BaseRecyclerViewAdapter.BaseViewHolder<LanguageItemModel>(view) {

        var tvLanguage = itemView.findViewById<TextView>(R.id.tvLanguage)

        override fun onBind(obj: LanguageItemModel, position: Int, listener: OnItemClickListener<LanguageItemModel>?) {
            // Resource id 0 removes the end drawable, which clears a check left over from an
            // earlier binding of a recycled view.
            val selectedIcon = if(obj.languageCode == mSelectedLanguage) R.drawable.ic_check_green_24dp else 0
            tvLanguage.setCompoundDrawablesWithIntrinsicBounds(0, 0, selectedIcon, 0)
            tvLanguage.text = obj.languageName
            tvLanguage.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Ignoring taps on the current language means the listener only hears about
                    // real changes.
                    if(obj.languageCode==mSelectedLanguage) return
                    listener?.onItemClick(tvLanguage, obj, position)
                }
            })
        }

    }



}
