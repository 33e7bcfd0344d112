/*
 * Sends AVS events over OkHttp through a ConnectionManager, holding requests back while the access
 * token is expired or the connection is down and replaying them once the connection reports
 * CONNECTED. Every send method builds a multipart body and passes it to enqueueRequest, which
 * either queues it or submits doRequest to a single-thread pool; doRequest, doRequestActual and
 * parseResponse then execute the call and hand the body to a MultipartParser or to parseException.
 * AccessTokenService refreshes the token through AuthorizationManager, both on demand and from a
 * timer 20 seconds before expiry, and setAccessToken stores the token that each request's
 * Authorization header reads. PingAVS sends GET /ping every five minutes on its own HandlerThread
 * while connected. The static writeAudio flag is shared by stopVoiceCapture and every
 * InputStreamRequestBody.
 */
package com.garnelix.ue.avs.http;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.garnelix.ue.avs.auth.AccessTokenListener;
import com.garnelix.ue.avs.auth.AuthorizationManager;
import com.garnelix.ue.avs.auth.TokenManager;
import com.garnelix.ue.avs.config.ObjectMapperFactory;
import com.garnelix.ue.avs.exception.AVSException;
import com.garnelix.ue.avs.exception.AlexaSystemException;
import com.garnelix.ue.avs.lib.v20160207.AVSRequest;
import com.garnelix.ue.avs.lib.v20160207.RequestListener;
import com.garnelix.ue.avs.lib.v20160207.message.Message;
import com.garnelix.ue.avs.lib.v20160207.message.response.AlexaExceptionResponse;
import com.garnelix.ue.avs.tools.AVSLogUtils;
import com.garnelix.ue.avs.tools.CSVLogger;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.IOUtils;
import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectWriter;

/**
 * ConnectionManager calls onConnectionChanged on this object because the constructor registers it
 * with setConnectionListener(this).
 */
public class AVSClient implements ConnectionManager.IConnection {
    public static final String PING_ENDPOINT = "/ping";
    public static final String EVENTS_ENDPOINT = "/v20160207/events";
    public static final String DIRECTIVES_ENDPOINT = "/v20160207/directives";
    static final String METADATA_NAME = "metadata";
    static final String AUDIO_NAME = "audio";
    static final String PART_CONTENT_DISPOSITION_FORMAT = "form-data; name=\"%s\"";
    private static final String TAG = AVSClient.class.getSimpleName();
    /**
     * Both values are passed to a new LinearRetryPolicy for each event request; ping requests pass
     * 0 attempts instead.
     */
    public static final int REQUEST_ATTEMPTS = 3;
    public static final long REQUEST_RETRY_DELAY_MS = 1000;
    /**
     * Holds requests made while the token was expired or the connection was down;
     * sendPendingRequests drains it on CONNECTED, and onAccessTokenFailed empties it and reports
     * an error to each listener.
     */
    private ArrayList<AVSRequest> pendingRequests = new ArrayList<>();
    /**
     * Only the body of the most recent voice event is kept, so stopVoiceCapture can mark only that
     * one as stopped.
     */
    private InputStreamRequestBody voiceStream;
    AccessTokenService accessTokenService;
    /**
     * Static: each InputStreamRequestBody constructor sets it true and stopVoiceCapture sets it
     * false, and every body's writeTo loop checks it, so one stop ends the audio loop of any live
     * body.
     */
    private static volatile boolean writeAudio;
    /**
     * Read by createRequest each time a request is built and replaced by setAccessToken.
     */
    private String accessToken = "";
    private IAVSConnectionListener connListener;
    private URL host;
    PingAVS pingAvs;
    ConnectionManager connManager;
    /**
     * One parser instance is shared by every event request built in this class.
     */
    private MultipartParser requestResponseParser;
    private Context context;
    /**
     * One worker thread, so submitted requests run one after another in submit order and a long
     * voice upload holds back later events.
     */
    ExecutorService requestPool;

    /**
     * connListener is not set here; setConnectionListener must be called before the first
     * connection state change, because onConnectionChanged calls it without a null check.
     */
    public AVSClient(URL host, MultipartParser.MultipartParserConsumer consumer, Context context) throws Exception {
        connManager = new ConnectionManager(host, context,consumer);
        connManager.setConnectionListener(this);
        this.host = host;
        this.context = context;
        requestResponseParser = new MultipartParser(consumer);
        accessTokenService = new AccessTokenService();
        requestPool = Executors.newFixedThreadPool(1);
    }

