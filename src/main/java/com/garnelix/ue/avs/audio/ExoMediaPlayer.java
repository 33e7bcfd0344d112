/*
 * Adapts an ExoPlayer instance to the IMusicPlayer contract, so callers drive playback through
 * start/pause/seek and get callbacks. init must run first: it creates the player, registers this
 * object for player events and builds the data source factory. setDataSource then stores either an
 * HLS source or a progressive extractor source in mMediaSource, which prepareAsync hands to the
 * player. Player state changes become prepared, completion and buffering callbacks, and load or
 * player errors become integer codes through getErrorCodeFromException. mPaused separates a pause
 * asked for by the caller from a player that is ready but was never started.
 */
package com.garnelix.ue.avs.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.UnrecognizedInputFormatException;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.garnelix.ue.avs.tools.AVSLogUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * {@link IMusicPlayer} implementation backed by an embedded ExoPlayer, used in place of MediaPlayer.
 */
class ExoMediaPlayer implements IMusicPlayer, ExoPlayer.EventListener {
    private static final String TAG = ExoMediaPlayer.class.getSimpleName();

    /**
     * isHls looks for this text anywhere in the URL, not only as the extension, so a query
     * parameter containing it also selects the HLS source.
     */
    private static final String M3U8_SUFFIX = "m3u8";

    /**
     * Connect and read timeouts for the HTTP data source: 10000 ms and 16000 ms.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 1000 * 10;
    private static final int READ_TIMEOUT_MILLIS = 1000 * 16;

    private OnCompletionListener onCompletionListener;

    private OnPreparedListener onPreparedListener;

    private OnBufferingStateChangeListener onBufferingStateChangeListener;

    private OnErrorListener onErrorListener;

    /**
     * Last playback state seen by onPlayerStateChanged, kept so the next call can tell that
     * buffering has ended.
     */
    private int mCurrentPlaybackState = ExoPlayer.STATE_IDLE;

    /**
     * Created in init; every method except setVolume uses it without a null check, so calling them
     * before init throws NullPointerException.
     */
    private SimpleExoPlayer mExoPlayer2;

    private MediaSource mMediaSource;

    /**
     * Set only by pause and cleared by start, stop, reset, release and the constructor; it keeps a
     * user pause from being reported as onPrepared.
     */
    private boolean mPaused;

    private String mUserAgent;

    private Context mContext;

    /**
     * new Handler() binds to the Looper of the constructing thread, so media source event
     * callbacks are delivered on that thread.
     */
    private final Handler mMainHandler;

    private DataSource.Factory mMediaDataSourceFactory;

    /**
     * The HTTP factory is wrapped in DefaultDataSourceFactory so local file, asset and content
     * URIs load as well as http(s); cross-protocol redirects let an http URL redirect to https and
     * back.
     */
    private DataSource.Factory buildDataSourceFactory(String userAgent) {
        return new DefaultDataSourceFactory(mContext, null,
                new DefaultHttpDataSourceFactory(userAgent, null,
                        CONNECT_TIMEOUT_MILLIS,
                        READ_TIMEOUT_MILLIS,
                        true /* allowCrossProtocolRedirects */));
    }

    /**
     * Does not create the player; that happens in init, which needs a Context.
     */
    public ExoMediaPlayer() {
        resetPauseState();
        mMainHandler = new Handler();
        mCurrentPlaybackState = ExoPlayer.STATE_IDLE;
    }

    private void resetPauseState() {
        mPaused = false;
    }

    @Override
    public void start() {
        resetPauseState();
        // If the player is not yet prepared, playback begins as soon as it reaches READY.
        mExoPlayer2.setPlayWhenReady(true);
    }

    /**
     * stop() will abort the player and return IDLE state request
     */
    @Override
    public void stop() {
        resetPauseState();
        // After an ExoPlayer stop the player is IDLE and needs prepareAsync again before it can
        // play.
        mExoPlayer2.stop();
    }

    @Override
    public void pause() {
        mPaused = true;
        // The player stays prepared; onPlayerStateChanged will see READY with playWhenReady false,
        // and mPaused stops that from firing onPrepared again.
        mExoPlayer2.setPlayWhenReady(false);
    }

    @Override
    public long getCurrentPosition() {
        return mExoPlayer2.getCurrentPosition();
    }

    /**
     * An unknown duration (C.TIME_UNSET, for example a live stream) is reported as 0 ms.
     */
    public int getDuration() {
        if (mExoPlayer2.getDuration() == C.TIME_UNSET) {
            return 0;
        }
        return (int) mExoPlayer2.getDuration();
    }

    @Override
    public void seekTo(int getNextPos) {
        // The target is clamped into [0, duration]; with duration 180000, a request of -500 seeks
        // to 0 and 200000 seeks to 180000, while an unknown duration always seeks to 0.
        long duration = mExoPlayer2.getDuration() == C.TIME_UNSET ? 0 : getDuration();
        long getCorrectPos = Math.max(0, getNextPos);
        getCorrectPos = Math.min(getCorrectPos, duration);
        mExoPlayer2.seekTo(getCorrectPos);
    }

