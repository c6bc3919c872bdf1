/*
 * Wraps a Google Cloud Translate client behind a lazily created singleton, translating on
 * GlobalScope coroutines and returning results through callbacks. initTranslationService has to
 * finish before translate does real work. Until then, and whenever the remote call throws, the
 * callback receives the original text.
 */
package com.pririlin.moco360.base.model

import com.google.cloud.translate.Translate
import com.google.cloud.translate.TranslateOptions
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppTranslater private constructor() {

    private lateinit var mTranslationService: Translate

    private val mTag = "AppTranslater"

    /**
     * Returns before the client exists, because building it runs on a coroutine. onResult runs on
     * that coroutine once the service is set.
     */
    fun initTranslationService(apiKey: String, onResult: ((AppTranslater, Translate) -> Unit)? = null) {
        GlobalScope.launch {
            val options = TranslateOptions.newBuilder().setApiKey(apiKey).build()
            mTranslationService = options.service
            onResult?.invoke(this@AppTranslater, mTranslationService)
        }
    }

    fun translate(text: String, targetLanguage: String, format: String, model: String, onTranslated: (String) -> Unit) {
        // When the lateinit client isn't set yet, the callback runs at once on the caller's
        // thread.
        if (!::mTranslationService.isInitialized) {
            Logger.d("$mTag -> The translation service does not created yet")
            onTranslated(text)
            return
        }

        // From here, onTranslated is invoked on a background coroutine rather than on the caller's
        // thread.
        GlobalScope.launch {
            try {
                val translatedText = if (format == "text") {
                    // The text goes out wrapped in single quotes. Only those wrapping quotes are
                    // stripped from the result; quotes in the translation itself are kept.
                    val sourceText = "'$text'"
                    val translation = mTranslationService.translate(sourceText,
                        Translate.TranslateOption.targetLanguage(targetLanguage),
                        Translate.TranslateOption.format("text"),
                        Translate.TranslateOption.model(model)
                    )
                    // For example, a result of " 'Hola' " trims to 'Hola' and then becomes Hola.
                    // removeSurrounding changes the text only when both ends are quotes.
                    translation.translatedText.trim().removeSurrounding("'")
                } else {
                    // Line breaks are sent as <br/> in HTML mode and restored afterwards
                    val sourceText = "'${text.replace("\n", "<br/>")}'"
                    val translation = mTranslationService.translate(sourceText,
                        Translate.TranslateOption.targetLanguage(targetLanguage),
                        Translate.TranslateOption.format("html"),
                        Translate.TranslateOption.model(model)
                    )
                    // Handles both the spaced and the bare <br/> forms in the output. Every
                    // apostrophe is dropped here, including any inside the translation.
                    translation.translatedText.replace(" <br/> ", "\n").replace("<br/>", "\n").replace("'", "")
                }
                Logger.d("$mTag -> sourceText: $text, targetLanguage: $targetLanguage, translatedText: $translatedText")
                onTranslated(translatedText)
            } catch (e: java.lang.Exception) {
                Logger.d("$mTag -> sourceText: $text, targetLanguage: $targetLanguage. Error: ${e.message}")
                onTranslated(text)
            }
        }
    }


    companion object {
        @Volatile
        private var instance: AppTranslater? = null

        fun getInstance(): AppTranslater {
            return instance ?: synchronized(this) {
                instance ?: AppTranslater().also { instance = it }
            }
        }
    }
}
