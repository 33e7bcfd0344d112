/*
 * A form row with a title and an optional info text, set from XML attributes in init or through
 * setters. Taps on the row go to a listener of the FormActionView selection type, checked at click
 * time, so a tap with none set is ignored.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class FormInfoView extends FrameLayout {

    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.info)
    TextView mInfoView;

    /**
     * Uses the listener interface of FormActionView rather than declaring its own.
     */
    private FormActionView.OnSelectedListener mListener;
    private ColorStateList mInfoTextColorsDefault;

    public FormInfoView(Context context) {
        super(context);
        init(null, 0);
    }

    public FormInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setInfo(String text) {
        mInfoView.setText(text);
        // Same rule as the other form rows: null or zero length hides the info, and anything else,
        // even a single space, shows it.
        mInfoView.setVisibility((text != null && text.length() > 0) ? View.VISIBLE : View.GONE);
    }

    public void setOnSelectedListener(FormActionView.OnSelectedListener listener) {
        mListener = listener;
    }

    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_form_item_info, this);
        ButterKnife.bind(this);

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormInfoView, defStyle, 0);
        // Index 2 is read as the title and 1 as the info.
        final String title = typedArray.getString(2);
        final String info = typedArray.getString(1);
        typedArray.recycle();

        setTitle(title);
        setInfo(info);
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelected();
            }
        });
    }
}