    @Override
    public void setDataSource(String dataUrl, final OnDataSourceSetListener listener) throws IOException, IllegalStateException {
        // Requires init to have set mContext; an empty URL throws an unchecked
        // IllegalArgumentException.
        if (mContext == null) {
            throw new IllegalStateException("Player not initialized");
        }
        if (TextUtils.isEmpty(dataUrl)) {
            throw new IllegalArgumentException("Url is empty");
        }

        AVSLogUtils.LOGD(TAG, "set data source: " + dataUrl);
        if (isHls(dataUrl)) {
            AVSLogUtils.LOGD(TAG, "it is hls url: ");
            loadPlaylist(dataUrl, listener);
        } else {
            AVSLogUtils.LOGD(TAG, "create renderer");
            createDefaultDataSource(dataUrl);
            // The listener is called synchronously in both branches; nothing has been fetched yet,
            // because loading begins only in prepareAsync.
            listener.onDataSourceSet();
        }
    }

    /**
     * Builds an adaptive HLS source whose events arrive on mMainHandler; of its callbacks, only
     * onLoadError does more than log.
     */
    private void loadPlaylist(String dataUrl, final OnDataSourceSetListener listener) {
        Uri uri = Uri.parse(dataUrl);
        mMediaSource = new HlsMediaSource(uri, mMediaDataSourceFactory, mMainHandler, new AdaptiveMediaSourceEventListener() {
            @Override
            public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
                AVSLogUtils.LOGD(TAG, "AdaptiveMediaSourceEventListener.onLoadStarted()");
            }

            @Override
            public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
                AVSLogUtils.LOGD(TAG, "AdaptiveMediaSourceEventListener.onLoadCompleted()");
            }

            @Override
            public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
                AVSLogUtils.LOGD(TAG, "AdaptiveMediaSourceEventListener.onLoadCanceled()");
            }

