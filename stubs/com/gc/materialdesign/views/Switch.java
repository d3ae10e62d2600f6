/*
 * Stand-in for the MaterialDesign widget library's switch (no registry serves the library): the
 * platform's Switch, telling its OnCheckListener of every change of state.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class Switch extends android.widget.Switch {

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOncheckListener(final OnCheckListener listener) {
        setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheck(Switch.this, isChecked);
            }
        });
    }

    public interface OnCheckListener {
        void onCheck(Switch view, boolean check);
    }
}
