/*
 * Saves an audio session as a WAV file in two stages. prepareWrite opens a fixed temporary file in
 * the app's internal files directory and writeAudio appends raw chunks to it. saveRecording then
 * writes a WaveHeader sized from that file, copies the raw data after it into a timestamped .wav
 * in a folder under external storage, and deletes the temporary file. postRecording trims that
 * folder to the newest SESSION_RECORDING_FILE_LIMIT files. currentFilePath and fileOutputStream
 * carry state between these calls, so prepareWrite must come before writeAudio and saveRecording.
 */
package com.garnelix.ue.avs.audio;

import android.content.Context;
import android.os.Environment;

import com.garnelix.ue.avs.tools.AVSLogUtils;
import com.garnelix.ue.avs.tools.CSVLogger;
import com.garnelix.ue.avs.tools.WaveHeader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;

/**
 * Utility functions for saving recorded audio sessions as WAV files.
 */
public final class RecordedFilesUtility {
    private static final String TAG = RecordedFilesUtility.class.getSimpleName();


    /**
     * Number of saved .wav files purgeFiles keeps; older files beyond it are deleted.
     */
    public static final int SESSION_RECORDING_FILE_LIMIT = 10;
    private static final String TMP_END = ".tmp";
    private static final String AUDIO_FILES_FOLDER = "logiAudioSamples";
    private static final String WAV_END = ".wav";
    private Context context;
    private String currentFilePath;
    private DataOutputStream fileOutputStream;

    /**
     * Creates the output folder up front; mkdir creates only the last path component.
     */
    public RecordedFilesUtility(Context context) {
        this.context = context;
        createAudioDir();
    }

    private boolean createAudioDir() {
        File outDir = new File(getRequestsFolderPath());
        if (!outDir.exists()) {
            return outDir.mkdir();
        }
        return true;
    }

    private static String getRequestsFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + AUDIO_FILES_FOLDER;
    }

    /**
     * Prepare to write to file
     */
    public void prepareWrite() {
        AVSLogUtils.LOGD(TAG, "opening temp file output stream");
        // Closes any earlier stream before reopening; FileOutputStream truncates the existing
        // temporary file, so each session starts empty.
        closeTempFile();
        currentFilePath = getTempFilePath(context);
        try {
            // On FileNotFoundException only a stack trace is printed, and the field keeps its
            // previous value.
            fileOutputStream = new DataOutputStream(new FileOutputStream(currentFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private String getTempFilePath(Context context) {
        // A single fixed name, so each new prepareWrite overwrites the previous session's
        // temporary data.
        return context.getFilesDir().getPath() + "/recording" + TMP_END;
    }

    /**
     * Writes the first nOfRead bytes and flushes each chunk, so the temporary file length is up to
     * date when saveRecording reads it; IOExceptions are ignored.
     */
    public void writeAudio(byte[] audio, int nOfRead) {
        try {
            fileOutputStream.write(audio, 0, nOfRead);
            fileOutputStream.flush();
        } catch (IOException e) {
            // suppress
        }
    }

    /**
     * Saves the temp recording as a WAV file
     */
    public void saveRecording(int sampleRate, int channelConfig, int audioFormat) {
        AVSLogUtils.LOGD(TAG, "saving audio file");

        // The name has one-second resolution, so two saves within the same second resolve to the
        // same path, and the later one overwrites the earlier.
        final String destinationFilePath = getAudioFilePath();

        CSVLogger.log(TAG, "Saving audio into file " + destinationFilePath);

        DataInputStream inputStream = null;
        DataOutputStream audioOutputStream = null;
        try {
            File tempFile = new File(currentFilePath);
            inputStream = new DataInputStream(new FileInputStream(tempFile));

            // The data size in the header is the temporary file's byte length, narrowed to int.
            WaveHeader header = new WaveHeader((int) tempFile.length(), sampleRate, channelConfig, audioFormat);

            File audioFile = new File(destinationFilePath);
            audioFile.createNewFile();
            audioOutputStream = new DataOutputStream(new FileOutputStream(audioFile));
            // The header comes first, followed by the raw audio copied unchanged.
            audioOutputStream.write(header.getBytes());

            IOUtils.copy(inputStream, audioOutputStream);
            audioOutputStream.flush();
            audioOutputStream.close();
            inputStream.close();
            // The temporary file is deleted only after a successful copy; on IOException it
            // remains, and the finally block closes both streams quietly.
            tempFile.delete();
            String logline = String.format("Recording session saved. Source: %s Destination: %s SampleRate: %d Channels: %d BitesPerSample: %d",
                    currentFilePath, destinationFilePath, sampleRate, channelConfig, audioFormat);
            AVSLogUtils.LOGD(TAG, logline);
            CSVLogger.log(TAG, logline);
        } catch (IOException e) {
            AVSLogUtils.LOGE(TAG, String.format("Failed to save session. Source: %s Destination: %s SampleRate: %d Channels: %d BitesPerSample: %d",
                    currentFilePath, destinationFilePath, sampleRate, channelConfig, audioFormat), e);
        } finally {
            IOUtils.closeQuietly(audioOutputStream);
            IOUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Names are yyyy-MM-dd_HH-mm-ss timestamps, so sorting them as strings puts them in time
     * order, oldest first; with 13 files and a limit of 10, indices 0 to 2 are deleted, because
     * 13-2=11 is over the limit but 13-3=10 is not.
     */
    private void purgeFiles() {
        AVSLogUtils.LOGD(TAG, "purging recorded files");
        File outDir = new File(getRequestsFolderPath());
        if (outDir.isDirectory()) {
            String[] children = outDir.list();
            if (children.length > SESSION_RECORDING_FILE_LIMIT) {
                Arrays.sort(children);

                for (int i = 0; i < children.length; i++) {
                    if (children.length - i > SESSION_RECORDING_FILE_LIMIT) {
                        new File(outDir, children[i]).delete();
                    }
                }
            }
        }
    }

    /**
     * Get file path for audio record
     */
    private String getAudioFilePath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
        final String timestamp = sdf.format(new Date(System.currentTimeMillis()));
        return getRequestsFolderPath() + File.separator + timestamp + WAV_END;
    }

    /**
     * The field is not cleared, so a later close is called on an already closed stream.
     */
    public void closeTempFile() {
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private long getModifiedDateByPath(String path) {
        File file = new File(path);
        return file.lastModified();
    }

    public void postRecording() {
        // remove the oldest files beyond the limit
        purgeFiles();
    }

    /**
     * Returns null instead of an empty array when the folder is missing or empty; listFiles is
     * read twice, so the result reflects the second listing.
     */
    public static File[] getRecordedFiles() {
        File folder = new File(getRequestsFolderPath());
        if (folder.exists() && folder.isDirectory() && folder.listFiles().length != 0) {
            return folder.listFiles();
        } else {
            return null;
        }
    }
}
