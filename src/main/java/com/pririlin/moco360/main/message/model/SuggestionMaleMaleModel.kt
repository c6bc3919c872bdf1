/*
 * Declares a subclass of SuggestionModel that adds no members of its own.
 */
package com.pririlin.moco360.main.message.model

class SuggestionMaleMaleModel : SuggestionModel()
