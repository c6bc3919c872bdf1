// Stand-in for Google Cloud Translate's result (com.google.cloud.translate.Translation): the text
// unchanged, and as source language "en" for plain ASCII text, else "und" (undetermined).
package com.google.cloud.translate;

public class Translation {
    private final String text;

    Translation(String text) {
        this.text = text;
    }

    public String getTranslatedText() {
        return text;
    }

    public String getSourceLanguage() {
        return text.chars().allMatch(c -> c < 128) ? "en" : "und";
    }
}
