/*
 * Holds a mutable language code paired with its display name.
 */
package com.pririlin.moco360.setting.model

class LanguageItemModel(
    var languageCode: String,
    var languageName: String
)
