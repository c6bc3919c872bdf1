package com.pririlin.moco360.main.message.model

/**
 * A suggestion message that has already been translated.
 */
class TranslatedSuggestionModel : SuggestionModel() {
}
