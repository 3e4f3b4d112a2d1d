/*
 * Stand-in for devlight's NavigationTabBar, which no registry serves: a horizontal row of tabs,
 * one TextView per model (its title under its icon), bound to a ViewPager. Tapping a tab sets the
 * pager's current item; the pager's page changes select the tab and are passed on to the listener
 * given to setOnPageChangeListener. Badges are not drawn.
 */
package devlight.io.library.ntb;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's NavigationTabBar is a single View that draws every tab itself. This stub is a
 * LinearLayout of child TextViews, so a tab can be tapped through getChildAt(i).performClick().
 */
public class NavigationTabBar extends LinearLayout {
    private static final int INACTIVE_COLOR = Color.GRAY;

    private final List<Model> models = new ArrayList<>();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;
    private int selectedIndex = -1;

    private final ViewPager.OnPageChangeListener pagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (onPageChangeListener != null) {
                onPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Replaces the tabs with one per model. */
    public void setModels(List<Model> newModels) {
        removeAllViews();
        models.clear();
        models.addAll(newModels);
        int iconSize = Math.round(24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < models.size(); i++) {
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(12);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(index, true);
                    } else {
                        select(index);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            models.get(i).bind(this, tab, iconSize);
        }
        if (selectedIndex >= models.size()) {
            selectedIndex = -1;
        }
        refresh();
    }

    public List<Model> getModels() {
        return models;
    }

    /** Binds the bar to the pager and moves both to the given index. */
    public void setViewPager(ViewPager pager, int index) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(pagerListener);
        viewPager.setCurrentItem(index, false);
        select(index);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        onPageChangeListener = listener;
    }

    private void select(int index) {
        selectedIndex = index;
        refresh();
    }

    /** Redraws every tab from its model. */
    void refresh() {
        for (int i = 0; i < models.size(); i++) {
            models.get(i).update(i == selectedIndex);
        }
    }

    /** One tab: an icon, another for the selected state, the selected color and a title. */
    public static class Model {
        private final Drawable icon;
        private final Drawable selectedIcon;
        private final int color;
        private String title;
        private NavigationTabBar bar;
        private TextView view;
        private int iconSize;

        Model(Builder builder) {
            icon = builder.icon;
            selectedIcon = builder.selectedIcon;
            color = builder.color;
            title = builder.title;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
            if (bar != null) {
                bar.refresh();
            }
        }

        /** Accepted; this stand-in draws no badges. */
        public void showBadge() {
        }

        /** Accepted; this stand-in draws no badges. */
        public void hideBadge() {
        }

        void bind(NavigationTabBar owner, TextView tab, int size) {
            bar = owner;
            view = tab;
            iconSize = size;
        }

        void update(boolean selected) {
            if (view == null) {
                return;
            }
            view.setText(title);
            view.setTextColor(selected ? color : INACTIVE_COLOR);
            view.setSelected(selected);
            Drawable shown = selected && selectedIcon != null ? selectedIcon : icon;
            if (shown != null) {
                shown.setBounds(0, 0, iconSize, iconSize);
            }
            view.setCompoundDrawables(null, shown, null, null);
        }

        public static class Builder {
            private final Drawable icon;
            private final int color;
            private Drawable selectedIcon;
            private String title;

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }

            public Builder selectedIcon(Drawable selectedIcon) {
                this.selectedIcon = selectedIcon;
                return this;
            }

            public Builder title(String title) {
                this.title = title;
                return this;
            }

            public Model build() {
                return new Model(this);
            }
        }
    }
}
