/*
 * Fills one bookmark outline sized to the view's current bounds, in a colour read once from the
 * XML attributes when the view is built.
 */
package com.midevex.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.midevex.android.R;

/**
 * Draws one solid bookmark: a rectangle with a V notch cut into its bottom edge, in the colour
 * given by the bookmarkColor attribute.
 */
public class BookmarkDisplayView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public BookmarkDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BookmarkDisplayView);
        // Grey is used when the attribute is absent; the value is read before recycle hands the
        // TypedArray back.
        mPaint.setColor(a.getColor(R.styleable.BookmarkDisplayView_bookmarkColor, Color.GRAY));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        // The path is rebuilt from the current size on each draw, so a resize needs no extra
        // handling, and reset drops the old outline. It runs top-left, top-right, bottom-right,
        // notch tip, bottom-left: in a 40 by 80 view the tip is at (20, 60), 20 px above the
        // bottom.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(width, 0);
        mPath.lineTo(width, height);
        mPath.lineTo(width / 2, height * 3 / 4);
        mPath.lineTo(0, height);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
