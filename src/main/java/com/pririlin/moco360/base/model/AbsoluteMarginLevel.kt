package com.pririlin.moco360.base.model

/**
 * The level handed to a ReachAnimationHandler_Reach callback. No code builds or reads one yet, so
 * it carries no members.
 */
class AbsoluteMarginLevel
