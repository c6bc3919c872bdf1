package com.pririlin.moco360.store

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.pririlin.moco360.AppRun
import com.pririlin.moco360.R
import com.pririlin.moco360.server.BackendServer
import com.pririlin.moco360.store.view.InAppProductActivity
import com.pririlin.moco360.login.view.LoginActivity
import com.pririlin.moco360.login.view.LoginForTestingDialog
import com.pririlin.moco360.main.view.MainActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Steps the store and bag tests share. */
object StoreRun {
    /** The app's backend (the one AppRun started), to read and act on its state. */
    val server: BackendServer get() = AppRun.server

    /** Logs in and returns the main screen, following the screens the app opens. */
    fun main(userId: Long): MainActivity {
        var screen = AppRun.loginAs(userId)
        // On a busy machine the app can still be starting, or logging in, when AppRun has settled.
        while (screen !is MainActivity) {
            if (screen is LoginActivity && ShadowDialog.getShownDialogs().none { it is LoginForTestingDialog }) logIn(screen, userId)
            if (!settleUntil(30_000) { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null })
                throw AssertionError("The app stopped at $screen: ${AppRun.texts()}")
            screen = AppRun.next()
        }
        return screen
    }

    /** The login for testing, as AppRun.loginAs does it. */
    private fun logIn(login: LoginActivity, userId: Long) {
        login.findViewById<View>(R.id.btnMoreOptions).performLongClick()
        AppRun.settle()
        val dialog = AppRun.dialog!!
        dialog.findViewById<TextView>(R.id.etUserId).text = userId.toString()
        dialog.findViewById<TextView>(R.id.etUrl).text = AppRun.serverUrl
        dialog.findViewById<View>(R.id.btnLoginForTesting).performClick()
    }

    /** Logs in, closes the popup the main screen opens, and taps the coins in its top bar. */
    fun openStore(userId: Long): InAppProductActivity {
        val main = main(userId)
        // A verified male gets the special offer popup first.
        settleUntil(5_000) { AppRun.dialog != null }
        AppRun.dialog?.dismiss()
        main.findViewById<View>(R.id.tbTopBar).findViewById<View>(R.id.ivCoins).performClick()
        return AppRun.next() as InAppProductActivity
    }

    /** The texts shown inside the view. */
    fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    /** The store page shown (the view pager's current page). */
    fun page(store: InAppProductActivity): View {
        val pager = store.findViewById<ViewPager>(R.id.vpSwipe)
        return (pager.adapter as FragmentStatePagerAdapter).getItem(pager.currentItem).requireView()
    }

    val toast: String? get() = ShadowToast.getTextOfLatestToast()

    /** Lets the app run until the condition holds (at most 10 s); returns whether it did. */
    fun settleUntil(millis: Long = 10_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!condition()) {
            if (System.currentTimeMillis() > end) return false
            AppRun.settle(100)
        }
        return true
    }

    fun coins(userId: Long): Long = server.state().coins(userId)
}
