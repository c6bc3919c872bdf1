package com.pririlin.moco360;

import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * On a phone LinkMovementMethod.getInstance() answers one instance. Robolectric's own shadow
 * makes a new one per call, which sends TextViews that set it in setText (FlexibleTextView) into
 * endless recursion; this restores the platform's behaviour.
 */
@Implements(LinkMovementMethod.class)
public class ShadowSingleLinkMovementMethod {
    private static MovementMethod instance;

    @Implementation
    protected static MovementMethod getInstance() {
        if (instance == null) instance = new LinkMovementMethod();
        return instance;
    }
}
