/*
 * Stand-in for the supernova emoji library's EmojiconsPopup
 * (hani.momanii.supernova_emoji_library.Helper): a PopupWindow over the keyboard's place with an
 * emoji grid and a backspace key, in the colours given.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {
    private final View rootView;
    private final EmojiconGridView grid;
    private OnEmojiconBackspaceClickedListener backspaceListener;

    /**
     * useSystemDefault is ignored: emoji are always platform text, whereas the library draws its
     * own images unless it is true.
     */
    public EmojiconsPopup(View rootView, Context context, boolean useSystemDefault, String iconPressedColor,
                          String tabsColor, String backgroundColor) {
        super(context);
        this.rootView = rootView;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.parseColor(backgroundColor));
        grid = new EmojiconGridView(context);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(24);
        backspace.setGravity(Gravity.END);
        backspace.setTextColor(Color.parseColor(iconPressedColor));
        // With no category tabs here, tabsColor only colours the backspace row.
        backspace.setBackgroundColor(Color.parseColor(tabsColor));
        backspace.setOnClickListener(v -> {
            if (backspaceListener != null) backspaceListener.onEmojiconBackspaceClicked(v);
        });
        layout.addView(backspace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        grid.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        backspaceListener = listener;
    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }
}
