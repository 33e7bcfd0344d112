/*
 * A form text field that wraps an EditText inside a Material TextInputLayout, taking hint,
 * hint-as-title and input type from XML attributes. Its background is removed while unfocused and
 * put back, tinted black, while focused; the drawable is saved each time focus is lost.
 * setInputType also decides from the type bits whether the field is a password, and switches the
 * font, masking and visibility toggle to match.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputLayout;
import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.helper.ViewHelper;

import io.github.inflationx.calligraphy3.TypefaceUtils;

public class FormInputView extends FrameLayout {

    @BindView(R.id.inputLayout)
    TextInputLayout mInputLayout;
    @BindView(R.id.input)
    EditText mInput;
    /**
     * Holds the EditText background while it is detached; null until the first unfocused call
     * saves it.
     */
    private Drawable mInputBackgroundDrawable;

    public FormInputView(Context context) {
        // Constructors chain down to the three-argument one, so setup runs once whichever form is
        // used.
        this(context, null);
    }

    public FormInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_form_item_input, this);
        ButterKnife.bind(this);

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormInputView, defStyle, 0);
        final String hint = typedArray.getString(1);
        // When the attributes are absent, hint-as-title defaults to true and the input type to
        // plain text with suggestions off.
        boolean hintAsTitle = typedArray.getBoolean(2, true);
        int inputType = typedArray.getInt(0, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        typedArray.recycle();

        ViewHelper.setEditTextStyle(mInput, R.style.Text_FormInput);
        // Runs before any focus change, so the original background is saved and removed up front.
        showFocused(false);

        mInput.setOnFocusChangeListener((view, hasFocus) -> showFocused(hasFocus));
        setHint(hint);
        showHintAsTitle(hintAsTitle);

        setInputType(inputType);
    }

    public void setInputText(String text) {
        mInput.setText(text);
    }

    public void setSingleLine(boolean singleLine) {
        mInput.setSingleLine(singleLine);
    }

    public String getInputText() {
        // Leading and trailing whitespace is dropped, so "  ab " reads back as "ab" and a blank
        // field as an empty string.
        return mInput.getText().toString().trim();
    }

    public EditText getEditText() {
        return mInput;
    }

    public void setHint(String hint) {
        mInputLayout.setHint(hint);
    }

    public void setHint(int hintId) {
        setHint(getContext().getString(hintId));
    }

    public void showHintAsTitle(boolean show) {
        mInputLayout.setHintEnabled(show);
    }

    public void showInputError(String error) {
        mInputLayout.setError(error);
        mInputLayout.setErrorEnabled(true);
    }

    /**
     * Disabling the error, not just nulling its text, turns the error display off in the layout.
     */
    public void clearInputError() {
        mInputLayout.setError(null);
        mInputLayout.setErrorEnabled(false);
    }

    /**
     * The variation bits are compared after masking; the number password variation counts only
     * with TYPE_CLASS_NUMBER, since its value equals the text URI variation.
     */
    public void setInputType(int inputType) {
        mInput.setInputType(inputType);
        final int variation = inputType & InputType.TYPE_MASK_VARIATION;
        final boolean numberClass = (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER;
        // Example: TYPE_CLASS_NUMBER 0x2 with variation 0x10 counts as a password, while
        // TYPE_CLASS_TEXT 0x1 with the same 0x10 variation fails the class test, matches neither
        // text password variation and is not one.
        final boolean password = (numberClass && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD)
                || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;

        if (password) {
            mInput.setTypeface(TypefaceUtils.load(getContext().getAssets(), "fonts/NewsGothicBold.otf"));
            mInput.setTransformationMethod(new PasswordTransformationMethod());
        }
        mInputLayout.setPasswordVisibilityToggleEnabled(password);
    }

    public void setInputEnabled(boolean enabled) {
        mInput.setEnabled(enabled);
    }

    public boolean isInputEnabled() {
        return mInput.isEnabled();
    }

    private void showFocused(boolean focused) {
        if (focused) {
            if (mInput.getBackground() == null) {
                mInput.setBackground(mInputBackgroundDrawable);
            }
            // mutate keeps the black filter on this drawable alone rather than on state shared
            // with other views built from the same resource.
            mInput.getBackground().mutate().setColorFilter(
                    ContextCompat.getColor(getContext(), R.color.black),
                    PorterDuff.Mode.SRC_ATOP
            );
        } else {
            if (mInput.getBackground() != null) {
                mInputBackgroundDrawable = mInput.getBackground().mutate();
            }
            mInput.setBackground(null);
        }
    }
}
