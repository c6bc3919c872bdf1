/*
 * Reads the fragment's girl list through the visibility runnable, so each call gets whatever list
 * is current.
 */
package com.pririlin.moco360.main.discover.view

internal class VideoChatFragmentSetSearchingFriendVisibilityGirlList(private val outer: VideoChatFragmentSetSearchingFriendVisibility1) : () -> List<String> {
    override fun invoke(): List<String> = outer.fragment.mGirlList
}
