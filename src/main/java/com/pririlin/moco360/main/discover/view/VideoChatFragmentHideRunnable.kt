package com.pririlin.moco360.main.discover.view

import android.view.View
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Runnable that hides [view] while keeping its layout space.
 */
internal class VideoChatFragmentHideRunnable(
	private val view: CircleImageView,
) : Runnable {
	/**
	 * Touches a view, so it must run on the main thread.
	 */
	override fun run() {
		view.setVisibility(View.INVISIBLE)
	}
}
