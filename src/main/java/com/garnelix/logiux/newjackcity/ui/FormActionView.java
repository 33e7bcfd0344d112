/*
 * A tappable form row with a title and an optional info line; init inflates the layout, binds both
 * text views and applies title, info and colours from XML attributes. Tapping the row forwards to
 * the selected listener if one is set at that moment. The info line is gone whenever its text is
 * null or empty.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class FormActionView extends FrameLayout {

    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.info)
    TextView mInfoView;

    private OnSelectedListener mListener;

    public FormActionView(Context context) {
        super(context);
        init(null, 0);
    }

    public FormActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormActionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setInfo(String text) {
        mInfoView.setText(text);
        // GONE rather than INVISIBLE, so an empty info takes no space and the title stands alone.
        mInfoView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setDescriptionTextColor(int color) {
        mInfoView.setTextColor(color);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_form_item_action, this);
        ButterKnife.bind(this);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormActionView, defStyle, 0);
        // Index 2 gives the title, 1 the info, 3 the title colour with white as default, and 0 the
        // info colour with the menu description gray as default.
        final String title = a.getString(2);
        final String info = a.getString(1);
        final int titleColor = a.getColor(3, ContextCompat.getColor(getContext(), R.color.white));
        final int infoColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.menu_item_description_gray));
        a.recycle();

        setTitle(title);
        setInfo(info);
        setTitleTextColor(titleColor);
        setDescriptionTextColor(infoColor);

        // The listener field is read on each click, so setOnSelectedListener can be called before
        // or after init.
        setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onSelected();
            }
        });
    }

    public interface OnSelectedListener {
        void onSelected();
    }
}
