/*
 * Custom FrameLayout that inflates two ring views and blinks them in turn to animate a microphone
 * button. startAnimation posts a runnable that swaps the rings' visibility and reposts itself
 * every 300 ms through a Handler, so the loop keeps going until cancelAnimation removes it from
 * both queues and hides both rings.
 */
package com.garnelix.logiux.newjackcity.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garnelix.logiux.newjackcity.R;

public class MicButtonAnimatedView extends FrameLayout{

    private static final long ANIMATION_DELAY = 300;

    @BindView(R.id.firstRing) View mFirstRing;
    @BindView(R.id.secondRing) View mSecondRing;

    private Handler mHandler;

    // Alternates the two rings and reschedules itself
    private Runnable mAnimationRunnable = new Runnable() {
        @Override
        public void run() {
            // Any other state, including both rings hidden after a cancel, falls to the else
            // branch and shows the first ring, so a restart always begins with the first ring.
            if(mFirstRing.getVisibility() == VISIBLE && mSecondRing.getVisibility() == INVISIBLE) {
                mFirstRing.setVisibility(INVISIBLE);
                mSecondRing.setVisibility(VISIBLE);
            } else {
                mFirstRing.setVisibility(VISIBLE);
                mSecondRing.setVisibility(INVISIBLE);
            }

            // Reposting through mHandler rather than the view's own queue is why cancelAnimation
            // must clear both queues.
            mHandler.postDelayed(mAnimationRunnable, ANIMATION_DELAY);
        }
    };

    private void init() {
        // Inflates with this view as the root, then binds the ring fields; mHandler uses the
        // Looper of the thread that constructs the view.
        View view = inflate(getContext(), R.layout.mic_button_animated_view, this);
        ButterKnife.bind(view);

        mHandler = new Handler();
    }

    public MicButtonAnimatedView(Context context) {
        super(context);

        init();
    }

    public MicButtonAnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public MicButtonAnimatedView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public void startAnimation() {
        // The first tick goes through the view's own queue, later ticks through mHandler.
        post(mAnimationRunnable);
    }

    public void cancelAnimation() {
        removeCallbacks(mAnimationRunnable);
        mHandler.removeCallbacks(mAnimationRunnable);
        // Hiding is posted to mHandler, so it runs after any tick already queued or running on
        // that thread and leaves both rings invisible.
        mHandler.post(() -> {
            mFirstRing.setVisibility(INVISIBLE);
            mSecondRing.setVisibility(INVISIBLE);
        });
    }
}
