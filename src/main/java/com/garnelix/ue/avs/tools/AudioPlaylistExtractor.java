/*
 * Downloads a playlist over HTTP on a background thread, follows nested playlists recursively, and
 * passes the flat list of collected addresses to a listener. extractAudioUrls starts the worker,
 * release interrupts and forgets it, and resume does both in that order. The volatile thread field
 * lets a finished worker tell whether it is still the current one. A failed fetch leaves
 * isWaitingForStart true, so the caller can try again with resume.
 */
package com.garnelix.ue.avs.tools;

import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class AudioPlaylistExtractor {
  private static final String TAG = "AudioPlaylistExtractor";

  /**
   * Timeouts and the retry delay are in milliseconds; openConnection makes at most RETRIES
   * attempts per address.
   */
  private static final int READ_TIMEOUT = 10000;
  private static final int CONNECTION_TIMEOUT = 5000;
  private static final int RETRY_DELAY_MS = 5000;
  private static final int RETRIES = 3;

  /**
   * Becomes true only when the current worker's fetch failed; it is cleared on success and on
   * release.
   */
  private volatile boolean isWaitingForStart = false;
  private IAudioPlaylist playlistListener;
  private String playlistUrl;
  private volatile Thread urlsExtractingThread;

  public AudioPlaylistExtractor(String playlistUrl) {
    this.playlistUrl = playlistUrl;
  }

  public void setPlaylistListener(IAudioPlaylist playlistListener) {
    this.playlistListener = playlistListener;
  }

  /**
   * Each call starts a new thread and overwrites the field. With no listener set, the worker
   * returns without fetching anything. didReceiveAudioUrls runs on the worker thread, not on the
   * caller's thread.
   */
  public void extractAudioUrls() {
    urlsExtractingThread = new Thread(new Runnable() {
      @Override
      public void run() {
        AVSLogUtils.LOGD(TAG, "start extracting");
        if (playlistListener != null) {
          ArrayList<String> urls = parseUrls(playlistUrl);
          // A release or resume meanwhile replaced this thread, so its result is stale
          if (urlsExtractingThread != Thread.currentThread()) {
            return;
          }
          if (urls != null) {
            playlistListener.didReceiveAudioUrls(urls);
            isWaitingForStart = false;
          } else {
            isWaitingForStart = true;
          }
        }
      }
    }, "AudioPlaylistExtractorThread");
    urlsExtractingThread.start();
  }

  /**
   * SystemClock.sleep ignores interrupts, so the interrupt does not cut short a retry wait. The
   * worker keeps running, and the thread check in extractAudioUrls drops its result.
   */
  public void release() {
    if (urlsExtractingThread != null) {
      urlsExtractingThread.interrupt();
      urlsExtractingThread = null;
    }
    isWaitingForStart = false;
  }

  public boolean isWaitingForStart() {
    return isWaitingForStart;
  }

  public void resume() {
    release();
    extractAudioUrls();
  }

  /**
   * Returns every address found, in order, with each nested playlist expanded in place, or null if
   * this fetch or any nested fetch fails. A playlist with no usable lines yields an empty list,
   * not null.
   */
  private ArrayList<String> parseUrls(String playlistUrl) {
    HttpURLConnection urlConnection = null;
    ArrayList<String> gotUrls = new ArrayList<>();

    try {
      urlConnection = openConnection(playlistUrl);

      AVSLogUtils.LOGD(TAG, "open connection: " + urlConnection.getResponseCode());

      BufferedReader readerBuff = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

      String line;
      while ((line = readerBuff.readLine()) != null) {
        String url = parseLine(line);

        if (!StringUtils.isEmpty(url)) {
          AVSLogUtils.LOGD(TAG, "url: " + url);

          if (isUrlPlaylist(url)) {
            // A nested playlist that fails to load fails this one too, as its own IOException would
            ArrayList<String> nestedUrls = parseUrls(url);
            if (nestedUrls == null) {
              return null;
            }
            gotUrls.addAll(nestedUrls);
          } else {
            AVSLogUtils.LOGD(TAG, "adding url: " + url);
            gotUrls.add(url);
          }
        }
      }
    } catch (MalformedURLException e) {
      return null;
    } catch (IOException e) {
      return null;
    } finally {
      if (urlConnection != null) {
        urlConnection.disconnect();
      }
    }
    return gotUrls;
  }

  /**
   * Trims the line and drops everything before the first occurrence of "http", so "File1=http..."
   * yields the text from "http" on. A line without "http" gives the empty string, which parseUrls
   * skips.
   */
  private String parseLine(String line) {
    if (line == null) {
      return null;
    }

    line = line.trim();

    if (line.indexOf("http") >= 0) {
      return line.substring(line.indexOf("http"));
    } else {
      return "";
    }
  }

  /**
   * Retries only when the server answers with a status other than 200: three such answers use all
   * three attempts, with two 5000 ms waits between them, and then the method throws IOException.
   * An IOException while opening the connection or in getResponseCode, such as a timeout, leaves
   * the method at once with no retry. parseUrls disconnects the returned connection in its finally
   * block.
   */
  private HttpURLConnection openConnection(String url) throws IOException {
    URL urlToConnect = new URL(url);
    int attempts = 0;
    boolean isWaited = false;
    while (true) {
      if (isWaited) {
        SystemClock.sleep(RETRY_DELAY_MS);
      }

      HttpURLConnection urlConnection = (HttpURLConnection) urlToConnect.openConnection();
      // Set before getResponseCode, which connects and sends the request
      urlConnection.setReadTimeout(READ_TIMEOUT);
      urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
      if (urlConnection.getResponseCode() == 200) {
        return urlConnection;
      } else {
        urlConnection.disconnect();
      }

      attempts++;
      if (attempts >= RETRIES) {
        break;
      }

      isWaited = true;
    }
    throw new IOException("Can't open connection for: " + urlToConnect);
  }

  public interface IAudioPlaylist {
    void didReceiveAudioUrls(ArrayList<String> urls);
  }

  /**
   * True for strings that start with http and contain either suffix constant or the text
   * "formats"; parseUrls uses it to decide whether to recurse into the address.
   */
  public static boolean isUrlPlaylist(String url) {
    return isUrl(url)
        && (url.contains(M3U_SUFFIX) || url.contains(PLS_SUFFIX) || url.contains("formats"));
  }

  private static final String M3U_SUFFIX = "";
  private static final String PLS_SUFFIX = "";

  public static boolean isUrl(String url) {
    return url.startsWith("http");
  }
}
