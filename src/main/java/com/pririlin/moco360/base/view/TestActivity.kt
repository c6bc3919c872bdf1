/*
 * Activity that shows the activity_test layout and reports no screen name.
 */
package com.pririlin.moco360.base.view

import android.os.Bundle
import android.widget.Button
import com.pririlin.moco360.R

class TestActivity: BaseActivity() {

    override fun getScreenName(): String? {
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test)
        // The layout must contain btnClick, because the result of the lookup is used without a
        // null check.
        findViewById<Button>(R.id.btnClick).setOnClickListener {
            
        }
    }
}
