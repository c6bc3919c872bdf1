/*
 * Shows the app's languages in a list and lets the user pick one. Items are built by pairing two
 * string resource arrays by index, then handed to the adapter together with the language code
 * currently stored in the view model's shared preferences. A tap on a row saves that row's code to
 * the same preference and closes the screen, so the choice takes effect through whatever later
 * reads the preference.
 */
package com.pririlin.moco360.setting.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pririlin.moco360.R
import com.pririlin.moco360.base.view.BaseRecyclerViewAdapter
import com.pririlin.moco360.base.view.BaseViewModelActivity
import com.pririlin.moco360.setting.model.LanguageItemModel
import com.pririlin.moco360.setting.viewmodel.LanguageViewModel

class LanguageActivity : BaseViewModelActivity<LanguageViewModel>(LanguageViewModel::class.java) {

    private lateinit var mAdapter: LanguageAdapter
    private lateinit var mViewManager: RecyclerView.LayoutManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        initToolbarView()

        // The stored code is read once here, so the check mark shows the language that was saved
        // when the screen opened.
        mAdapter = LanguageAdapter(getLanguages(), mViewModel.appSharedPref.languageCode)
        mAdapter.setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener<LanguageItemModel>{
            override fun onItemClick(view: View, obj: LanguageItemModel, position: Int) {
                // The write happens only when the code really changes, but the screen closes
                // either way.
                if(mViewModel.appSharedPref.languageCode != obj.languageCode) {
                    mViewModel.appSharedPref.languageCode = obj.languageCode
                }
                finish()
            }
        })

        mViewManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rvLanguage).apply {
            setHasFixedSize(true)
            layoutManager = mViewManager
            adapter = mAdapter
        }
    }

    /**
     * Codes and names are paired by position, so language_name needs at least as many entries as
     * language_code or indexing throws; with two codes, item 0 is (codes[0], names[0]) and item 1
     * is (codes[1], names[1]).
     */
    private fun getLanguages(): ArrayList<LanguageItemModel> {
        val languageCodes = resources.getStringArray(R.array.language_code)
        val languageNames = resources.getStringArray(R.array.language_name)
        val languages = ArrayList<LanguageItemModel>()
        languageCodes.forEachIndexed { index, value ->
            val languageItemModel = LanguageItemModel(value, languageNames[index])
            languages.add(languageItemModel)
        }
        return languages
    }

    override fun getScreenName(): String {
        return "Languages"
    }

    companion object {
        /**
         * This lets callers open the screen without building the Intent themselves.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, LanguageActivity::class.java)
            context.startActivity(intent)
        }
    }


}
