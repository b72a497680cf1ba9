package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.DrawableBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

/**
 * Replacement for com.shizhefei's tab indicator: a horizontally scrolling strip of tabs. The
 * selected tab is coloured by the transition listener and marked by the scroll bar's drawable
 * below it.
 */
public class ScrollIndicatorView extends HorizontalScrollView {
    final LinearLayout tabs;
    private DrawableBar scrollBar;
    private OnTransitionTextListener transitionListener;
    private int current;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabs = new LinearLayout(context);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        setHorizontalScrollBarEnabled(false);
    }

    public void setScrollBar(DrawableBar scrollBar) {
        this.scrollBar = scrollBar;
        invalidate();
    }

    public void setOnTransitionListener(OnTransitionTextListener transitionListener) {
        this.transitionListener = transitionListener;
        setCurrentItem(current);
    }

    void setCurrentItem(int index) {
        current = index;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (transitionListener != null) {
                // Each tab learns only whether it is selected, so its colour switches at once; the
                // library passes a selected fraction as pages scroll, blending colours between two
                // tabs.
                transitionListener.onTransition(tabs.getChildAt(i), i == index);
            }
        }
        if (index < tabs.getChildCount()) {
            View tab = tabs.getChildAt(index);
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar != null && current < tabs.getChildCount()) {
            View tab = tabs.getChildAt(current);
            Drawable bar = scrollBar.getDrawable();
            bar.setBounds(tab.getLeft(), getHeight() - bar.getIntrinsicHeight(), tab.getRight(), getHeight());
            bar.draw(canvas);
        }
    }
}
