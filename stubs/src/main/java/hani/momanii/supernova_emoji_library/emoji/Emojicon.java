/* Stand-in for the supernova emoji library's Emojicon (hani.momanii.supernova_emoji_library.emoji): one emoji as text. */
package hani.momanii.supernova_emoji_library.emoji;

public class Emojicon {
    private final String emoji;

    private Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public static Emojicon fromChars(String chars) {
        return new Emojicon(chars);
    }

    public String getEmoji() {
        return emoji;
    }
}
