/*
 * Stand-in for AHBottomNavigation (com.aurelhubert.ahbottomnavigation): a horizontal LinearLayout
 * of tabs (icon, title, notification badge). A tap or setCurrentItem asks the tab selection
 * listener, and the tab is selected unless it answers false.
 */
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {
    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private final List<String> notifications = new ArrayList<>();
    private int currentItem = 0;
    private TitleState titleState = TitleState.SHOW_WHEN_ACTIVE;
    private Typeface titleTypeface;
    private float titleActiveTextSize = 14f;
    private float titleInactiveTextSize = 12f;
    private int accentColor = Color.BLACK;
    private int inactiveColor = Color.GRAY;
    private int notificationBackgroundColor = Color.RED;
    private OnTabSelectedListener tabSelectedListener;

    public AHBottomNavigation(Context context) {
        super(context);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AHBottomNavigation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItems(List<AHBottomNavigationItem> newItems) {
        for (AHBottomNavigationItem item : newItems) {
            items.add(item);
            notifications.add("");
        }
        createItems();
    }

    public int getItemsCount() {
        return items.size();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int position) {
        if (position < 0 || position >= items.size()) return;
        boolean wasSelected = position == currentItem;
        if (tabSelectedListener != null && !tabSelectedListener.onTabSelected(position, wasSelected)) return;
        currentItem = position;
        createItems();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    public TitleState getTitleState() {
        return titleState;
    }

    public void setTitleState(TitleState titleState) {
        this.titleState = titleState;
        createItems();
    }

    public Typeface getTitleTypeface() {
        return titleTypeface;
    }

    public void setTitleTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
        createItems();
    }

    public void setTitleTextSizeInSp(float activeSize, float inactiveSize) {
        this.titleActiveTextSize = activeSize;
        this.titleInactiveTextSize = inactiveSize;
        createItems();
    }

    public int getAccentColor() {
        return accentColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        createItems();
    }

    public int getInactiveColor() {
        return inactiveColor;
    }

    public void setInactiveColor(int inactiveColor) {
        this.inactiveColor = inactiveColor;
        createItems();
    }

    /**
     * AHBottomNavigation throws IndexOutOfBoundsException for a position outside the items, but
     * this stub ignores such a call and leaves every badge as it was.
     */
    public void setNotification(String title, int itemPosition) {
        if (itemPosition < 0 || itemPosition >= items.size()) return;
        notifications.set(itemPosition, title == null ? "" : title);
        createItems();
    }

    public void setNotificationBackgroundColor(int color) {
        this.notificationBackgroundColor = color;
        createItems();
    }

    private void createItems() {
        removeAllViews();
        setOrientation(HORIZONTAL);
        for (int i = 0; i < items.size(); i++) {
            AHBottomNavigationItem item = items.get(i);
            boolean selected = i == currentItem;
            int color = selected ? accentColor : inactiveColor;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            if (item.drawable != null) {
                icon.setImageDrawable(item.drawable.mutate());
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextColor(color);
            if (titleTypeface != null) title.setTypeface(titleTypeface);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? titleActiveTextSize : titleInactiveTextSize);
            boolean showTitle = titleState == TitleState.ALWAYS_SHOW || (titleState == TitleState.SHOW_WHEN_ACTIVE && selected);
            title.setVisibility(showTitle ? VISIBLE : GONE);
            tab.addView(title);
            TextView badge = new TextView(getContext());
            badge.setText(notifications.get(i));
            badge.setTextColor(Color.WHITE);
            badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
            badge.setBackgroundColor(notificationBackgroundColor);
            badge.setVisibility(notifications.get(i).isEmpty() ? GONE : VISIBLE);
            tab.addView(badge);
            int position = i;
            tab.setOnClickListener(v -> setCurrentItem(position));
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public enum TitleState {
        SHOW_WHEN_ACTIVE,
        ALWAYS_SHOW,
        ALWAYS_HIDE
    }

    public interface OnTabSelectedListener {
        boolean onTabSelected(int position, boolean wasSelected);
    }
}
