package com.garnelix.logiux.newjackcity.helper;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

/**
 * Applies a text style to a view built in code: the style's text appearance and, when the style
 * names a font (fontPath), that font.
 */
public class ViewHelper {

    private static final int[] FONT_PATH_ATTR = {io.github.inflationx.calligraphy3.R.attr.fontPath};

    private ViewHelper() {
    }

    public static void setEditTextStyle(EditText editText, int styleResId) {
        applyStyle(editText, styleResId);
    }

    public static void setButtonTextStyle(TextView button, int styleResId) {
        applyStyle(button, styleResId);
    }

    private static void applyStyle(TextView textView, int styleResId) {
        TextViewCompat.setTextAppearance(textView, styleResId);

        TypedArray attributes = textView.getContext().obtainStyledAttributes(styleResId, FONT_PATH_ATTR);
        String fontPath = attributes.getString(0);
        attributes.recycle();
        if (!TextUtils.isEmpty(fontPath)) {
            CalligraphyUtils.applyFontToTextView(textView.getContext(), textView, fontPath);
        }
    }
}
