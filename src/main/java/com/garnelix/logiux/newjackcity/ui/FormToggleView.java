/*
 * Shows a title, an optional description and a switch, configured from layout attributes, and
 * reports toggles through OnToggleListener. The internal checked-change listener forwards a change
 * only while the switch reports itself pressed, so changes made by code are not passed on.
 * setCheckedSilent goes further by detaching that listener around setChecked and reattaching it
 * afterwards. The constructor uses it to apply the initial state.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class FormToggleView extends RelativeLayout {
    @BindView(R.id.backgroundView) View mBackgroundView;
    @BindView(R.id.title) TextView mTitleView;
    @BindView(R.id.description) TextView mDescriptionView;
    @BindView(R.id.toggle) SwitchCompat mSwitch;
    private OnToggleListener mListener;

    public FormToggleView(Context context) {
        this(context, null);
    }

    public FormToggleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormToggleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_form_item_toggle, this);
        ButterKnife.bind(this);

        // The mCheckedListener field initializer has already run right after super(), so a
        // non-null listener is attached here.
        mSwitch.setOnCheckedChangeListener(mCheckedListener);

        String title = null;
        String description = null;
        int titleTextColor;
        int descriptionTextColor;
        boolean checked;

        // Styleable indices: 1 = checked, 2 = description, 3 = description text color, 4 = title, 5 = title text color
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FormToggleView, defStyle, 0);
        title = ta.getString(4);
        description = ta.getString(2);
        titleTextColor = ta.getColor(5, ContextCompat.getColor(getContext(), R.color.white));
        descriptionTextColor = ta.getColor(3, ContextCompat.getColor(getContext(), R.color.menu_item_description_gray));
        // The switch starts checked when the attribute is absent.
        checked = ta.getBoolean(1, true);
        ta.recycle();

        setTitle(title);
        setDescription(description);
        setTitleTextColor(titleTextColor);
        setDescriptionTextColor(descriptionTextColor);
        // Applied silently so the initial state from XML reaches no listener.
        setCheckedSilent(checked);
    }

    private CompoundButton.OnCheckedChangeListener mCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed is true only while the user is touching the switch, so only touch-driven
            // changes reach mListener.
            if (buttonView.isPressed() && mListener != null) {
                mListener.onToggled(isChecked);
            }
        }
    };

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setDescription(String description) {
        mDescriptionView.setText(description);
        // An empty or null description collapses its view; the title stays visible even when
        // empty.
        mDescriptionView.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    public String getDescription() {
        return mDescriptionView.getText().toString();
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleView.setTextColor(titleTextColor);
    }

    public void setDescriptionTextColor(int descriptionTextColor) {
        mDescriptionView.setTextColor(descriptionTextColor);
    }

    public void setOnToggledListener(OnToggleListener listener) {
        mListener = listener;
    }

    public boolean isChecked() {
        return mSwitch.isChecked();
    }

    public void setChecked(boolean checked) {
        // This triggers mCheckedListener, but the switch is not pressed during a call from code,
        // so mListener is normally not notified.
        mSwitch.setChecked(checked);
    }

    public void setCheckedSilent(boolean checked) {
        // The listener must be removed before setChecked and restored after it; without the
        // restore, later user toggles would no longer be reported.
        mSwitch.setOnCheckedChangeListener(null);
        mSwitch.setChecked(checked);
        mSwitch.setOnCheckedChangeListener(mCheckedListener);
    }

    public void setSwitchEnabled(boolean enabled) {
        mSwitch.setEnabled(enabled);
    }

    public boolean isSwitchEnabled() {
        return mSwitch.isEnabled();
    }

    public interface OnToggleListener {
        void onToggled(boolean toggled);
    }
}
