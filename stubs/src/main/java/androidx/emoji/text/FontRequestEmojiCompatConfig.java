/* Stand-in for AndroidX FontRequestEmojiCompatConfig (androidx.emoji.text): takes the font request; no font is downloaded. */
package androidx.emoji.text;

import android.content.Context;

import androidx.core.provider.FontRequest;

public class FontRequestEmojiCompatConfig extends EmojiCompat.Config {
    public FontRequestEmojiCompatConfig(Context context, FontRequest request) {
    }
}
