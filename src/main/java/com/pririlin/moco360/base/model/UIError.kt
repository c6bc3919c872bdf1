/*
 * Pairs a Throwable with an optional untyped expectedData value for the UI.
 */
package com.pririlin.moco360.base.model

class UIError<T : Throwable>(val data: T, val expectedData: Any?)
