// Stand-in for Google Cloud Translate's service interface (com.google.cloud.translate.Translate).
package com.google.cloud.translate;

public interface Translate {
    Translation translate(String text, TranslateOption... options);

    /**
     * These options keep none of their arguments, unlike the library's, which carry them.
     */
    class TranslateOption {
        private TranslateOption() {}

        public static TranslateOption targetLanguage(String language) {
            return new TranslateOption();
        }

        public static TranslateOption format(String format) {
            return new TranslateOption();
        }

        public static TranslateOption model(String model) {
            return new TranslateOption();
        }
    }
}
