/*
 * A form header row that shows a single title whose text comes from the first styleable attribute
 * or setTitle and whose colour can be changed with setTitleTextColor.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class FormHeaderView extends FrameLayout {

    @BindView(R.id.title)
    TextView mTitleView;

    public FormHeaderView(Context context) {
        super(context);
        init(null, 0);
    }

    public FormHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_form_item_header, this);
        // The title view exists only after inflation, so binding must come second.
        ButterKnife.bind(this);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormHeaderView, defStyle, 0);
        // Read before recycle, since the TypedArray must not be used after it is returned to the
        // pool.
        final String title = a.getString(0);
        mTitleView.setText(title);
        a.recycle();
    }
}
