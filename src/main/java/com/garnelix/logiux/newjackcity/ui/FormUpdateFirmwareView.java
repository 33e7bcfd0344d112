/*
 * Displays a title line and a link line, each taken from layout attributes at construction time
 * and changeable later through setters. Every constructor hands off to init, which inflates the
 * layout, binds the views and then applies the attributes, in that order.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class FormUpdateFirmwareView extends FrameLayout {
    @BindView(R.id.title) TextView mTitleView;
    @BindView(R.id.link) TextView mLinkView;
    private OnSelectedListener mListener;

    public FormUpdateFirmwareView(Context context) {
        super(context);
        // With no attribute set, init still reads the styleable array and falls back to its
        // defaults: null text and the gray title colour.
        init(null, 0);
    }

    public FormUpdateFirmwareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormUpdateFirmwareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleView.setTextColor(titleTextColor);
    }

    public void setLink(String link) {
        mLinkView.setText(link);
    }

    /**
     * Takes View visibility constants such as View.VISIBLE or View.GONE.
     */
    public void setLinkVisibility(int visibility) {
        mLinkView.setVisibility(visibility);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void init(AttributeSet attrs, int defStyle) {
        // Each call inflates another copy of the layout into this view, so calling init a second
        // time adds a duplicate set of children.
        inflate(getContext(), R.layout.view_form_item_update_firmware, this);
        ButterKnife.bind(this);

        String title = null;
        String link = null;
        int titleTextColor;

        // Styleable indices: 0 = link, 1 = title, 2 = title text color
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FormUpdateFirmwareView, defStyle, 0);
        title = ta.getString(1);
        link = ta.getString(0);
        // Unlike the other form views here, the default title colour is the description gray
        // rather than white.
        titleTextColor = ta.getColor(2, ContextCompat.getColor(getContext(), R.color.menu_item_description_gray));
        ta.recycle();

        setTitle(title);
        setLink(link);
        setTitleTextColor(titleTextColor);
    }

    public interface OnSelectedListener {
        void onSelected();
    }
}
