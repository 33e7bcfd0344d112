/*
 * Builds a message view with an optional icon and does not show itself, so the caller must display
 * it. The constructor inflates and binds the layout, then hides the icon and empties the text. The
 * info factory gives white text on the info background with no icon, and the error factory adds
 * the error icon and uses black text on the error background.
 */
package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class ToastView extends FrameLayout {

    @BindView(R.id.icon)  ImageView mImageView;
    @BindView(R.id.text)  TextView mTextView;

    public static ToastView info(Context context, String message) {

        ToastView toastView = new ToastView(context);
        toastView.setMessage(message);
        toastView.setBackgroundResource(R.drawable.bg_info_toast);
        toastView.setTextColor(Color.WHITE);

        return toastView;
    }

    public static ToastView error(Context context, String message) {

        ToastView toastView = new ToastView(context);
        toastView.setMessage(message);
        toastView.setBackgroundResource(R.drawable.bg_error_toast);
        toastView.setIcon(context.getDrawable(R.drawable.ic_error));
        toastView.setTextColor(Color.BLACK);

        return toastView;
    }

    public ToastView(Context context) {
        super(context);

        inflate(context, R.layout.view_toast, this);
        ButterKnife.bind(this);
        // With a null icon the image view is set to GONE, so a plain toast shows text only until
        // setIcon gets a drawable.
        setIcon(null);
        setMessage("");
    }

    public void setIcon(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        // GONE rather than INVISIBLE means a missing icon takes up no layout space.
        mImageView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String message) {
        mTextView.setText(message);
    }

    public void setTextColor(int color) { mTextView.setTextColor(color); }
}
