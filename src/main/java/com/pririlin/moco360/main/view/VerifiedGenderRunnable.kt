/*
 * Sets the activity's verified gender from the user model: MALE when the value equals
 * Gender.MALE.value, otherwise FEMALE, including unknown values.
 */
package com.pririlin.moco360.main.view

import com.pririlin.moco360.base.model.Gender
import com.pririlin.moco360.base.model.UserModel

internal class VerifiedGenderRunnable(private val model : UserModel, private val activity : MainActivity)
    : Runnable {

    override fun run() {
        activity.setVerifiedGenderProperty(if (model.gender == Gender.MALE.value) {
            Gender.MALE
        } else {
            Gender.FEMALE
        })
    }
}
