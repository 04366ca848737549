/*
 * Stand-in for the image slider library's page indicator (see SliderLayout): a row of dots, the
 * one of the shown page in the selected colour.
 */
package com.glide.slider.library.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import androidx.core.content.ContextCompat;

public class PagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    private int pages;
    private int selected;

    public PagerIndicator(Context context) {
        super(context);
        setMinimumHeight((int) (16 * getResources().getDisplayMetrics().density));
    }

    /** Takes colour resource ids, as the app passes them. */
    public void setDefaultIndicatorColor(int selectedColorRes, int unselectedColorRes) {
        selectedColor = ContextCompat.getColor(getContext(), selectedColorRes);
        unselectedColor = ContextCompat.getColor(getContext(), unselectedColorRes);
        invalidate();
    }

    public void setPages(int pages, int selected) {
        this.pages = pages;
        this.selected = selected;
        setVisibility(pages > 1 ? VISIBLE : GONE);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 4f;
        float start = getWidth() / 2f - (pages - 1) * radius * 1.5f;
        for (int i = 0; i < pages; i++) {
            paint.setColor(i == selected ? selectedColor : unselectedColor);
            canvas.drawCircle(start + i * radius * 3, getHeight() / 2f, radius, paint);
        }
    }
}
