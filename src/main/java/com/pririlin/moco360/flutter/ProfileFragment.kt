/*
 * Hosts a Flutter view inside a parent fragment and asks that parent to refresh the profile each
 * time it resumes. The listener is held from attach to detach, and withCachedEngine returns a
 * builder that creates this subclass on an engine that is already cached.
 */
package com.pririlin.moco360.flutter

import android.content.Context

import io.flutter.embedding.android.FlutterFragment

class ProfileFragment : FlutterFragment()  {

    private var mParentListener: OnParentFragmentInteractionListener? = null

    interface OnParentFragmentInteractionListener {
        fun onRefreshProfile()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // This check also fails when the fragment has no parent fragment, such as when it is added
        // directly to an activity.
        if (parentFragment !is OnParentFragmentInteractionListener) {
            throw RuntimeException(
                "$parentFragment must implement OnParentFragmentInteractionListener"
            )
        }

        mParentListener = parentFragment as OnParentFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        mParentListener = null
    }

    override fun onResume() {
        super.onResume()

        mParentListener?.onRefreshProfile()
    }



    class CachedEngineFragmentBuilder(engineId: String) :
        FlutterFragment.CachedEngineFragmentBuilder(ProfileFragment::class.java, engineId)

    companion object {
        fun withCachedEngine(engineId: String): CachedEngineFragmentBuilder {
            return CachedEngineFragmentBuilder(engineId)
        }
    }
}
