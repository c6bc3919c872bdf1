/*
 * Shortcuts for getting a ViewModel of a given class, either scoped to an activity or fragment
 * through ViewModelProviders or created straight from the Application.
 */
package com.pririlin.moco360.base.model

import android.app.Application

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders

fun <T: ViewModel> create(clazz: Class<T>, activity: FragmentActivity): T {
    return ViewModelProviders.of(activity).get(clazz)
}

fun <T: ViewModel> Fragment.create(clazz: Class<T>): T {
    return ViewModelProviders.of(this).get(clazz)
}

fun <T: ViewModel> FragmentActivity.create(clazz: Class<T>): T {
    return ViewModelProviders.of(this).get(clazz)
}


fun <T: ViewModel> Application.create(clazz: Class<T>): T {
    // The factory builds a new instance on each call, and nothing here stores or reuses it.
    val factory = ViewModelProvider.AndroidViewModelFactory(this)
    return factory.create(clazz)
}