            @Override
            public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
                AVSLogUtils.LOGE(TAG, "Error loading hls manifest", error);
                if (onErrorListener != null) {
                    onErrorListener.onError(getErrorCodeFromException(error));
                }
            }

            @Override
            public void onUpstreamDiscarded(int i, long l, long l1) {
                AVSLogUtils.LOGD(TAG, "onUpstreamDiscarded()");
            }

            @Override
            public void onDownstreamFormatChanged(int i, Format format, int i1, Object o, long l) {
                AVSLogUtils.LOGD(TAG, "onDownstreamFormatChanged()");
            }
        });


        // Fires before the manifest is requested, so a bad playlist surfaces later through
        // onLoadError, not here.
        listener.onDataSourceSet();
    }

    private void createDefaultDataSource(String url) {
        Uri uri = Uri.parse(url);
        // DefaultExtractorsFactory sniffs the container format; content it cannot parse fails with
        // UnrecognizedInputFormatException, which maps to ERROR_INVALID_CONTENT_TYPE.
        mMediaSource = new ExtractorMediaSource(uri, mMediaDataSourceFactory, new DefaultExtractorsFactory(), mMainHandler, new ExtractorMediaSource.EventListener() {
            @Override
            public void onLoadError(IOException error) {
                AVSLogUtils.LOGE(TAG, "onLoadError()", error);
                if (onErrorListener != null) {
                    onErrorListener.onError(getErrorCodeFromException(error));
                }
            }
        });
    }

    private boolean isHls(String dataUrl) {
        return dataUrl.contains(M3U8_SUFFIX);
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        // Does nothing if setDataSource never stored a source; the outcome arrives later through
        // onPlayerStateChanged or an error callback.
        if (mMediaSource != null) {
            mExoPlayer2.prepare(mMediaSource);
        }
    }

    @Override
    public void reset() {
        resetPauseState();
        mExoPlayer2.stop();
        // Stops and rewinds the position to 0, leaving the player IDLE until prepareAsync is
        // called again.
        mExoPlayer2.seekTo(0);
    }

    @Override
    public void release() {
        resetPauseState();
        // After release the player cannot be used again; init builds a new one.
        mExoPlayer2.release();
        mExoPlayer2.removeListener(this);
    }

    @Override
    public boolean isPlaying() {
        // Both conditions must hold, so a player that is buffering or waiting after prepare counts
        // as not playing.
        return mExoPlayer2.getPlayWhenReady() && mExoPlayer2.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    @Override
    public boolean isPaused() {
        return mPaused;
    }

    @Override
    public void setVolume(int volume) {
        if (mExoPlayer2 != null) {
            // The int is widened to the float volume ExoPlayer takes; this is the only method that
            // tolerates a call before init.
            mExoPlayer2.setVolume(volume);
        }
    }

    /**
     * call this first!
     *
     * @param context caller context
     */
    @Override
    public void init(Context context) {
        // mContext must be set before buildDataSourceFactory runs, because that method reads it.
        mContext = context;
        mUserAgent = Util.getUserAgent(context, "ExoPlayerDemo");

        // 1. Create a default TrackSelector
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();

        // 2. Create a default LoadControl
        DefaultLoadControl loadControl = new DefaultLoadControl();

        // 3. Create the player
        mExoPlayer2 = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, loadControl);
        // Registers this object so onPlayerStateChanged and onPlayerError receive the player's
        // events.
        mExoPlayer2.addListener(this);
        mMediaDataSourceFactory = buildDataSourceFactory(mUserAgent);
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnBufferingStateChangeListener(OnBufferingStateChangeListener listener) {
        onBufferingStateChangeListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
        AVSLogUtils.LOGD(TAG, "onTimelineChanged()");
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        AVSLogUtils.LOGD(TAG, "onTracksChanged()");
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        AVSLogUtils.LOGD(TAG, "onLoadingChanged()");
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        AVSLogUtils.LOGD(TAG, "onPlayerStateChanged to " + getState(playbackState));
        // The end of buffering is detected by comparing with the previous state, and it is
        // reported before any of the callbacks below.
        if(playbackState != ExoPlayer.STATE_BUFFERING && mCurrentPlaybackState == ExoPlayer.STATE_BUFFERING) {
            if(onBufferingStateChangeListener != null) {
                onBufferingStateChangeListener.onBufferingEnd();
            }
        }

        // At most one of these three callbacks fires per state change, in this order of priority.
        if(!isPaused() && !playWhenReady && playbackState == ExoPlayer.STATE_READY && onPreparedListener != null) {
            onPreparedListener.onPrepared();
        } else if(playbackState == ExoPlayer.STATE_ENDED && onCompletionListener != null) {
            onCompletionListener.onCompletion();
        } else if(playbackState == ExoPlayer.STATE_BUFFERING && onBufferingStateChangeListener != null) {
            onBufferingStateChangeListener.onBufferingStart();
        }

        // Updated only after dispatch, so the comparison above always sees the state from the
        // previous call.
        mCurrentPlaybackState = playbackState;
    }

    /**
     * Only the exception and its direct cause are examined; for example, an ExoPlaybackException
     * whose cause is a SocketTimeoutException maps to ERROR_SOCKET_TIMEOUT (2), and anything
     * unmatched maps to ERROR_UNKNOWN (10).
     */
    private int getErrorCodeFromException(Exception e) {
        int errorCode;
        if (isSocketTimeoutException(e)) {
            errorCode = ERROR_SOCKET_TIMEOUT;
            AVSLogUtils.LOGE(TAG, "ERROR_SOCKET_TIMEOUT", e);
        } else if (isInvalidContentTypeException(e)) {
            errorCode = ERROR_INVALID_CONTENT_TYPE;
            AVSLogUtils.LOGE(TAG, "ERROR_INVALID_CONTENT_TYPE", e);
        } else {
            errorCode = ERROR_UNKNOWN;
            AVSLogUtils.LOGE(TAG, "ERROR_UNKNOWN", e);
        }

        return errorCode;
    }

    private boolean isInvalidContentTypeException(Exception e) {
        return e instanceof UnrecognizedInputFormatException ||
                e.getCause() instanceof UnrecognizedInputFormatException;
    }

    private boolean isSocketTimeoutException(Exception e) {
        // Any SocketException counts as a timeout, for example a connection reset, except
        // ConnectException, which falls through to ERROR_UNKNOWN.
        return e instanceof SocketTimeoutException ||
                e.getCause() instanceof SocketTimeoutException ||
                (e instanceof SocketException && !(e instanceof ConnectException)) ||
                (e.getCause() instanceof SocketException && !(e.getCause() instanceof ConnectException));
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        AVSLogUtils.LOGE(TAG, "onPlayerError()", error);
        if (onErrorListener != null) {
            onErrorListener.onError(getErrorCodeFromException(error));
        }
    }

    @Override
    public void onPositionDiscontinuity() {
        AVSLogUtils.LOGD(TAG, "onPositionDiscontinuity()");
    }

    /**
     * Readable state names for the log; any other value is shown as "NULL".
     */
    private String getState(int playbackState) {
        if(playbackState == ExoPlayer.STATE_IDLE) {
            return "STATE_IDLE";
        }else if(playbackState == ExoPlayer.STATE_BUFFERING) {
            return "STATE_BUFFERING";
        } else if(playbackState == ExoPlayer.STATE_READY) {
            return "STATE_READY";
        } else if(playbackState == ExoPlayer.STATE_ENDED) {
            return "STATE_ENDED";
        }
        return "NULL";
    }
}
