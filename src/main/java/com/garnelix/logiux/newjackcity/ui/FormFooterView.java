/*
 * A form footer row that shows one title, inflated from its own layout and filled from the first
 * styleable attribute or from setTitle.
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

public class FormFooterView extends FrameLayout {

    @BindView(R.id.title)
    TextView mTitleView;

    public FormFooterView(Context context) {
        super(context);
        init(null, 0);
    }

    public FormFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_form_item_footer, this);
        // Binding follows inflation because it looks up the title view by id among the children
        // just added.
        ButterKnife.bind(this);

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormFooterView, defStyle, 0);
        // An unset attribute gives null, which the TextView shows as empty.
        final String title = typedArray.getString(0);
        mTitleView.setText(title);
        typedArray.recycle();
    }
}
