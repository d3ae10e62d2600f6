/*
 * Stand-in for the MaterialDesign widget library's flat button (no registry serves the library):
 * the platform's Button, showing its text.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonFlat extends Button {

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
