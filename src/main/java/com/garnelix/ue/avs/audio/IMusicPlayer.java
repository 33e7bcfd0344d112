package com.garnelix.ue.avs.audio;

import android.content.Context;

import java.io.IOException;

/**
 * Base Interface methods of media player
 */
interface IMusicPlayer {

    /**
     * interface for listener media data load completed
     */
    interface OnDataSourceSetListener {
        /**
         * invoked when media data setting completed
         */
        void onDataSourceSet();
    }

    /**
     * interface for listens to respond when play error happened
     */
    interface OnErrorListener {
        /**
         * invoked when play has error
         */
        void onError(int errorType);
    }

    /**
     * interface for listens to whether buffering is start or end
     */
    interface OnBufferingStateChangeListener {
        /**
         * invoked when media data start buffering
         */
        void onBufferingStart();

        /**
         * invoked when media data about to play
         */
        void onBufferingEnd();
    }

    /**
     * interface for playing completed
     */
    interface OnCompletionListener {
        /**
         * invoked when all media data played
         */
        void onCompletion();
    }

    /**
     * Interface for Prepared
     */
    interface OnPreparedListener {
        /**
         * invoked when player prepared and ready for playback
         */
        void onPrepared();
    }

    /**
     * Codes passed to OnErrorListener.onError. The values must stay distinct because listeners
     * compare against them. ExoMediaPlayer reports an unrecognised media format as
     * ERROR_INVALID_CONTENT_TYPE, whether it is thrown directly or wrapped one level deep.
     */
    int ERROR_INVALID_CONTENT_TYPE = 1;
    /**
     * Also used for socket errors other than a refused connection.
     */
    int ERROR_SOCKET_TIMEOUT = 2;
    /**
     * Covers everything else, including refused connections.
     */
    int ERROR_UNKNOWN = 10;

    /**
     * Start playing music data
     */
    void start();

    /**
     * Stop the playing music data
     */
    void stop();

    /**
     * Pause the playing music data
     */
    void pause();

    /**
     * Returns whether the player is currently playing
     */
    boolean isPlaying();

    /**
     * Returns whether the player was paused by {@link IMusicPlayer#pause()}
     */
    boolean isPaused();

    /**
     * Get the player's current music data position
     */
    long getCurrentPosition();

    /**
     * Seek the player's music data position
     */
    void seekTo(int position);

    /**
     * Sets the data source URL to use.
     */
    void setDataSource(String data, OnDataSourceSetListener listener) throws IllegalStateException, IOException;

    /**
     * Prepares the player.
     */
    void prepareAsync() throws IllegalStateException;

    /**
     * Reset the player
     */
    void reset();

    /**
     * Release the player
     */
    void release();

    /**
     * Set the player's volume
     */
    void setVolume(int volume);

    /**
     * call this first
     */
    void init(Context context);

    /**
     * Register a callback to be invoked when the media data is loaded and ready to play.
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * Register a callback to be invoked when playing is complete
     */
    void setOnCompletionListener(OnCompletionListener listener);

    /**
     * Register a callback when buffering start or end
     */
    void setOnBufferingStateChangeListener(OnBufferingStateChangeListener listener);

    /**
     * Register a callback when the player encounter play error
     */
    void setOnErrorListener(OnErrorListener onErrorListener);

}
