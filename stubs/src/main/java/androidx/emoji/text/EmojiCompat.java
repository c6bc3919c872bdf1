/* Stand-in for AndroidX EmojiCompat (androidx.emoji.text): initialised once; emoji are left to the platform's own rendering. */
package androidx.emoji.text;

public class EmojiCompat {
    private static volatile EmojiCompat instance;
    private EmojiCompat() {
    }

    public static EmojiCompat init(Config config) {
        synchronized (EmojiCompat.class) {
            if (instance == null) instance = new EmojiCompat();
            return instance;
        }
    }

    public static EmojiCompat get() {
        EmojiCompat compat = instance;
        if (compat == null) throw new IllegalStateException("EmojiCompat is not initialized. Please call EmojiCompat.init() first");
        return compat;
    }

    public abstract static class Config {
        protected Config() {
        }
    }
}