    /**
     * stop recording
     */
    public void stopVoiceCapture() {

        AVSLogUtils.LOGD(TAG, "reset audio record ");
        // The shared flag is cleared before the current body is marked stopped; either change
        // makes writeTo's loop exit once its current read returns.
        writeAudio = false;
        if (voiceStream != null) {
            voiceStream.stopped = true;
        }
    }

    /**
     * Call AVSClient to shutdown
     */
    public void shutdown(boolean logout) {
        // The logout flag is passed on unchanged to ConnectionManager.disConnect.
        connManager.disConnect(logout);
    }

    @Override
    public void onConnectionChanged(ConnectionManager.State state) {

        // On disconnect, pinging stops before the listener hears of it, so no ping runs against a
        // closed connection.
        if (state == ConnectionManager.State.NOTCONNECTED) {
            if (pingAvs != null) {
                pingAvs.stopPing();
            }
            connListener.onAVSConnectionStateChanged(IAVSConnectionListener.CONNECTION_CLOSED);

        } else {
            // Only CONNECTED and NOTCONNECTED are handled; any other state is ignored. Pinging
            // starts and the listener is told before queued requests are replayed on the new
            // connection.
            if (state == ConnectionManager.State.CONNECTED) {
                startPing();
                connListener.onAVSConnectionStateChanged(IAVSConnectionListener.CONNECTED);
                sendPendingRequests();
            }
        }
    }

    public URL getHost() {
        return host;
    }

    public void onNetworkReconnected() {
        connManager.onNetworkReconnected();
    }

    /**
     * Allows for some callback from the AVSClient after a successful, retried, or failed connection
     */
    public interface IAVSConnectionListener {
        int CONNECTED = 1;
        int CONNECTION_CLOSED = 2;

        void onAVSConnectionStateChanged(int connected);

    }

    /**
     * Pairs each endpoint path with its HTTP method; createRequest attaches a body only for POST,
     * so GET resources such as PING are sent without one.
     */
    public enum Resource {
        EVENTS(EVENTS_ENDPOINT, Method.POST),
        DIRECTIVES(DIRECTIVES_ENDPOINT, Method.GET),
        PING(PING_ENDPOINT, Method.GET);

        public enum Method {
            GET, POST
        }

        private final String path;
        private final Method method;

        Resource(String path, Method method) {
            this.path = path;
            this.method = method;
        }

        public String getPath() {
            return path;
        }

        public Method getMethod() {
            return method;
        }
    }

    /**
     * method to set Listener
     */
    public void setConnectionListener(IAVSConnectionListener listener) {
        this.connListener = listener;
    }

    /**
     * Passes the request through unchanged and returns the response as received.
     */
    class LoggingInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();

