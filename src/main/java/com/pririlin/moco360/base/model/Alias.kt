/*
 * Names a callback type taking a String and an AbsoluteMarginLevel.
 */
package com.pririlin.moco360.base.model

typealias ReachAnimationHandler_Reach = (String, AbsoluteMarginLevel) -> Unit
