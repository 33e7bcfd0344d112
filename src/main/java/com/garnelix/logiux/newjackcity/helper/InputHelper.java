package com.garnelix.logiux.newjackcity.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Soft keyboard and input checks for text fields.
 */
public class InputHelper {

    private InputHelper() {
    }

    /**
     * Focuses the field and opens the keyboard for it, also when the field is not laid out yet
     * (the request is posted to the field's queue).
     */
    public static void forceShowSoftKeyboard(EditText editText) {
        editText.requestFocus();
        editText.post(() -> {
            InputMethodManager imm = getInputMethodManager(editText.getContext());
            if (imm != null) {
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            }
        });
    }

    public static void showSoftKeyboard(EditText editText) {
        InputMethodManager imm = getInputMethodManager(editText.getContext());
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = getInputMethodManager(editText.getContext());
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * True for a non-empty text of the form name@domain.tld.
     */
    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
