package com.midevex.android.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;

public class UIUtils {

    /**
     * The colour that the context's theme gives attr, or colorRes where the theme leaves it unset.
     */
    public static int getThemeColorFromAttrOrRes(Context context, int attr, int colorRes) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        int color = a.getColor(0, ContextCompat.getColor(context, colorRes));
        a.recycle();
        return color;
    }
}
