/*
 * A popup built on GroupingCloudPopUp that reports the state of device authorization.
 * getContentLayout supplies its body by inflating its own layout, and init binds linkView and
 * bodyText after the superclass setup has run. setDeviceType writes a formatted message into
 * bodyText, so it needs those bindings to be in place first.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;
import com.garnelix.logiux.newjackcity.model.DeviceType;

/**
 * Window which represents popup with information about status of device authorization
 */
public class AuthPopUpView extends GroupingCloudPopUp {

    @BindView(R.id.linkView)
    View linkView;
    @BindView(R.id.bodyText)
    TextView bodyText;

    public AuthPopUpView(Context context) {
        super(context);
    }

    public AuthPopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AuthPopUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        super.init();
        ButterKnife.bind(this);
    }

    @Override
    protected View getContentLayout() {
        // The inflated layout has no parent here, so the root's layout params are not applied at
        // this point, and where the view goes is left to the superclass.
        return LayoutInflater.from(getContext()).inflate(R.layout.view_grouping_auth_popup, null);
    }

    public void setDeviceType(DeviceType deviceType) {
        // toUpperCase uses the default locale, so a display name of "abc" becomes "ABC" before it
        // is put into the message string.
        String deviceName = deviceType.displayName.toUpperCase();
        String message = getContext().getString(R.string.party_up_auth_message, deviceName);
        bodyText.setText(message);
    }
}
