/*
 * Stand-in for the supernova emoji library's EmojiconGridView
 * (hani.momanii.supernova_emoji_library.Helper): a GridView of the Unicode emoticons
 * (U+1F600 to U+1F64F) drawn as the platform draws them; a tap hands the emoji to the listener.
 */
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import hani.momanii.supernova_emoji_library.emoji.Emojicon;

public class EmojiconGridView extends GridView {
    private OnEmojiconClickedListener listener;

    public EmojiconGridView(Context context) {
        super(context);
        List<String> emoji = new ArrayList<>();
        // Always the same 80 emoticons, U+1F600 to U+1F64F in ten rows of eight; the library's
        // grid instead shows the set of emoji it is given.
        for (int codePoint = 0x1F600; codePoint <= 0x1F64F; codePoint++) {
            emoji.add(new String(Character.toChars(codePoint)));
        }
        setNumColumns(8);
        setAdapter(new ArrayAdapter<String>(context, 0, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                view.setTextSize(24);
                view.setText(getItem(position));
                return view;
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) listener.onEmojiconClicked(Emojicon.fromChars(emoji.get(position)));
        });
    }

    public void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
