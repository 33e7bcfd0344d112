/*
 * A GroupingCloudPopUp whose only behaviour is to supply its content from a dedicated retry
 * layout. It binds through ButterKnife after the superclass has initialized, and it declares no
 * bound fields or listeners of its own.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

/**
 * Broadcasting retry popup.
 */
public class BroadcastingRetryPopUp extends GroupingCloudPopUp {

    public BroadcastingRetryPopUp(Context context) {
        super(context);
    }

    public BroadcastingRetryPopUp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BroadcastingRetryPopUp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        ButterKnife.bind(this);
    }

    @Override
    protected View getContentLayout() {
        // A null parent means the superclass, not this inflation, decides where the content is
        // attached.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_grouping_broadcasting_retry_popup, null);
    }
}
