/*
 * Stand-in for the image slider library (com.glide.slider.library), which no registry here serves.
 * Written from the app's calls alone: a view that shows one slide at a time, pages between its
 * slides (previous and next wrap around) and tells its page listeners which page it shows.
 */
package com.glide.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.glide.slider.library.indicators.PagerIndicator;
import com.glide.slider.library.slidertypes.BaseSliderView;
import com.glide.slider.library.tricks.ViewPagerEx;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    private final List<BaseSliderView> slides = new ArrayList<>();
    private final List<ViewPagerEx.OnPageChangeListener> pageChangeListeners = new ArrayList<>();
    private final PagerIndicator pagerIndicator;
    private View currentView;
    private int currentPosition;

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagerIndicator = new PagerIndicator(context);
        addView(pagerIndicator, new LayoutParams(LayoutParams.MATCH_PARENT, pagerIndicator.getMinimumHeight(), Gravity.BOTTOM));
    }

    public void addSlider(BaseSliderView slider) {
        slides.add(slider);
        if (slides.size() == 1) {
            showPage(0);
        } else {
            pagerIndicator.setPages(slides.size(), currentPosition);
        }
    }

    public void movePrevPosition() {
        if (!slides.isEmpty()) showPage((currentPosition - 1 + slides.size()) % slides.size());
    }

    public void moveNextPosition() {
        if (!slides.isEmpty()) showPage((currentPosition + 1) % slides.size());
    }

    public void addOnPageChangeListener(ViewPagerEx.OnPageChangeListener listener) {
        pageChangeListeners.add(listener);
    }

    public PagerIndicator getPagerIndicator() {
        return pagerIndicator;
    }

    private void showPage(int position) {
        if (currentView != null) removeView(currentView);
        currentPosition = position;
        currentView = slides.get(position).getView();
        addView(currentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pagerIndicator.setPages(slides.size(), position);
        // Only onPageSelected is sent here; the library's pager also reports onPageScrolled and
        // onPageScrollStateChanged while swiping.
        for (ViewPagerEx.OnPageChangeListener listener : pageChangeListeners) {
            listener.onPageSelected(position);
        }
    }
}
