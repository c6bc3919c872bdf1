/*
 * Pairs a UI payload with an optional untyped expectedData value.
 */
package com.pririlin.moco360.base.model

class UIData<T>(val data: T, val expectedData: Any?)
