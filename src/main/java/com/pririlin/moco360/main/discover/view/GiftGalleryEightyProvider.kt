/*
 * Function object that always returns the constant 80 when invoked.
 */
package com.pririlin.moco360.main.discover.view

private object GiftGalleryEightyProvider : () -> Int {
    override fun invoke(): Int {
        return 80
    }
}
