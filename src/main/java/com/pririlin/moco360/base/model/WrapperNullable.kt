package com.pririlin.moco360.base.model

/**
 * Carries a value that may be null through RxJava 2 streams, which reject null items.
 */
class WrapperNullable<T>(val value: T?) {
    val isNull: Boolean get() = value == null
}
