package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner whose open dropdown can be closed from code, for example when its screen is left while
 * the list is showing.
 */
public class ClosableSpinner extends AppCompatSpinner {

    public ClosableSpinner(Context context) {
        super(context);
    }

    public ClosableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClosableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Closes the dropdown if it is open. The spinner has no public call for that; its detach hook
     * closes a showing popup, so that hook is called here.
     */
    public void dismiss() {
        onDetachedFromWindow();
    }
}
