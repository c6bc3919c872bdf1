/*
 * Mutable holder combining a SettingModel, a RegionalModel and a Gender filter that starts as
 * BOTH.
 */
package com.pririlin.moco360.base.model

import com.pririlin.moco360.main.discover.model.RegionalModel

class Setting {
    var settingModel: SettingModel? = null
    var settingRegional: RegionalModel? = null
    var settingGender: Gender = Gender.BOTH
}
