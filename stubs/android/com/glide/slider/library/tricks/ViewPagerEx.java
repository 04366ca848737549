/*
 * Stand-in for the image slider library's pager (see SliderLayout): only the page listener type
 * that the app implements.
 */
package com.glide.slider.library.tricks;

public final class ViewPagerEx {

    private ViewPagerEx() {
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }
}
