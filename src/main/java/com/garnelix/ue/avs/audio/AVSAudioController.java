/*
 * Plays AVS speech and content audio and turns player callbacks into AVS events and state. Speak
 * directives go into speakQueue. The head item plays on an Android MediaPlayer, and the next item
 * starts from its completion callback. Play directives go into playQueue. Its head is the current
 * stream, loaded into an ExoMediaPlayer-backed content player whose setup, start, pause and
 * release are all posted to one audio-priority HandlerThread. Loading runs in a fixed order:
 * setDataSource, then onDataSourceSet, prepareAsync, and onPrepared, which starts playback. The
 * content player, currentUrl and stopOffset are shared between that thread and the callers. Volume
 * and mute directives convert between payload percentages and device steps and report the result
 * back to AVS.
 */
package com.garnelix.ue.avs.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.PowerManager;
import android.os.Process;
import android.text.TextUtils;

import com.garnelix.ue.avs.exception.DirectiveHandlingException;
import com.garnelix.ue.avs.interfaces.IOutputDeviceInfoProvider;
import com.garnelix.ue.avs.lib.v20160207.AVSController;
import com.garnelix.ue.avs.lib.v20160207.AudioPlayerProgressReporter;
import com.garnelix.ue.avs.lib.v20160207.AudioPlayerStateMachine;
import com.garnelix.ue.avs.lib.v20160207.IAVSStateProvider;
import com.garnelix.ue.avs.lib.v20160207.SpeakItem;
import com.garnelix.ue.avs.lib.v20160207.message.request.RequestBody;
import com.garnelix.ue.avs.lib.v20160207.message.request.RequestFactory;
import com.garnelix.ue.avs.lib.v20160207.message.request.context.PlaybackStatePayload;
import com.garnelix.ue.avs.lib.v20160207.message.request.context.SpeechStatePayload;
import com.garnelix.ue.avs.lib.v20160207.message.request.context.VolumeStatePayload;
import com.garnelix.ue.avs.lib.v20160207.message.response.audioplayer.AudioItem;
import com.garnelix.ue.avs.lib.v20160207.message.response.audioplayer.ClearQueue;
import com.garnelix.ue.avs.lib.v20160207.message.response.audioplayer.Play;
import com.garnelix.ue.avs.lib.v20160207.message.response.audioplayer.Stream;
import com.garnelix.ue.avs.lib.v20160207.message.response.speaker.SetMute;
import com.garnelix.ue.avs.lib.v20160207.message.response.speaker.VolumePayload;
import com.garnelix.ue.avs.lib.v20160207.message.response.speechsynthesizer.Speak;
import com.garnelix.ue.avs.tools.AVSLogUtils;
import com.garnelix.ue.avs.tools.AudioPlaylistExtractor;
import com.garnelix.ue.avs.tools.CSVLogger;
import com.garnelix.ue.avs.tools.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class AVSAudioController implements IAVSAudioController, AudioPlaylistExtractor.IAudioPlaylist,
        IMusicPlayer.OnCompletionListener, IMusicPlayer.OnPreparedListener, IMusicPlayer.OnErrorListener,
        IMusicPlayer.OnBufferingStateChangeListener, IMusicPlayer.OnDataSourceSetListener {
    private static final String TAG = "AVSAudioController";

    /**
     * Used to send events, to wait while an event is still being sent (eventRunning), and to get
     * the Android context for players and files.
     */
    private final AVSController controller;
    private final Set<AlexaSpeechListener> speechListeners;
    /**
     * The head is the stream currently loaded or playing. It is only polled on completion,
     * clearing or failure. A concurrent queue is used because both the music thread runnables and
     * the directive handlers read it.
     */
    private final Queue<Stream> playQueue;
    /**
     * The head is the item being spoken, and finishedSpeechItem removes it. When an add leaves the
     * size at exactly 1, nothing was speaking before.
     */
    private final Queue<SpeakItem> speakQueue;
    private MediaPlayer speakPlayer;
    /**
     * Bound to musicThread, so every posted runnable runs there one at a time, in post order.
     */
    private Handler handler;
    private HandlerThread musicThread;

    /**
     * Volatile because isSpeaking reads it from threads other than the one that writes it.
     */
    private volatile SpeechState speechState;

    /**
     * Holds -1 while a stream is loaded and active; onDataSourceSet resets it to -1. It is set to
     * the player position on stop, completion or interrupt. The checks stopOffset == -1 in stop,
     * isPaused and interruptAlexaMusicOutput treat any other value as nothing active.
     */
    private long stopOffset;
    private Set<String> streamUrls; // list of urls propagated from playList - used for a case when we can't play initial playlist url
    private Set<String> attemptedUrls; // list of urls those were attempted to play before, but failed
    /**
     * Offset from the Play directive, clamped to 0 or more in playItem, and applied by seekTo
     * after the player starts.
     */
    private long startOffset;
    private long playbackStutterStartedOffsetInMilliseconds;
    private boolean isMuted;
    /**
     * Volume in device steps, not percent. It survives mute so unmute can restore it, and
     * getSpeakerVolumeInPercentage refreshes it from the device when the device volume is nonzero.
     */
    private int savedSpeakerVolume;

    /**
     * Token of the most recently started stream. add compares it with a new stream's expected
     * previous token.
     */
    private String latestStreamToken;
    /**
     * Token of the current or last speech item, used in SpeechStarted, SpeechFinished and
     * SpeechState payloads.
     */
    private String latestToken;
    /**
     * URL handed to the content player. Retry and playlist logic check it for emptiness, and
     * clearAll sets it to null.
     */
    private String currentUrl;

    /**
     * Volume payloads use a 0..100 scale, and this is the divisor that converts them to device
     * steps.
     */
    final int MAX_PAYLOAD_VALUE_IN_PERCENTAGE = 100;

    private List<PlaybackObserver> playbackObservers;
    private IAVSStateProvider avsStateProvider;

    private IOutputDeviceInfoProvider outputDeviceInfoProvider;
    private AudioPlaylistExtractor playListExtractor;

    private final AudioPlayerProgressReporter progressReporter;

    /**
     * Rebuilt for each item by setupAudioPlayer and set to null after stop, error or interrupt.
     * Every posted runnable rechecks it for null.
     */
    private IMusicPlayer contentPlayer;
    private OnVolumeChangedListener onVolumeChangedListener;

    private final AudioPlayerStateMachine audioPlayerStateMachine;

    /**
     * Registers nothing with Android. It starts a private audio-priority thread and reads the
     * current device volume, so outputDeviceInfoProvider must already be usable here.
     */
    public AVSAudioController(final AVSController controller, final IOutputDeviceInfoProvider outputDeviceInfoProvider) {
        this.latestStreamToken = "";
        this.latestToken = "";
        this.currentUrl = "";
        playbackObservers = new ArrayList<>();
        this.speechState = SpeechState.FINISHED;
        this.controller = controller;
        this.outputDeviceInfoProvider = outputDeviceInfoProvider;
        stopOffset = -1;
        AVSLogUtils.LOGD(TAG, "creating music thread");
        musicThread = new HandlerThread("music thread", Process.THREAD_PRIORITY_AUDIO);
        musicThread.start();

        // HandlerThread.getLooper waits for the started thread's looper, so the thread must be
        // started before this line.
        this.handler = new Handler(musicThread.getLooper());
        this.playQueue = new ConcurrentLinkedQueue<>();
        this.speakQueue = new ConcurrentLinkedQueue<>();
        this.streamUrls = new HashSet<>();
        this.attemptedUrls = new HashSet<>();
        this.savedSpeakerVolume = getSpeakerVolume();

        // The state machine is created before progressReporter because both report runnables hold
        // a reference to it.
        audioPlayerStateMachine = new AudioPlayerStateMachine(this, controller);
        progressReporter = new AudioPlayerProgressReporter(
                new ProgressReportDelayEventRunnable(audioPlayerStateMachine),
                new ProgressReportIntervalEventRunnable(audioPlayerStateMachine));

        speechListeners = new HashSet<>();
    }

    @Override
    public void addPlaybackObserver(PlaybackObserver observer) {
        // ensures an observer is added only once
        if (!playbackObservers.contains(observer)) {
            playbackObservers.add(observer);
        }
    }

    @Override
    public void setOnVolumeChangedListener(OnVolumeChangedListener onVolumeChangedListener) {
        this.onVolumeChangedListener = onVolumeChangedListener;
    }

    @Override
    public void removePlaybackObserver(PlaybackObserver observer) {
        playbackObservers.remove(observer);
    }

    /**
     * Last stage of loading an item. On the music thread it starts the player, seeks to
     * startOffset and sends the started and nearly-finished events. It then restarts progress
     * reporting if the stream asks for it, notifies observers, and pauses again right away if
     * Alexa is speaking, recording or waiting on a speech request.
     */
    @Override
    public void onPrepared() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The player can be released by stop, error or interrupt between prepareAsync and
                // this runnable.
                if (contentPlayer == null) return;
                AVSLogUtils.LOGD(TAG, "on prepare: " + currentUrl);
                CSVLogger.log(TAG, "onPrepared: " + currentUrl);
                CSVLogger.log(TAG, "contentPlayer.start();");
                contentPlayer.start();
                // Seeking happens after start. For example, a Play with offsetInMilliseconds 30000
                // starts the stream and then calls seekTo(30000). An offset of 0 skips the seek.
                if (startOffset > 0) {
                    contentPlayer.seekTo((int) startOffset);
                }
                Stream toPlay = playQueue.peek();
                AVSLogUtils.LOGD(TAG, "sending playback start event");
                audioPlayerStateMachine.playbackStarted();
                AVSLogUtils.LOGD(TAG, "sending playback nearly finished");
                // Nearly-finished is sent as soon as playback starts, not near the end of the
                // track.
                audioPlayerStateMachine.playbackNearlyFinished();

                // start progress report delay
                if (toPlay != null && toPlay.getProgressReportRequired()) {
                    AVSLogUtils.LOGD(TAG, "sending progress report delay");
                    // Any earlier schedule is stopped first, so a previous item's delay or
                    // interval reports do not keep firing alongside the new one.
                    progressReporter.stop();
                    progressReporter.start(toPlay.getProgressReport());
                }
                notifyOnPlayerStart(currentUrl, latestStreamToken);

                boolean speaking = avsStateProvider != null &&
                        (avsStateProvider.isSpeaking() || avsStateProvider.isRecording() ||
                                avsStateProvider.isSpeechRequestInProgress());
                if (speaking) {
                    // This posts another runnable to this same thread, so the pause runs after
                    // this runnable returns. It only pauses if the player is actually playing by
                    // then.
                    interruptAlexaMusicOutput();
                }
            }
        });
    }

    private void notifyOnPlayerStart(String url, String token) {
        for (PlaybackObserver observer : playbackObservers) {
            observer.onStart(url, token);
        }
    }

    private void notifyOnPlayerStop(String url, String token) {
        for (PlaybackObserver observer : playbackObservers) {
            observer.onStop(url, token);
        }
    }

    /**
     * Runs on the player's callback thread. The release is posted, and the error code picks the
     * recovery path: code 1 on a playlist URL extracts its entries and continues in
     * didReceiveAudioUrls, and code 2 falls back to an untried URL from streamUrls. Every other
     * case reports a playback failure.
     */
    @Override
    public void onError(int errorCode) {
        // Once the player has been released, later error callbacks are ignored.
        if (contentPlayer == null) return;
        AVSLogUtils.LOGD(TAG, "Media player error: errorCode = " + errorCode + "; url=" + currentUrl);
        CSVLogger.log(TAG, "Media player onError(): " + currentUrl + " errorCode: " + errorCode);
        // The release is posted so it runs on the music thread after any setup or start already
        // queued there.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentPlayer != null) {
                    contentPlayer.release();
                    contentPlayer = null;
                }
            }
        });
        switch (errorCode) {
            case 1: { // invalid content type
                if (AudioPlaylistExtractor.isUrlPlaylist(currentUrl)) {
                    CSVLogger.log(TAG, "Invalid content type Extract Audio Urls from: " + currentUrl);
                    AVSLogUtils.LOGD(TAG, "this url might be playlist : " + currentUrl);
                    playListExtractor = new AudioPlaylistExtractor(currentUrl);
                    playListExtractor.setPlaylistListener(this);
                    playListExtractor.extractAudioUrls();
                    return;
                }
                break;
            }
            case 2: { // socket timeout
                CSVLogger.log(TAG, "Socket timeout exception: " + currentUrl);
                // Reporting stops even if another URL is tried; onPrepared restarts it for the new
                // source when required.
                progressReporter.stop();
                if (tryToPlayAnotherUrl()) {
                    return;
                }
                break;
            }
            default:
                break;
        }

        // Reached for unknown codes, for code 1 on a URL that is not a playlist, and for code 2
        // when no untried URL is left.
        reportPlaybackFailed();
    }

    /**
     * Blocks the calling thread, checking every 100 ms, until the controller is no longer sending
     * an event. It then stops reporting, drops every queued stream, and signals the failure to the
     * state machine.
     */
    private void reportPlaybackFailed() {
        // We must be sure that we don't do anything before the event is posted to AVS. Otherwise
        // the <<error>> will arrive to AVS earlier than the event and will cause the playback abortion
        // by AVS which tells us that there is no active playback.
        while (controller.eventRunning()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }
        progressReporter.stop();
        playQueue.clear();
        audioPlayerStateMachine.playbackFailed();
    }

    /**
     * Records where the stutter began as the larger of startOffset and the current offset. For
     * example, with startOffset 30000 and a current position of 12000 it records 30000. Outside
     * PLAYING or PAUSED the current offset reads 0, so startOffset is used. Reporting is paused
     * before the stutter event is sent.
     */
    @Override
    public void onBufferingStart() {
        playbackStutterStartedOffsetInMilliseconds = Math.max(startOffset, getCurrentOffsetInMilliseconds());
        progressReporter.pause();
        audioPlayerStateMachine.playbackStutterStarted();
    }

    @Override
    public void onBufferingEnd() {
        // Reverse order from onBufferingStart: the stutter-finished event goes out before
        // reporting resumes.
        audioPlayerStateMachine.playbackStutterFinished();
        progressReporter.resume();
    }

    /**
     * Try to play another url from playlist.
     *
     * @return true, if we still have url set for playing, otherwise false
     */
    private boolean tryToPlayAnotherUrl() {
        // Try another url.
        // If all the playlist records have been accessed - report about the error to AVS
        if (!StringUtils.isEmpty(currentUrl)) {
            attemptedUrls.add(currentUrl);
            for (final String streamUrl : streamUrls) {
                AVSLogUtils.LOGD(TAG, "playing url from pls:" + streamUrl);
                if (!attemptedUrls.contains(streamUrl)) {
                    //Stop previous playback
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setupAudioPlayer();
                            if (contentPlayer == null) return;
                            try {
                                // currentUrl changes only when this runnable runs, so a later
                                // error or completion refers to the fallback URL.
                                currentUrl = streamUrl;
                                contentPlayer.reset();
                                AVSLogUtils.LOGD(TAG, "try to play another url: " + streamUrl);
                                CSVLogger.log(TAG, "Try to play another url: " + streamUrl);
                                // Passing this as the listener continues the load in
                                // onDataSourceSet, which prepares the player.
                                contentPlayer.setDataSource(streamUrl, AVSAudioController.this);
                            } catch (IOException ex) {
                                AVSLogUtils.LOGE(TAG, "Player error", ex);
                            }
                        }
                    });
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * This method is called when playing is finished.
     * We send a <<playbackFinished>> event then and remove current item from the play queue.
     */
    @Override
    public void onCompletion() {
        AVSLogUtils.LOGD(TAG, "on complete: " + currentUrl + " stream url: " + (streamUrls != null ? streamUrls.size() : 0));
        CSVLogger.log(TAG, "onCompletion");

        if (!StringUtils.isEmpty(currentUrl))
            attemptedUrls.add(currentUrl);

        // We must be sure that we don't do anything before the event is posted to AVS. Otherwise
        // the <<finished>> will arrive to AVS earlier than the event and will cause the playback abortion
        // by AVS which tells us that there is no active playback.
        while (controller.eventRunning()) {
            try {
                Thread.sleep(100);
            } catch (Exception e) {
            }
        }

        // stopOffset stops being -1 here, so pause, resume and stop checks treat the player as
        // inactive until the next item's onDataSourceSet.
        stopOffset = getProgress();
        playQueue.poll();
        progressReporter.stop();
        audioPlayerStateMachine.playbackFinished();
        AVSLogUtils.LOGD(TAG, "play queue size: " + playQueue.size());
        if (!playQueue.isEmpty()) {
            // startPlayback may block this callback thread until all queued speech has been
            // played.
            startPlayback();
        } else {
            notifyOnPlayerStop(currentUrl, latestStreamToken);
        }
    }

    private int getSpeakerVolume() {
        return outputDeviceInfoProvider.getVolume();
    }

    private int getSpeakerMaxVolume() {
        return outputDeviceInfoProvider.getMaxVolume();
    }

    @Override
    public void registerAlexaSpeechListener(AlexaSpeechListener listener) {
        speechListeners.add(listener);
    }

    /**
     * Speech starts only when this item is alone in the queue; otherwise finishedSpeechItem chains
     * to it. For example, with two Speak directives, the first starts at size 1 and the second
     * waits at size 2. When the first completes it is polled, and the second starts.
     */
    @Override
    public void handleSpeak(Speak speak) {
        CSVLogger.log(TAG, "handleSpeak");
        SpeakItem toAdd = new SpeakItem(speak.getToken(), speak.getAttachedContent());
        speakQueue.add(toAdd);
        AVSLogUtils.LOGD(TAG, "handle speak directive: " + speakQueue.size());
        if (speakQueue.size() == 1)
            startSpeech();
    }

    /**
     * REPLACE_ALL stops playback and clears everything, including saved temp audio.
     * REPLACE_ENQUEUED keeps only the head. Any other behavior simply appends. Attached audio is
     * first written to a temp .mp3, and the stream's URL is replaced with that file's absolute
     * path.
     */
    @Override
    public void handlePlay(Play play) throws DirectiveHandlingException {
        CSVLogger.log(TAG, "handlePlay");
        AudioItem playData = play.getAudioItem();

        if (play.getPlayBehavior() == Play.PlayBehavior.REPLACE_ALL) {
            AVSLogUtils.LOGD(TAG, "clear play queue");
            clearAll();
        } else if (play.getPlayBehavior() == Play.PlayBehavior.REPLACE_ENQUEUED) {
            clearEnqueued();
        }

        Stream playAudio = playData.getStream();
        if (playAudio.hasAttachedContent()) {
            try {
                String fileName = String.valueOf(System.currentTimeMillis());
                String tempAudioFolderPath = Utils.getTempFolderPath();
                // File.createTempFile throws if the directory is missing, so the directory is
                // created first. The random suffix that createTempFile adds keeps two files
                // created in the same millisecond apart.
                Utils.createTempAudioDir();
                File file = File.createTempFile(fileName, ".mp3", new File(tempAudioFolderPath));
                FileUtils.copyInputStreamToFile(playAudio.getAttachedContent(), file);

                playAudio.setUrl(file.getAbsolutePath());
                add(playAudio);
            } catch (IOException e) {
                // A failed write turns into an INTERNAL_ERROR directive exception, and nothing is
                // queued.
                throw new DirectiveHandlingException(DirectiveHandlingException.ExceptionType.INTERNAL_ERROR,
                        "Error saving attached content to disk, unable to handle Play directive.");
            }
        } else {
            add(playAudio);
        }
    }

    @Override
    public void handleStop() {
        CSVLogger.log(TAG, "handleStop");
        stop();
    }

    /**
     * The state machine hears about the clear before the local queue is changed. CLEAR_ALL also
     * stops the current stream through clearAll, while the other behavior leaves the head playing.
     */
    @Override
    public void handleClearQueue(ClearQueue clearQueue) {
        CSVLogger.log(TAG, "handleClearQueue: " + clearQueue.getClearBehavior().name());
        if (clearQueue.getClearBehavior() == ClearQueue.ClearBehavior.CLEAR_ALL) {
            audioPlayerStateMachine.clearQueueAll();
            clearAll();
        } else {
            audioPlayerStateMachine.clearQueueEnqueued();
            clearEnqueued();
        }
    }

    /**
     * Converts the payload percent to device steps and back for the report, with integer division
     * both ways. For example, with a maximum of 15, a payload of 60 gives 9 steps and reports 60.
     * A payload of 50 gives 7 steps and reports 46. The event is sent even when the volume did not
     * change, and its muted flag is true only for 0 percent.
     */
    @Override
    public void handleSetVolume(VolumePayload volumePayload) {
        int volume = (int) volumePayload.getVolume();
        int newSpeakerVolume = (getSpeakerMaxVolume() * volume) / MAX_PAYLOAD_VALUE_IN_PERCENTAGE;

        CSVLogger.log(TAG, "handleSetVolume in percentage -> " + volume);
        if (savedSpeakerVolume != newSpeakerVolume) {
            savedSpeakerVolume = newSpeakerVolume;
            setSpeakerVolume(newSpeakerVolume);
        }
        long volumeInPercentage = getVolumeInPercentage(savedSpeakerVolume);
        controller.sendRequest(RequestFactory.createSpeakerVolumeChangedEvent(volumeInPercentage,
                volumeInPercentage == 0));
    }

    /**
     * Adjusts from savedSpeakerVolume, not from a fresh device reading. The volume-changed event
     * is sent even when the delta truncates to 0 and nothing changes.
     */
    @Override
    public void handleAdjustVolume(VolumePayload volumePayload) {
        int adjust = (int) volumePayload.getVolume();
        // The delta truncates toward zero, so small steps can vanish. With a maximum of 15, +5
        // gives 75 / 100 = 0 (no change), and -10 gives -150 / 100 = -1. The result is clamped
        // to 0..max here.
        int speakerVolumeDelta = getSpeakerMaxVolume() * adjust / MAX_PAYLOAD_VALUE_IN_PERCENTAGE;

        if (speakerVolumeDelta != 0) {
            savedSpeakerVolume = Math.max(0, Math.min(getSpeakerMaxVolume(), savedSpeakerVolume + speakerVolumeDelta));
            CSVLogger.log(TAG, "handleAdjustVolume in percentage -> " + adjust);
            setSpeakerVolume(savedSpeakerVolume);
        }
        long volumeInPercentage = getVolumeInPercentage(savedSpeakerVolume);
        controller.sendRequest(RequestFactory.createSpeakerVolumeChangedEvent(volumeInPercentage,
                volumeInPercentage == 0));
    }

    /**
     * Changes nothing in Android directly. Output volume changes only through
     * onVolumeChangedListener, so without a listener, volume and mute directives only update the
     * stored value and the events.
     */
    private void setSpeakerVolume(int volume) {
        notifyAboutSpeakerVolumeChanged(volume);
    }

    private void notifyAboutSpeakerVolumeChanged(int volume) {
        if (onVolumeChangedListener != null)
            onVolumeChangedListener.onSpeakerVolumeChanged(volume);
    }

    /**
     * Muting sends 0 to the listener but keeps savedSpeakerVolume, so unmuting restores it. For
     * example, with 9 of 15 saved, mute reports 0 and muted, and unmute reports 60.
     */
    @Override
    public void handleSetMute(SetMute setMute) {
        CSVLogger.log(TAG, "handleSetMute");
        isMuted = setMute.getMute();
        int newSpeakerVolume = isMuted ? 0 : savedSpeakerVolume;

        setSpeakerVolume(newSpeakerVolume);
        long volumeInPercentage = getVolumeInPercentage(newSpeakerVolume);
        controller.sendRequest(RequestFactory.createSpeakerMuteChangedEvent(volumeInPercentage,
                volumeInPercentage == 0 ? true : false));
    }

    /**
     * Integer percent of the device maximum, truncated: 7 of 15 gives 46. Zero returns early
     * without querying the maximum.
     */
    private long getVolumeInPercentage(int volume) {
        return volume == 0 ? 0 : volume * 100 / getSpeakerMaxVolume();
    }

    /**
     * Must run on the music thread. It releases any previous player and builds a new one with all
     * listeners except the data-source listener, which is passed with each setDataSource call.
     */
    private void setupAudioPlayer() {
        if (contentPlayer != null) {
            contentPlayer.release();
        }
        contentPlayer = new ExoMediaPlayer();
        contentPlayer.init(controller.getContext());
        contentPlayer.setOnCompletionListener(this);
        contentPlayer.setOnPreparedListener(this);
        contentPlayer.setOnErrorListener(this);
        contentPlayer.setOnBufferingStateChangeListener(this);
    }

    /**
     * Checks if speech is being played.
     *
     * @return true - if speech is playing, false - if it is finished.
     */
    @Override
    public boolean isSpeaking() {
        return speechState == SpeechState.PLAYING;
    }

    @Override
    public boolean hasContentToSpeak() {
        return !speakQueue.isEmpty();
    }

    /**
     * Comes from the state machine's state, not from the content player itself.
     */
    @Override
    public boolean isPlaying() {
        return audioPlayerStateMachine.getState() == AudioPlayerStateMachine.AudioPlayerState.PLAYING;
    }

    @Override
    public void registerAVSStateProvider(IAVSStateProvider avsStateProvider) {
        this.avsStateProvider = avsStateProvider;
    }

    /**
     * Stops both players and drops their queues. It then empties currentUrl and the attempted and
     * fallback URL sets, so later playlist results and retries find nothing to continue.
     */
    @Override
    public void interruptAll() {
        CSVLogger.log(TAG, "interruptAll");
        if (playListExtractor != null) {
            playListExtractor.release();
        }
        interruptSpeakPlayer();
        interruptMusicPlayer();
        currentUrl = "";
        attemptedUrls.clear();
        streamUrls.clear();
    }

    /**
     * Speech is stopped and discarded, but music is only paused. playQueue is kept, so
     * resumeAllAlexaOutput can continue it.
     */
    @Override
    public void interruptAllAlexaOutput() {
        CSVLogger.log(TAG, "interruptAllAlexaOutput");
        interruptSpeakPlayer();
        speakQueue.clear();
        interruptAlexaMusicOutput();
    }

    /**
     * The outer null check avoids posting when there is no player. The inner check repeats it
     * because the player can be released before the runnable runs. Pausing needs an active stream:
     * a non-empty queue, stopOffset -1, and the player playing.
     */
    @Override
    public void interruptAlexaMusicOutput() {
        if (contentPlayer != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (contentPlayer != null) {
                        if (!playQueue.isEmpty() && stopOffset == -1 && contentPlayer.isPlaying()) {
                            contentPlayer.pause();
                            progressReporter.pause();
                        }
                    }
                }
            });
        }
    }

    /**
     * Resumes only once no speech is queued. isPaused is checked before posting and again on the
     * music thread, because the player may be gone or already running by then.
     */
    @Override
    public void resumeAllAlexaOutput() {
        CSVLogger.log(TAG, "resumeAllAlexaOutput");
        if (speakQueue.isEmpty()) {
            if (isPaused()) {
                if (musicThread != null) {
                    AVSLogUtils.LOGD(TAG, "music thread state: " + musicThread.getState() + " alive: " + musicThread.isAlive());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isPaused()) {
                            contentPlayer.start();
                            progressReporter.resume();
                        }
                    }
                });
            }
        }
    }

    private boolean isPaused() {
        return contentPlayer != null &&
                !playQueue.isEmpty() &&
                stopOffset == -1 && contentPlayer.isPaused();
    }

    /**
     * Based on currentUrl, which stays set after a stream completes until interruptAll or clearAll
     * clears it.
     */
    @Override
    public boolean hasContentToPlay() {
        return !TextUtils.isEmpty(currentUrl);
    }

    /**
     * playItem is captured before the add, so playback starts only if the queue was empty
     * beforehand. A stream is queued when it names no expected previous token, when no stream has
     * started yet, or when its expected token matches the latest one. For example, with latest
     * "A", expected "B" is dropped and expected "A" is queued.
     */
    private void add(Stream toAdd) {
        AVSLogUtils.LOGD(TAG, "adding play item 1");
        String expectedPreviousToken = toAdd.getExpectedPreviousToken();
        boolean playItem = playQueue.isEmpty();
        if (expectedPreviousToken == null ||
                latestStreamToken.isEmpty() ||
                latestStreamToken.equals(expectedPreviousToken)) {
            AVSLogUtils.LOGD(TAG, "adding play item to queue: " + playItem);
            playQueue.add(toAdd);
        }
        if (playItem) {
            // If the stream was dropped, startPlayback finds the queue empty and returns.
            startPlayback();
        }
    }

    /**
     * Blocks the calling thread, checking every 100 ms, until all queued speech is gone, so
     * content never starts over speech. The head stays in the queue; only completion, clearing or
     * failure removes it.
     */
    private void startPlayback() {
        AVSLogUtils.LOGD(TAG, "start playback: " + playQueue.size());
        CSVLogger.log(TAG, "Start Playback From Queue(" + playQueue.size() + ")");
        if (playQueue.isEmpty()) {
            return;
        }
        while (!speakQueue.isEmpty()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                AVSLogUtils.LOGE(TAG, "Interupted while waiting to start playback", e);
            }
        }
        Stream toPlay = playQueue.peek();
        // The queue can be cleared by another thread during the wait.
        if (toPlay == null) {
            return;
        }
        latestStreamToken = toPlay.getToken();
        playItem(toPlay.getUrl(), toPlay.getOffsetInMilliseconds());
    }

    /**
     * A zero or negative offset becomes 0. Each new item gets a fresh attemptedUrls set, so
     * fallback attempts only build up within one item. The player is rebuilt on the music thread,
     * where currentUrl is also updated.
     */
    private void playItem(final String url, long offset) {
        AVSLogUtils.LOGD(TAG, "playItem: " + url + " offset: " + offset);
        CSVLogger.log(TAG, "Play Item: " + url + " offset: " + offset);
        if (offset > 0) {
            startOffset = offset;
        } else {
            startOffset = 0;
        }

        attemptedUrls = new HashSet<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setupAudioPlayer();
                if (contentPlayer == null) return;
                try {
                    currentUrl = url;
                    contentPlayer.reset();
                    contentPlayer.setDataSource(currentUrl, AVSAudioController.this);
                } catch (IOException ex) {
                    AVSLogUtils.LOGE(TAG, "Player error", ex);
                }
            }
        });
    }

    /**
     * Acts only while a stream is active. Reporting stops at once, but the position capture and
     * release happen on the music thread. Observers are notified on the calling thread, possibly
     * before the release runs. The queue is kept, and the stopped event is sent only if a player
     * existed.
     */
    @Override
    public void stop() {
        if (!playQueue.isEmpty() && stopOffset == -1) {
            AVSLogUtils.LOGD(TAG, "stopping media player");
            progressReporter.stop();

            handler.post(new Runnable() {
                @Override
                public void run() {
                    stopOffset = getProgress();
                    AVSLogUtils.LOGD(TAG, "stop() called play queue size: " + playQueue.size()
                            + " stop offset: " + stopOffset + " content player: " + contentPlayer);
                    CSVLogger.log(TAG, "stop");
                    if (contentPlayer != null) {
                        if (contentPlayer.isPlaying()) {
                            contentPlayer.stop();
                        }
                        contentPlayer.release();
                        audioPlayerStateMachine.playbackStopped();
                    }
                    contentPlayer = null;
                }
            });
            notifyOnPlayerStop(currentUrl, latestStreamToken);
        }
    }

    /**
     * Needs a non-empty speakQueue; both callers check this before calling. It sets PLAYING and
     * the token before sending SpeechStarted, and the item stays at the head until
     * finishedSpeechItem removes it.
     */
    private void startSpeech() {
        CSVLogger.log(TAG, "Start Speech. Queue(" + speakQueue.size() + ")");
        notifyAlexaSpeechStarted();
        SpeakItem item = speakQueue.peek();
        speechState = SpeechState.PLAYING;
        setLatestToken(item.getToken());
        controller.sendRequest(RequestFactory.createSpeechSynthesizerSpeechStartedEvent(latestToken));
        play(item.getAudio());
    }

    public void setLatestToken(String latestToken) {
        this.latestToken = latestToken;
    }

    /**
     * SpeechStarted is sent for every item, but SpeechFinished only once the queue is empty. For
     * example, with two items, two started events are sent, then a single finished event carrying
     * the second item's token.
     */
    private void finishedSpeechItem() {
        if (!speakQueue.isEmpty()) {
            speakQueue.poll();
        }
        if (speakQueue.isEmpty()) {
            speechState = SpeechState.FINISHED;
            controller.sendRequest(RequestFactory.createSpeechSynthesizerSpeechFinishedEvent(latestToken));
            notifyAlexaSpeechFinished();
        } else {
            startSpeech();
        }
    }

    /**
     * Keeps only the head stream, which may be playing, and drops the rest plus any playlist
     * fallback URLs.
     */
    public void clearEnqueued() {
        Stream toClear = playQueue.poll();
        streamUrls.clear();
        playQueue.clear();
        if (toClear != null) {
            playQueue.add(toClear);
        }
    }

    public void clearAll() {
        // stop runs before the queue is cleared because it acts only when playQueue is non-empty.
        // Clearing first would leave the player running.
        stop();
        streamUrls.clear();
        playQueue.clear();
        currentUrl = null;
        // Deletes the files saved from attached Play content.
        Utils.clearTempAudioDir();
    }

    /**
     * Returns 0 when there is no player. getCurrentOffsetInMilliseconds catches the
     * IllegalStateException this declares.
     */
    private long getProgress() throws IllegalStateException {
        return contentPlayer != null ? contentPlayer.getCurrentPosition() : 0;
    }

    @Override
    public PlaybackStatePayload getPlaybackState() {
        AudioPlayerStateMachine.AudioPlayerState audioPlaybackState = audioPlayerStateMachine.getState();
        long offsetInMilliseconds = getCurrentOffsetInMilliseconds();
        return new PlaybackStatePayload(latestStreamToken, offsetInMilliseconds, audioPlaybackState.toString());
    }

    public String getCurrentStreamToken() {
        return latestStreamToken;
    }

    public long getPlaybackStutterStartedOffsetInMilliseconds() {
        return playbackStutterStartedOffsetInMilliseconds;
    }

    public long getStartOffsetInMilliseconds() {
        return Math.max(0, startOffset);
    }

    /**
     * Uses the live position while PLAYING or PAUSED and the recorded stopOffset while STOPPED or
     * FINISHED; every other state gives 0. The result is clamped, so a stopOffset of -1 reports 0,
     * and a stop at 42000 reports 42000.
     */
    public long getCurrentOffsetInMilliseconds() {
        AudioPlayerStateMachine.AudioPlayerState playbackState = audioPlayerStateMachine.getState();
        long offsetInMilliseconds;
        if (playbackState == AudioPlayerStateMachine.AudioPlayerState.PLAYING
                || playbackState == AudioPlayerStateMachine.AudioPlayerState.PAUSED) {
            try {
                offsetInMilliseconds = getProgress();
            } catch (IllegalStateException e) {
                offsetInMilliseconds = 0;
            }
        } else if (playbackState == AudioPlayerStateMachine.AudioPlayerState.STOPPED
                || playbackState == AudioPlayerStateMachine.AudioPlayerState.FINISHED) {
            offsetInMilliseconds = stopOffset;
        } else {
            offsetInMilliseconds = 0;
        }
        return Math.max(0, offsetInMilliseconds);
    }

    @Override
    public SpeechStatePayload getSpeechState() {
        return new SpeechStatePayload(latestToken, getPlayerPosition(), getSpeakPlayerActivity());
    }

    private String getSpeakPlayerActivity() {
        return isSpeaking() ? "PLAYING" : "FINISHED";
    }

    @Override
    public VolumeStatePayload getVolumeState() {
        long volume = getSpeakerVolumeInPercentage();
        return new VolumeStatePayload(volume, volume == 0 ? true : false);
    }

    /**
     * Reads the device volume. A nonzero reading also overwrites savedSpeakerVolume, so a muted
     * reading of 0 keeps the last real level for unmute. For example, 12 of 15 reports 80.
     */
    public long getSpeakerVolumeInPercentage() {
        int volume = getSpeakerVolume();
        if (volume > 0)
            savedSpeakerVolume = volume;

        return volume == 0 ? 0 : volume * 100 / getSpeakerMaxVolume();
    }

    private long getPlayerPosition() {
        if (speakPlayer != null) {
            try {
                return speakPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                //ignore
            }
        }
        return 0;
    }

    /**
     * Sends SpeechStarted and then SpeechFinished for the given token back to back and leaves the
     * state FINISHED. The speech player and its queue are not touched.
     */
    @Override
    public void resetSpeechState(String token) {
        AVSLogUtils.LOGD(TAG, "reset speech state: " + token);
        setLatestToken(token);
        speechState = SpeechState.PLAYING;
        RequestBody speechStarted = RequestFactory.createSpeechSynthesizerSpeechStartedEvent(token);
        controller.sendRequest(speechStarted);

        speechState = SpeechState.FINISHED;
        RequestBody speechFinished = RequestFactory.createSpeechSynthesizerSpeechFinishedEvent(token);
        controller.sendRequest(speechFinished);
    }

    /**
     * Quits the music looper; runnables posted to handler after this do not run.
     */
    @Override
    public void shutdown() {
        if (musicThread != null) {
            musicThread.quit();
            musicThread = null;
        }
    }

    /**
     * Replaces the fallback set with the playlist entries. tryToPlayAnotherUrl then marks the
     * playlist URL as attempted and plays the first untried entry; if none is left, the failure is
     * reported.
     */
    @Override
    public void didReceiveAudioUrls(ArrayList<String> audioUrls) {
        for (String url : audioUrls) {
            AVSLogUtils.LOGD(TAG, "url: " + url);
            CSVLogger.log(TAG, "Url from playlist: " + url);
        }
        streamUrls.clear();
        streamUrls.addAll(audioUrls);
        // After interruptAll the URL is empty and the late playlist result is dropped.
        if (!tryToPlayAnotherUrl() && !StringUtils.isEmpty(currentUrl)) {
            reportPlaybackFailed();
        }
    }

    /**
     * SpeechFinished is sent only if an item was mid-playback. The player is released, so its
     * completion callback does not chain to another item, and the queue is cleared as well.
     */
    private void interruptSpeakPlayer() {
        AVSLogUtils.LOGD(TAG, "interrupt of SpeakPlayer");
        if (speakPlayer != null) {
            if (isSpeaking()) {
                speechState = SpeechState.FINISHED;
                RequestBody speechFinished = RequestFactory.createSpeechSynthesizerSpeechFinishedEvent(latestToken);
                controller.sendRequest(speechFinished);
                notifyAlexaSpeechFinished();
            }
            speakPlayer.stop();
            speakPlayer.release();
            speakPlayer = null;
        }
        if (speakQueue != null) {
            speakQueue.clear();
        }
    }

    private void interruptMusicPlayer() {
        AVSLogUtils.LOGD(TAG, "interrupt of MusicPlayer");
        // Removing every pending runnable first keeps queued setup, prepare or start steps from
        // running after the interrupt.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AVSAudioController.this.contentPlayer != null) {
                    if (isPlaying()) {
                        // The stop position and stopped event are recorded only if the state
                        // machine still says PLAYING.
                        stopOffset = getProgress();
                        audioPlayerStateMachine.playbackStopped();
                    }
                    AVSAudioController.this.contentPlayer.stop();
                    AVSAudioController.this.contentPlayer.release();
                    AVSAudioController.this.contentPlayer = null;
                }
            }
        });
        if (playQueue != null) {
            // Cleared on the calling thread, before the posted release runs.
            playQueue.clear();
        }
        notifyOnPlayerStop(currentUrl, latestStreamToken);
    }

    /**
     * Builds a new MediaPlayer for each speech item, holding a partial wake lock, on the music
     * stream. It writes the audio to a cache file, prepares asynchronously and starts in
     * onPrepared. A write or source failure counts as a finished item so the queue moves on.
     */
    private void play(InputStream audio) {
        if (speakPlayer != null) {
            speakPlayer.release();
        }
        speakPlayer = new MediaPlayer();
        speakPlayer.setWakeMode(controller.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
        speakPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        speakPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                AVSLogUtils.LOGD(TAG, "speech item on complete");
                finishedSpeechItem();
            }
        });

        speakPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning false makes MediaPlayer call the completion listener. With the queue
                // already cleared, finishedSpeechItem then sends SpeechFinished and notifies
                // listeners.
                speakQueue.clear();
                return false;
            }
        });

        speakPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                CSVLogger.log(TAG, "speakPlayer.start()");
                speakPlayer.start();
            }
        });
        File path1;
        File fout;
        String foutPath;
        try {
            foutPath = controller.getContext().getCacheDir().getAbsolutePath();
            path1 = new File(foutPath);
            // Every speech item is written to the same file in the app cache directory, overwriting the
            // previous response.
            fout = new File(path1, "tempAudioResponse.mp3");
            FileUtils.copyInputStreamToFile(audio, fout);
            speakPlayer.setDataSource(fout.getAbsolutePath());
            speakPlayer.prepareAsync();
        } catch (IOException ex) {
            AVSLogUtils.LOGE(TAG, "Can't set data source", ex);
            finishedSpeechItem();
        } catch (IllegalStateException ex) {
            // Only logged; no finished event is sent and the item stays at the head of the queue.
            AVSLogUtils.LOGE(TAG, "Speaker already prepared", ex);
        }
    }

    private void notifyAlexaSpeechStarted() {
        for (AlexaSpeechListener listener : speechListeners) {
            listener.onAlexaSpeechStarted();
        }
    }

    private void notifyAlexaSpeechFinished() {
        for (AlexaSpeechListener listener : speechListeners) {
            listener.onAlexaSpeechFinished();
        }
    }

    private enum SpeechState {
        PLAYING,
        FINISHED
    }

    /**
     * Started is called before the SpeechStarted event is sent, and finished after SpeechFinished.
     */
    public interface AlexaSpeechListener {
        void onAlexaSpeechStarted();

        void onAlexaSpeechFinished();
    }

    /**
     * Fires the one-time progress-report-delay event. Thread.interrupted clears the interrupt
     * flag, so a cancelled run returns without reporting; the log line reads the flag without
     * clearing it.
     */
    private static class ProgressReportDelayEventRunnable implements Runnable {
        private final AudioPlayerStateMachine playbackStateMachine;

        public ProgressReportDelayEventRunnable(AudioPlayerStateMachine playbackStateMachine) {
            this.playbackStateMachine = playbackStateMachine;
        }

        @Override
        public void run() {
            AVSLogUtils.LOGD(TAG, "sending progress report event is thread interrupted: " + Thread.currentThread().isInterrupted());
            if (Thread.interrupted()) {
                return;
            }
            playbackStateMachine.reportProgressDelay();
        }
    }

    /**
     * Same cancellation check as the delay runnable, for each periodic progress-report-interval
     * event.
     */
    private static class ProgressReportIntervalEventRunnable implements Runnable {
        private final AudioPlayerStateMachine playbackStateMachine;

        public ProgressReportIntervalEventRunnable(AudioPlayerStateMachine playbackStateMachine) {
            this.playbackStateMachine = playbackStateMachine;
        }

        @Override
        public void run() {
            if (Thread.interrupted()) {
                return;
            }
            playbackStateMachine.reportProgressInterval();
        }
    }

    /**
     * Middle stage of loading an item, on the music thread. It resets stopOffset to -1 so the
     * stream counts as active. The player's own volume is set to full because the actual level
     * comes through onVolumeChangedListener. The next stage, onPrepared, follows prepareAsync.
     */
    @Override
    public void onDataSourceSet() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (contentPlayer == null) return;
                stopOffset = -1;
                contentPlayer.setVolume(1);
                contentPlayer.prepareAsync();
            }
        });
    }
}
