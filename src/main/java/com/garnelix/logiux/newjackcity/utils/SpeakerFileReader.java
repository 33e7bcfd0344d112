/*
 * Reads one numbered file from a speaker device in chunks and reports progress to an optional
 * listener. readFile fires onStart and asks the device for the file size. openFile then opens the
 * file in read mode, and readChunk requests up to 4000 bytes at a time, calling itself until the
 * size is used up. closeSpeakerLogFile closes the file and fires onComplete. Each step runs on
 * background schedulers and starts only from the previous step's success callback, and a failure
 * at any step goes to onError instead.
 */
package com.garnelix.logiux.newjackcity.utils;

import com.garnelix.logiux.newjackcity.logging.FireLog;
import com.garnelix.logiux.newjackcity.utils.schedulers.SchedulerProvider;
import com.garnelix.ue.centurion.device.Device;

/**
 * Used to read speaker file.
 */
public class SpeakerFileReader {

    private final int fileNumber;
    private OnEventListener eventListener;

    public interface OnEventListener {
        void onStart();

        void onChunk(byte[] dataChunk);

        void onComplete();

        void onError(Throwable throwable);
    }

    public SpeakerFileReader(int fileNumber) {
        this.fileNumber = fileNumber;
    }

    public void setOnEventListener(OnEventListener listener) {
        eventListener = listener;
    }

    public void readFile(Device device) {
        if (eventListener != null) {
            eventListener.onStart();
        }
        device.fileSize(fileNumber).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(fileSizeData -> {
            FireLog.d(this, "File size is: " + fileSizeData.fileSize);
            openFile(device, fileSizeData.fileSize);
        }, error -> notifyOnError(error));
    }

    private void openFile(Device device, final int fileSize) {
        // open mode 1: read
        device.fileOpen(fileNumber, 1).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(fileOpenData -> {
            FireLog.d(SpeakerFileReader.this, "File open to read.");
            readChunk(device, fileSize);
        }, error -> notifyOnError(error));
    }

    /**
     * Example: for a size of 9000, the reads are 4000, 4000 and then 1000, after which left is 0
     * and the file is closed. A size of 0 still issues one read of 0 bytes before closing.
     */
    private void readChunk(Device device, final int remainingSize) {
        final int maxChunkSize = 4000;
        final int realSize = remainingSize > maxChunkSize ? maxChunkSize : remainingSize;
        FireLog.d(SpeakerFileReader.this, "Chunk size = " + realSize);
        device.fileRead(fileNumber, realSize).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(fileReadData -> {
            if (eventListener != null) {
                eventListener.onChunk(fileReadData.fileData);
            }
            int left = remainingSize - realSize;
            if (left > 0) {
                readChunk(device, left);
            } else {
                closeSpeakerLogFile(device);
            }
        }, error -> {
            // After a read error the file is still closed, but the outcome of the close is only
            // logged. The error is reported straight away without waiting for the close to finish.
            device.fileClose(fileNumber).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(
                    rawDeviceData -> FireLog.d(SpeakerFileReader.this, "File closed."),
                    closeError -> FireLog.d(SpeakerFileReader.this, "File close failed."));
            notifyOnError(error);
        });
    }

    /**
     * onComplete fires only after the close succeeds. If the close fails, the listener gets
     * onError even though every chunk was already delivered.
     */
    private void closeSpeakerLogFile(Device device) {
        device.fileClose(fileNumber).compose(SchedulerProvider.get().applyBackgroundTaskSchedulers()).subscribe(rawDeviceData -> {
            FireLog.d(SpeakerFileReader.this, "File closed.");
            if (eventListener != null) {
                eventListener.onComplete();
            }
        }, error -> notifyOnError(error));
    }

    private void notifyOnError(Throwable throwable) {
        if (eventListener != null) {
            eventListener.onError(throwable);
        }
    }
}
