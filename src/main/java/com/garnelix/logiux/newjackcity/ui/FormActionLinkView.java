/*
 * A tappable form row with a title, an optional info line and a link text, all set from XML
 * attributes in init and changeable through setters. Tapping anywhere on the row calls the
 * selected listener, which is read at click time, so one set after init still applies; with none
 * set the tap does nothing. The info line hides itself whenever its text is null or empty.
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

public class FormActionLinkView extends FrameLayout {

    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.info)
    TextView mInfoView;
    @BindView(R.id.link)
    TextView mLinkView;

    private OnSelectedListener mListener;

    public FormActionLinkView(Context context) {
        super(context);
        init(null, 0);
    }

    public FormActionLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public FormActionLinkView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
    }

    public void setInfo(String text) {
        mInfoView.setText(text);
        // GONE rather than blank, so setInfo(null) or setInfo("") removes the line from the
        // layout.
        mInfoView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public String getInfo() {
        // A TextView given null holds empty text, so after setInfo(null) this returns an empty
        // string.
        return mInfoView.getText().toString();
    }

    public void setTitleTextColor(int color) {
        mTitleView.setTextColor(color);
    }

    public void setDescriptionTextColor(int color) {
        mInfoView.setTextColor(color);
    }

    public void setLinkColor(int color) {
        mLinkView.setTextColor(color);
    }

    public void setLink(String link) {
        mLinkView.setText(link);
    }

    public void setLinkVisibility(int visibility) {
        mLinkView.setVisibility(visibility);
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    public void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_form_item_action_link, this);
        // Binding has to follow inflation because it looks up the children by id.
        ButterKnife.bind(this);

        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.FormActionLinkView, defStyle, 0);
        // Styleable indices 4, 1 and 3 feed the title, info and link, and 5 and 0 the title and
        // info colours; unset colours fall back to white and the menu description gray.
        final String title = a.getString(4);
        final String info = a.getString(1);
        final String link = a.getString(3);
        final int titleColor = a.getColor(5, ContextCompat.getColor(getContext(), R.color.white));
        final int infoColor = a.getColor(0, ContextCompat.getColor(getContext(), R.color.menu_item_description_gray));
        a.recycle();

        setTitle(title);
        setInfo(info);
        setLink(link);
        setTitleTextColor(titleColor);
        setDescriptionTextColor(infoColor);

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
