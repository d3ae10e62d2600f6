/*
 * Adds a divider below each row of a RecyclerView. getItemOffsets reserves the drawable's
 * intrinsic height under every item, including the last, and onDraw paints the drawable into that
 * gap for each attached child.
 */
package com.midevex.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.midevex.android.R;

/**
 * Draws a thin line under each row of a vertical RecyclerView.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable mDivider;

    public SimpleDividerItemDecoration(Context context) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.divider_line);
    }

    /**
     * Leaves room for the line below each row, so it never covers the next one.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom inset is set, and it equals the drawable's intrinsic height, the same
        // height that onDraw gives each line.
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line runs from padding to padding, so it lines up with the content rather than with
        // the view's edges.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Only children attached now get a line, and decoration onDraw runs before the item views
        // are drawn.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The line starts just past the child's bottom margin, inside the gap getItemOffsets
            // added. getBottom ignores translation, so lines stay in place while a row is
            // animating.
            int top = child.getBottom() + params.bottomMargin;
            mDivider.setBounds(left, top, right, top + mDivider.getIntrinsicHeight());
            mDivider.draw(c);
        }
    }
}
