/* Stand-in for AndroidX EmojiTextViewHelper (androidx.emoji.widget): passes filters and settings through unchanged; emoji show as the platform draws them. */
package androidx.emoji.widget;

import android.text.InputFilter;
import android.widget.TextView;

public class EmojiTextViewHelper {
    public EmojiTextViewHelper(TextView textView) {
    }

    public void updateTransformationMethod() {
    }

    public InputFilter[] getFilters(InputFilter[] filters) {
        return filters;
    }

    public void setAllCaps(boolean allCaps) {
    }
}
