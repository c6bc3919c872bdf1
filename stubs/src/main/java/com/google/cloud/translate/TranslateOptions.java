// Stand-in for Google Cloud Translate (com.google.cloud.translate): the served client calls
// Google's servers, which can't be reached here. Its service hands back the text unchanged,
// with a guessed source language.
package com.google.cloud.translate;

public class TranslateOptions {
    private TranslateOptions() {}

    public static Builder newBuilder() {
        return new Builder();
    }

    public Translate getService() {
        return (text, options) -> new Translation(text);
    }

    public static class Builder {
        private Builder() {}

        public Builder setApiKey(String apiKey) {
            return this;
        }

        public TranslateOptions build() {
            return new TranslateOptions();
        }
    }
}
