package com.garnelix.logiux.newjackcity.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.garnelix.logiux.newjackcity.logging.FireLog;

import java.io.IOException;

/**
 * Plays a MediaPlayer video on a TextureView child. Playback only begins once a data source is
 * set, preparation has finished, the surface is available and start was called. Whichever of these
 * happens last triggers it.
 */
public class ScalableVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {

    public enum ScaleType {
        CENTER_FIT,
        CENTER_CROP
    }


    public enum PlayerState {
        UNINITIALIZED,
        PLAYING,
        STOPPED,
        PAUSED,
        COMPLETED
    }


    public interface PlayerListener {

        public void onVideoPrepared();

        public void onVideoEnd();

    }


    private TextureView mTextureView;

    private MediaPlayer mMediaPlayer;

    private PlayerState mPlayerState;

    private PlayerListener mListener;

    private ScaleType mScaleType;

    private boolean mLooping;

    private boolean mStartCalled;

    private boolean mVideoPrepared;

    private boolean mDataSourceSet;

    private boolean mViewAvailable;

    private float mVideoWidth;

    private float mVideoHeight;

    private Surface mSurface;

    private int mStartPosition;


    public ScalableVideoView(Context context) {
        this(context, null);
    }


    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ScalableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In edit mode no player or texture view is created.
        if (!isInEditMode()) {
            initialize();
        }
    }


    public void setScaleType(ScaleType scaleType) {
        mScaleType = scaleType;

        // Only update the texture view size if one is available
        if (mViewAvailable) {
            updateTextureViewSize();
        }
    }


    public boolean isPlaying() {
        // Only return the actual player state if a player exists
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }

        return false;
    }


    public boolean setDataSource(String path) {
        // Resets any existing player and clears the prepared and start flags, so an earlier start
        // request is dropped.
        initializePlayer();

        try {
            mMediaPlayer.setDataSource(path);
            mDataSourceSet = true;
        } catch (IOException exception) {
            FireLog.e(this, exception, exception.getMessage());
            return false;
        }

        // True means asynchronous preparation was started, not finished. onVideoPrepared reports
        // completion.
        return prepareVideoSource();
    }


    public boolean setDataSource(Context context, Uri uri) {
        initializePlayer();

        try {
            mMediaPlayer.setDataSource(context, uri);
            mDataSourceSet = true;
        } catch (IOException exception) {
            FireLog.e(this, exception, exception.getMessage());
            return false;
        }

        return prepareVideoSource();
    }


    public boolean setDataSource(AssetFileDescriptor afd) {
        initializePlayer();

        try {
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mDataSourceSet = true;
        } catch (IOException exception) {
            FireLog.e(this, exception, exception.getMessage());
            return false;
        }

        return prepareVideoSource();
    }


    public void start() {
        start(0);
    }


    public void start(final int positionMillis) {

        // A valid data source must be set before we can start playing anything
        // Return immediately if no data source has been set
        if (!mDataSourceSet) {
            return;
        }

        // Recorded even when playback cannot begin yet, so the prepared or surface callback can
        // start it later.
        mStartCalled = true;
        mStartPosition = positionMillis;

        if (mVideoPrepared && mViewAvailable && mPlayerState != PlayerState.PLAYING) {
            // Do not seek if we are resuming after a pause
            if (mPlayerState == PlayerState.PAUSED) {
                mPlayerState = PlayerState.PLAYING;
                mMediaPlayer.start();
            } else {
                mPlayerState = PlayerState.PLAYING;
                mMediaPlayer.seekTo(positionMillis);
                mMediaPlayer.start();
            }
        }
    }


    public void pause() {
        // Pause can only occur if the player is in a state from which it can be paused
        if (mPlayerState == PlayerState.PAUSED || mPlayerState == PlayerState.STOPPED
                || mPlayerState == PlayerState.COMPLETED) {
            return;
        }

        // Set even if nothing was playing yet, so a following start takes the resume path without
        // seeking.
        mPlayerState = PlayerState.PAUSED;

        // Only actually call pause if we are actually playing a video
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }


    public void stop() {
        // Stop can only occur if the player is in a state from which it can be stopped
        if (mPlayerState == PlayerState.STOPPED || mPlayerState == PlayerState.COMPLETED) {
            return;
        }

        mPlayerState = PlayerState.STOPPED;

        // Only pause and rewind if we are actually playing a video
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mMediaPlayer.seekTo(0);
        }
    }


    public void setLooping(final boolean looping) {
        mLooping = looping;

        // Before preparation, the prepared listener applies mLooping instead.
        if (mMediaPlayer != null && mVideoPrepared) {
            mMediaPlayer.setLooping(mLooping);
        }
    }


    public void seekTo(final int positionMillis) {
        mMediaPlayer.seekTo(positionMillis);
    }


    public int getDuration() {
        return mMediaPlayer.getDuration();
    }


    public int getCurrentPosition() {
        return mMediaPlayer.getCurrentPosition();
    }


    public void setListener(PlayerListener listener) {
        mListener = listener;
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        final Surface videoOutputSurface = new Surface(surface);
        // Each newly available texture gets its own Surface handed to the player.
        mMediaPlayer.setSurface(videoOutputSurface);
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = videoOutputSurface;

        mViewAvailable = true;

        // Only start the video if all conditions are satisfied
        if (mDataSourceSet && mVideoPrepared && mStartCalled) {
            start(mStartPosition);
        }
    }


    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        mViewAvailable = false;
        mMediaPlayer.setSurface(null);
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }

        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view put back on screen after a detach gets a new player; it needs a new data source.
        if (mMediaPlayer == null) {
            initializePlayer();
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player holds decoders and native memory, which go back when the view leaves the
        // screen; the texture has already let go of its surface by then.
        mMediaPlayer.release();
        mMediaPlayer = null;
        mDataSourceSet = false;
        mPlayerState = PlayerState.STOPPED;
    }


    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // nothing to do
    }


    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // nothing to do
    }

    private void initialize() {
        initializePlayer();

        mTextureView = new TextureView(getContext());

        removeAllViews();
        addView(mTextureView);

        mTextureView.setSurfaceTextureListener(this);
    }


    private void updateTextureViewSize() {
        final float viewWidth = getWidth();
        final float viewHeight = getHeight();

        // Example: a 1080x1920 view with 1920x1080 video gives 0.5625 and 1.778. Crop uses the
        // max, giving x 3.16 and y 1. Fit uses the min, giving x 1 and y 0.316. These factors undo
        // the TextureView's stretch to its own size.
        final float scaleX = viewWidth / mVideoWidth;
        final float scaleY = viewHeight / mVideoHeight;

        final float scaleXTemp;
        final float scaleYTemp;

        if (mScaleType == null) {
            mTextureView.setTransform(new Matrix());
            return;
        }

        switch (mScaleType) {
            case CENTER_CROP:
                final float calculatedMaxScale = Math.max(scaleX, scaleY);

                scaleXTemp = calculatedMaxScale / scaleX;
                scaleYTemp = calculatedMaxScale / scaleY;
                break;

            case CENTER_FIT:
                final float calculatedMinScale = Math.min(scaleX, scaleY);

                scaleXTemp = calculatedMinScale / scaleX;
                scaleYTemp = calculatedMinScale / scaleY;
                break;

            default:
                scaleXTemp = 1f;
                scaleYTemp = 1f;
                break;
        }

        final Matrix matrix = new Matrix();
        // Scaling about the view center keeps the video centered.
        matrix.setScale(scaleXTemp, scaleYTemp, viewWidth / 2.f, viewHeight / 2.f);

        mTextureView.setTransform(matrix);
    }


    private void initializePlayer() {
        // Create a player if none exists yet, otherwise reset the existing one
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        } else {
            mMediaPlayer.reset();
        }

        // Once a player exists, we can reinitialize the various state variables
        mPlayerState = PlayerState.UNINITIALIZED;
        mVideoPrepared = false;
        mStartCalled = false;
    }


    private boolean prepareVideoSource() {
        mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
            mVideoPrepared = true;
            mMediaPlayer.setLooping(mLooping);

            // If start had been previously called but was delayed due to the video
            // not having been prepared, make the start call again
            if (mStartCalled && mViewAvailable) {
                start(mStartPosition);
            }

            if (mListener != null) {
                mListener.onVideoPrepared();
            }
        });

        mMediaPlayer.setOnVideoSizeChangedListener((mediaPlayer, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;

            updateTextureViewSize();
        });

        mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
            // COMPLETED makes pause and stop no-ops, and a later start seeks and plays again.
            mPlayerState = PlayerState.COMPLETED;

            if (mListener != null) {
                mListener.onVideoEnd();
            }
        });

        // Returning false makes MediaPlayer call the completion listener after an error, so errors
        // also end in COMPLETED and onVideoEnd.
        mMediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> false);

        // Attempt to prepare the video data source asynchronously
        try {
            // prepareAsync throws IllegalStateException if the player is not in an initialized
            // state, so any exception is logged and reported as false.
            mMediaPlayer.prepareAsync();
        } catch (Exception exception) {
            FireLog.e(this, exception, exception.getMessage());
            return false;
        }

        return true;
    }

}
