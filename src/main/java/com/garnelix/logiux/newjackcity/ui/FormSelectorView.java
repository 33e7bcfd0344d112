/*
 * Wraps a spinner with a title line and an info line, filling both labels from layout attributes
 * and the spinner's entries from setItems. Spinner selections pass through an internal AdapterView
 * listener. It forwards a selection to the public OnItemSelectedListener only when mActionFromUser
 * is true. A touch-down on the spinner sets that flag, and each programmatic selection or adapter
 * change clears it first. mItems turns a spinner position back into its string, so it must stay in
 * the same order as the adapter.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

import java.util.ArrayList;
import java.util.List;

public class FormSelectorView extends FrameLayout {
    @BindView(R.id.info) TextView mInfoView;
    @BindView(R.id.title) TextView mTitleView;
    @BindView(R.id.spinner) ClosableSpinner mSpinner;
    private OnItemSelectedListener mListener;
    /**
     * Set by a touch on the spinner and cleared after one forwarded selection or before any
     * programmatic change; it decides whether a selection callback reaches mListener.
     */
    private boolean mActionFromUser = false;
    private List<String> mItems = new ArrayList<>();

    public FormSelectorView(Context context) {
        this(context, null);
    }

    public FormSelectorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FormSelectorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(getContext(), R.layout.view_form_item_selector, this);
        ButterKnife.bind(this);

        String title = null;
        String info = null;
        int titleTextColor;

        // Styleable indices: 0 = info, 1 = title, 2 = title text color
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.FormSelectorView, defStyle, 0);
        title = ta.getString(1);
        info = ta.getString(0);
        titleTextColor = ta.getColor(2, ContextCompat.getColor(getContext(), R.color.white));
        ta.recycle();

        // A missing title or info attribute yields null, which hides that label instead of leaving
        // an empty line.
        setTitle(title);
        setTitleTextColor(titleTextColor);
        setInfo(info);

        mSpinner.setOnItemSelectedListener(mItemSelectedListener);
        // Returning false lets the spinner still handle the touch and open its list; this listener
        // only records that the next selection comes from the user.
        mSpinner.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mActionFromUser = true;
            }

            return false;
        });
    }

    /**
     * Java runs this field initializer right after super(), before the constructor body, so it is
     * already non-null when the constructor registers it.
     */
    private AdapterView.OnItemSelectedListener mItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A selection with no preceding touch, such as the one the spinner reports after
            // setAdapter, is dropped; the flag stays set while no listener is attached.
            if (mListener != null && mActionFromUser) {
                mListener.onItemSelected(position, mItems.get(position));
                mActionFromUser = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);

        // The adapter receives the entries in the same order as mItems, so spinner positions and
        // mItems indices line up.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.view_form_selector_item);
        adapter.setDropDownViewResource(R.layout.view_form_selector_dropdown_item);
        adapter.addAll(mItems);

        // Cleared before the adapter swap so the selection the spinner reports for the new data is
        // not forwarded as a user action.
        mActionFromUser = false;
        mSpinner.setAdapter(adapter);
    }

    public void setSelectedIndex(int index) {
        // Only 0 to size-1 is accepted; with three items, index 3 or -1 returns without changing
        // the selection.
        if (index < 0 || index > (mItems.size() - 1) ) {
            return;
        }

        mActionFromUser = false;
        mSpinner.setSelection(index);
    }

    public void setSelectedIndexSilent(int index) {
        mActionFromUser = false;
        setSelectedIndex(index);
    }

    public void setSelectedItem(String item) {
        // indexOf compares with equals and returns the first match, so with duplicate entries the
        // earliest one is selected; an unknown item leaves the selection unchanged.
        int pos = mItems.indexOf(item);

        if (pos == -1) {
            return;
        }

        mActionFromUser = false;
        mSpinner.setSelection(pos);
    }

    public void setSelectedItemSilent(String item) {
        mActionFromUser = false;
        setSelectedItem(item);
    }

    public void setTitle(String title) {
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleView.setTextColor(titleTextColor);
    }

    public void setInfo(String info) {
        mInfoView.setText(info);
        mInfoView.setVisibility(TextUtils.isEmpty(info) ? View.GONE : View.VISIBLE);
    }

    public String getInfo() {
        return mInfoView.getText().toString();
    }

    public int getSelectedIndex() {
        return mSpinner.getSelectedItemPosition();
    }

    public String getSelectedItem() {
        // Requires a selected position inside mItems, so call it only after setItems with a
        // non-empty list.
        return mItems.get(mSpinner.getSelectedItemPosition());
    }

    public void setOnSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public void setSpinnerEnabled(boolean enabled) {
        mSpinner.setEnabled(enabled);
    }

    public boolean isSpinnerEnabled() {
        return mSpinner.isEnabled();
    }

    public void dismissSelector() {
        mSpinner.dismiss();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String item);
    }
}