            Response response = chain.proceed(request);
            return response;
        }
    }

    /**
     * @param resource avs endpoint ('/v20160207/events')
     * @param rBody    requestbody (MultipartBody, or null for ping)
     * @return okhttp request
     */
    private Request createRequest(Resource resource, RequestBody rBody) {

        Request.Builder b = new Request.Builder();

        // The path is appended to the host's string form, so the host must not end with a slash or
        // the URL gets a double one.
        b.url(host.toString() + resource.getPath());
        // The token is read when the request is built, and doRequest builds it on the pool thread
        // just before execution, so a request queued during a refresh carries the token current at
        // send time.
        b.header("Authorization", "Bearer " + accessToken);

        // A null rBody is fine for GET resources because it is only attached for POST.
        if (Resource.Method.POST.equals(resource.getMethod())) {
            b.post(rBody);
        }
        return b.build();
    }

    /**
     * @param avsRequest request to do; errors are reported to its listener
     */
    private void doRequest(AVSRequest avsRequest) {


        // Fetched once; it may be null, so each callback below is guarded.
        RequestListener listener = avsRequest.getRequestListener();

        try {

            Request request = createRequest(avsRequest.getResource(), avsRequest.getRequestBody());
            // doRequestActual reports non-2xx responses itself and returns normally, so the
            // catches below see only thrown failures and the listener never gets two errors for
            // one request.
            doRequestActual(request, avsRequest.getMultipartParser(), avsRequest.getRequestListener());


        } catch (MultipartStream.MalformedStreamException e) {

            // A stream that ends unexpectedly is not logged, but it is still reported to the
            // listener like any other malformed stream.
            if (!e.getMessage().equals("Stream ended unexpectedly")) {
                AVSLogUtils.LOGD(TAG, "Malformed stream exception", e);
            }

            if (listener != null) {
                listener.onRequestError(e);
            }
        } catch (Exception e) {
            // This also catches the AlexaSystemException thrown from parseException, so an Alexa
            // error response reaches the listener through onRequestError.
            AVSLogUtils.LOGD(TAG, "There was a problem with the request.", e);

            if (listener != null) {
                listener.onRequestError(e);
            }
        }

    }

    /**
     * @param request        request to execute
     * @param parser         MultipartParser
     * @param requestListener
     * @throws IOException  on network or stream errors
     * @throws AVSException when the server answers with an Alexa exception
     */
    private void doRequestActual(Request request, MultipartParser parser, RequestListener requestListener) throws AVSException, IOException {

        Response response = connManager.executeRequest(request, false);
        AVSLogUtils.LOGD(TAG, "Response headers: " + response.headers().toString() + " request: " + request.body().toString() + " Thread name: " + Thread.currentThread().getName());
        CSVLogger.log(TAG, "Response headers: " + response.headers().toString());

        // Any non-2xx code closes the response and reports an IOException that names the response,
        // without reading the body.
        if (!response.isSuccessful()) {
            response.close();
            if (requestListener != null) {
                requestListener.onRequestError(new IOException("Unexpected code " + response));
            }
            return;
        }

        parseResponse(response, parser, requestListener);
    }

    private void parseResponse(Response response, MultipartParser parser, RequestListener requestListener) throws IOException, AlexaSystemException {
        // Only 2xx codes reach here because doRequestActual filters the others out.
        int statusCode = response.code();
        AVSLogUtils.LOGD(TAG, "Response code: " + statusCode);
        CSVLogger.log(TAG, "Response code: " + statusCode);

        AVSLogUtils.LOGD(TAG, "Response : " + response.toString());
        CSVLogger.log(TAG, "Response : " + response.toString());

        try {
            // A 204 answer calls onRequestNoContent instead of onRequestSuccess; the finally block
            // still closes the response.
            if (statusCode == 204) {
                AVSLogUtils.LOGD(TAG, "This response successfully had no content.");
                CSVLogger.log(TAG, "This response successfully had no content.");
               
               
                if(requestListener != null)
                 {
                	requestListener.onRequestNoContent();	
                 }
                return;
            }

            // Reads the multipart boundary from Content-Type, for example "multipart/related;
            // boundary=abc" gives "abc"; a missing header or parameter gives null.
            String boundary = getHeaderParameter(response.headers().get("Content-Type"), "boundary");
            InputStream responseStream = response.body().byteStream();

            // Without a boundary the body is treated as one JSON message; if parseException
            // throws, onRequestSuccess is skipped and the exception goes to doRequest's catch.
            if (boundary == null) {
                parseException(responseStream, parser);
                if (requestListener != null) {
                    requestListener.onRequestSuccess();
                }
                return;
            }

            // The parser consumes every part before success is reported, so onRequestSuccess fires
            // only after the whole stream is read.
            parser.parseStream(responseStream, boundary);
            if (requestListener != null) {
                requestListener.onRequestSuccess();
            }
        } finally {
            AVSLogUtils.LOGD(TAG, "response closed");
            // Runs on every exit path, including thrown exceptions, so the connection is always
            // released.
            response.close();
        }
    }

    /**
     * parse Exception
     */
    public void parseException(InputStream responseStream, MessageParser parser) throws IOException, AlexaSystemException {
        // The whole body is buffered in memory before parsing; a message that is not an
        // AlexaExceptionResponse is ignored and the method returns normally.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IOUtils.copy(responseStream, out);
        Message message = parser.parseServerMessage(out.toByteArray());
        if (message instanceof AlexaExceptionResponse) {
            CSVLogger.log(TAG, "AlexaExceptionResponse message: " + message.getRawMessage());
            ((AlexaExceptionResponse) message).throwException();
        }

    }

    public void sendEvent(com.garnelix.ue.avs.lib.v20160207.message.request.RequestBody requestBody) throws JsonGenerationException, JsonMappingException, IOException {
        // Without a listener, failures of this event are only logged by doRequest.
        sendEvent(requestBody, null);
    }

    public void sendEvent(com.garnelix.ue.avs.lib.v20160207.message.request.RequestBody requestBody, RequestListener requestListener) throws IOException {

        // The body has a single form part named "metadata" that holds the serialized JSON.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        Headers.of("Content-Disposition", String.format(PART_CONTENT_DISPOSITION_FORMAT, METADATA_NAME)),
                        RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), createMetadata(requestBody)))
                .build();

        // Each event gets its own retry policy object, and all events share requestResponseParser
        // for their responses.
        AVSRequest request = new AVSRequest(Resource.EVENTS, multipartBody, new LinearRetryPolicy(REQUEST_RETRY_DELAY_MS, REQUEST_ATTEMPTS), requestResponseParser,
                requestListener);

        enqueueRequest(request);
    }

    /**
     * @param requestBody     metadata
     * @param audio           inputstream
     * @param requestListener
     * @throws IOException
     */
    public void sendVoiceEvent(com.garnelix.ue.avs.lib.v20160207.message.request.RequestBody requestBody, InputStream audio, RequestListener requestListener) throws IOException {


        // The cast holds because InputStreamRequestBody.create returns its own type; its
        // constructor sets writeAudio true again, so a new voice event re-enables audio after an
        // earlier stopVoiceCapture.
        voiceStream = (InputStreamRequestBody) InputStreamRequestBody.create(MediaType.parse("application/octet-stream"), audio);

        // Two parts in fixed order: the JSON metadata first, then the live audio stream.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        Headers.of("Content-Disposition", String.format(PART_CONTENT_DISPOSITION_FORMAT, METADATA_NAME)),
                        RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), createMetadata(requestBody))
                ).addPart(
                        Headers.of("Content-Disposition", String.format(PART_CONTENT_DISPOSITION_FORMAT, AUDIO_NAME)),
                        voiceStream)
                .build();

        AVSRequest request = new AVSRequest(Resource.EVENTS, multipartBody, new LinearRetryPolicy(REQUEST_RETRY_DELAY_MS, REQUEST_ATTEMPTS), requestResponseParser, requestListener);
        enqueueRequest(request);
    }


    /**
     * @param metaData         path of the audio file to send
     * @param requestBody      metadata
     * @throws JsonGenerationException
     * @throws JsonMappingException
     * @throws IOException
     */
    public void sendVoiceFileEvent(String metaData, com.garnelix.ue.avs.lib.v20160207.message.request.RequestBody requestBody, RequestListener requestListener) throws JsonGenerationException, JsonMappingException, IOException {

        // metaData is used as a file path; that whole file becomes the audio part after the JSON
        // metadata part.
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        Headers.of("Content-Disposition", String.format(PART_CONTENT_DISPOSITION_FORMAT, METADATA_NAME)),
                        RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), createMetadata(requestBody))
                ).addPart(
                        Headers.of("Content-Disposition", String.format(PART_CONTENT_DISPOSITION_FORMAT, AUDIO_NAME)),
                        RequestBody.create(MediaType.parse("application/octet-stream"), new File(metaData)))
                .build();

        AVSRequest request = new AVSRequest(Resource.EVENTS, multipartBody, new LinearRetryPolicy(REQUEST_RETRY_DELAY_MS, REQUEST_ATTEMPTS), requestResponseParser, requestListener);

        enqueueRequest(request);
    }


    /**
     * @param requestBody event request body
     * @return metadata as a string
     * @throws JsonGenerationException
     * @throws JsonMappingException
     * @throws IOException
     */
    private String createMetadata(com.garnelix.ue.avs.lib.v20160207.message.request.RequestBody requestBody) throws JsonGenerationException, JsonMappingException, IOException {

        // The body is serialized three times: twice with pretty printing for the two logs and once
        // compactly for the request itself.
        ObjectWriter writer = ObjectMapperFactory.getObjectWriter();
        AVSLogUtils.LOGD(TAG, "Request metadata: \n" + writer.withDefaultPrettyPrinter().writeValueAsString(requestBody));
        CSVLogger.log(TAG, "Request metadata: \n" + writer.withDefaultPrettyPrinter().writeValueAsString(requestBody));
        return writer.writeValueAsString(requestBody);
    }

    /**
     * @param request post new request to server
     */
    private void enqueueRequest(final AVSRequest request) {

        // Three cases: token expired, so queue it and start a refresh unless one is already
        // running; token valid and connected, so submit at once; token valid but not connected, so
        // queue it and reconnect.
        if (accessTokenService.isTokenExpired()) {
            pendingRequests.add(request);
            // If a refresh is already running, the request just waits in the queue; otherwise the
            // connection is told of the expiry and pinging stops before the refresh starts.
            if (!accessTokenService.isInProgress) {
                connManager.onTokenExpired();
                if (pingAvs != null) {
                    pingAvs.stopPing();
                }
                CSVLogger.log(TAG, "Access Token Expired");
                AVSLogUtils.LOGD(TAG, "token expired");
                accessTokenService.refreshAccessToken();
                return;
            }

        } else {
            AVSLogUtils.LOGD(TAG, "enque request is connected: " + connManager.isConnected() + " any pending requests: " + pendingRequests.size());
            CSVLogger.log(TAG, "enque request is connected: " + connManager.isConnected() + " any pending requests: " + pendingRequests.size());
            if (connManager.isConnected()) {

                // doRequest runs on the single pool thread, not on the caller's thread.
                requestPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        doRequest(request);
                    }
                });

            } else {
                AVSLogUtils.LOGD(TAG, " not connected.adding request to pending Queue and reconnecting");
                CSVLogger.log(TAG, " not connected.adding request to pending Queue and reconnecting");
                pendingRequests.add(request);
                // Queued requests go out from sendPendingRequests once the connection reports
                // CONNECTED.
                connManager.reconnect();
                return;
            }
        }
    }

    /**
     * Check for any pending Requests in the queue.
     */
    private void sendPendingRequests() {
        AVSLogUtils.LOGD(TAG, "on connected: any pending request: " + pendingRequests.size());

        if (pendingRequests.size() > 0) {
            // The list is copied and cleared before re-enqueueing because enqueueRequest may add a
            // request back to pendingRequests if the token has expired or the connection has
            // dropped again; those re-added requests wait for the next CONNECTED.
            ArrayList<AVSRequest> requests = new ArrayList<>(pendingRequests);
            resetPendingRequest();
            Iterator<AVSRequest> iterator = requests.iterator();
            while (iterator.hasNext()) {
                AVSRequest pendingRequest = iterator.next();
                // Removal only affects the copy; pendingRequests has already been cleared.
                iterator.remove();
                AVSLogUtils.LOGD(TAG, "sending pending request: " + pendingRequest.toString());
                enqueueRequest(pendingRequest);
            }
        }
    }

    /**
     * clear all pending requests
     */
    private void resetPendingRequest() {
        AVSLogUtils.LOGD(TAG, "reset pending  requests");
        pendingRequests.clear();
    }

    /**
     * @param headers      from response
     * @param parameterKey needed parameter
     * @return value of parameterKey if found
     */
    private static String getHeaderParameter(String headers, String parameterKey) {
        // A null result makes parseResponse treat the body as non-multipart.
        if (headers == null || parameterKey == null) {
            return null;
        }

        // Example: "multipart/related; boundary=\"abc\"" splits at ";", the trimmed token
        // "boundary=\"abc\"" starts with the key, index 8 + 1 = 9 skips "boundary=", and the regex
        // strips the surrounding quotes to give "abc". Matching is by prefix, so the first
        // parameter whose name begins with the key wins.
        String[] tokens = headers.split(";");
        for (String token : tokens) {
            token = token.trim();
            if (token.startsWith(parameterKey)) {
                int index = parameterKey.length() + 1;// key=value
                return token.substring(index).replaceAll("(^\")|(\"$)", "").trim();
            }
        }
        return null;
    }

    /**
     * set the access token
     *
     * @param token
     */
    public void setAccessToken(String token) {

        // Order: store the token for new requests, pass it to the connection manager, then arm the
        // refresh timer from TokenManager's expiry.
        accessToken = token;
        connManager.onSuccessToken(token);
        accessTokenService.startTokenTimer();
    }

    private void startPing() {
        AVSLogUtils.LOGD(TAG, "start ping");
        if (pingAvs != null) {
            pingAvs.stopPing();
        }
        pingAvs = new PingAVS();
        pingAvs.startPing();
    }

    /**
     * isInProgress stops a second refresh from starting while one is running; refreshTimer
     * triggers a refresh shortly before the token expires.
     */
    private class AccessTokenService implements AccessTokenListener {

        private Timer refreshTimer;
        private boolean isInProgress;


        /**
         * Synchronized, so callers on the timer, ping and request threads start at most one token
         * request; a pending timer is cancelled because a refresh is already under way.
         */
        private synchronized void refreshAccessToken() {

            if (isInProgress) {

                AVSLogUtils.LOGD(TAG, "token fetch in progress return");
                return;
            }
            if ((refreshTimer) != null) refreshTimer.cancel();
            isInProgress = true;
            CSVLogger.log(TAG, "Refresh Access Token");
            // Passes this service as the listener, so the result comes back through
            // onAccessTokenReceived or onAccessTokenFailed.
            AuthorizationManager.get().requestAccessToken(this, true);

        }

        public boolean isTokenExpired() {
            return TokenManager.isAccessTokenExpired();

        }

        @Override
        public void onAccessTokenReceived(String accessToken) {

            AVSLogUtils.LOGD(TAG, "success fetching token");
            CSVLogger.log(TAG, "Success fetching token");
            // setAccessToken also restarts the timer; the flag is cleared only afterwards, so no
            // new refresh can start before the token is stored.
            setAccessToken(accessToken);
            isInProgress = false;
        }

        @Override
        public void onAccessTokenFailed() {

            AVSLogUtils.LOGD(TAG, "failed to fetch token");
            CSVLogger.log(TAG, "Failed to fetch token");
            // Queued requests are dropped and each listener is told of the error.
            ArrayList<AVSRequest> dropped = new ArrayList<>(pendingRequests);
            resetPendingRequest();
            for (AVSRequest droppedRequest : dropped) {
                if (droppedRequest.getRequestListener() != null) {
                    droppedRequest.getRequestListener().onRequestError(new IOException("Failed to fetch access token"));
                }
            }
            // Cleared so the next request made with an expired token can start a new refresh.
            isInProgress = false;
        }

        /**
         * timer for refresh token
         */

        public void startTokenTimer() {

            if ((refreshTimer) != null) refreshTimer.cancel();

            // The expiry is read as seconds. Example: 3600 gives a delay of 3,600,000 − 20,000 =
            // 3,580,000 ms. A value below 20 gives a negative delay, which Timer.schedule rejects
            // with IllegalArgumentException.
            long expireTime = TokenManager.getExpireTime();

            AVSLogUtils.LOGD(TAG, "starting access token timer at:" + expireTime);

            // A daemon timer, so it does not keep the process alive.
            refreshTimer = new Timer("TokenTimer", true);
            refreshTimer.schedule(new RefreshTimerTask(), (expireTime * 1000) - (20 * 1000));
        }

        private class RefreshTimerTask extends TimerTask {

            @Override
            public void run() {
                AVSLogUtils.LOGD(TAG, "refresh token timer fired");
                // The connection manager is told of the expiry before the refresh starts, the same
                // order used in enqueueRequest and sendPing.
                connManager.onTokenExpired();
                refreshAccessToken();
            }
        }

    }

    /**
     * Streams an InputStream of unknown length into a request body in fixed chunks until audio is
     * stopped or the stream ends.
     */
    public static class InputStreamRequestBody extends RequestBody {

        /**
         * Each read moves exactly 320 bytes.
         */
        private static final int BUFFER_SIZE = 160 * 2;
        private BufferedSource bufferedSource;
        private InputStream inputStream;
        private MediaType mediaType;
        private volatile boolean stopped;

        public static RequestBody create(MediaType mediaType, InputStream inputStream) {
            return new InputStreamRequestBody(inputStream, mediaType);
        }

        private InputStreamRequestBody(InputStream inputStream, MediaType mediaType) {
            this.inputStream = inputStream;
            this.mediaType = mediaType;
            // The buffered source wraps the stream once and is closed at the end of writeTo.
            bufferedSource = Okio.buffer(Okio.source(inputStream));
            writeAudio = true;
        }

        @Override
        public MediaType contentType() {
            return mediaType;
        }

        @Override
        public long contentLength() {
            // The length of a live stream is not known in advance, so -1 (unknown) is reported.
            return -1;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {

            AVSLogUtils.LOGD(TAG, "c: " + Thread.currentThread().getName());
            try {

                // Each pass blocks until 320 bytes are available, moves them into the sink's
                // buffer and emits them to the network. The loop ends when writeAudio is cleared,
                // this body is stopped, or the stream ends.
                while (writeAudio && !stopped) {
                    try {
                        // readFully throws EOFException when the stream ends before a full chunk
                        // is available; the write then returns normally.
                        bufferedSource.readFully(sink.buffer(), BUFFER_SIZE);
                    } catch (EOFException e) {
                        return;
                    }
                    sink.emit();
                }

            } finally {
                // Closes the source on every exit, including EOF, a stop and an I/O error.
                Util.closeQuietly(bufferedSource);
            }
        }
    }


    /**
     * Each instance owns a HandlerThread that stopPing ends, so a stopped instance cannot be
     * restarted; startPing builds a fresh one each time.
     */
    private class PingAVS {
        /**
         * 5 × 60 × 1000 = 300,000 ms, five minutes.
         */
        private final long PING_INTERVAL = 5 * 60 * 1000;
        HandlerThread pingThread;
        Handler handler;

        public PingAVS() {
            pingThread = new HandlerThread("Ping Thread");
            pingThread.start();
            handler = new Handler(pingThread.getLooper());
        }

        /**
         * ping AVS every five minutes on the ping thread
         */
        public void startPing() {

            // The first ping goes out one interval after start, not immediately; the runnable then
            // reposts itself after each ping.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendPing();
                    handler.postDelayed(this, PING_INTERVAL);
                }
            }, PING_INTERVAL);

        }

        /**
         * Removes all queued callbacks, ends the thread and clears the outer pingAvs field, so a
         * later connect creates a new instance.
         */
        public void stopPing() {
            AVSLogUtils.LOGD(TAG, "stop ping");
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            pingThread.quit();
            pingAvs = null;
        }

        private void sendPing() {
            // Pings only while logged in and connected; otherwise this instance stops itself.
            if (!connManager.isLogOut() && connManager.isConnected()) {
                // With an expired token no ping is sent; a refresh starts and pinging stops until
                // the next CONNECTED calls startPing.
                if (accessTokenService.isTokenExpired()) {
                    AVSLogUtils.LOGD(TAG, "access token expired in ping request return");
                    connManager.onTokenExpired();
                    accessTokenService.refreshAccessToken();
                    stopPing();
                } else {
                    CSVLogger.log(TAG, "Sending ping packet");
                    AVSLogUtils.LOGD(TAG, "sending ping packet on: " + Thread.currentThread().getName());
                    // Built with 0 attempts and no listener, then executed directly on the ping
                    // thread rather than through requestPool, so pings are not queued behind event
                    // uploads.
                    sendPingRequest(new AVSRequest(Resource.PING, null, new LinearRetryPolicy(REQUEST_RETRY_DELAY_MS, 0), null));
                }
                return;
            }
            stopPing();
        }


        private void sendPingRequest(AVSRequest pingRequest) {
            Response response = null;

            try {
                Request request = createRequest(pingRequest.getResource(), pingRequest.getRequestBody());
                response = connManager.executeRequest(request, false);

                AVSLogUtils.LOGD(TAG, "ping response headers: " + response.headers().toString());
                AVSLogUtils.LOGD(TAG, "ping response : " + response.toString());

                // A failed ping is only logged; the connection state is not changed here.
                if (!response.isSuccessful()) {
                    AVSLogUtils.LOGD(TAG, "ping response not successful");
                }
            } catch (MultipartStream.MalformedStreamException e) {
                if (!e.getMessage().equals("Stream ended unexpectedly")) {
                    AVSLogUtils.LOGD(TAG, "Malformed stream exception", e);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The response exists only if execution returned one, and it is closed on every
                // path.
                if (response != null) {
                    AVSLogUtils.LOGD(TAG, "closing ping response");
                    response.close();
                }
            }

        }

    }
}
