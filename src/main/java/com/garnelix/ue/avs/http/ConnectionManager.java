/*
 * Keeps one long-lived HTTP/2 down channel open to the host's directives resource, and supplies
 * OkHttp clients for other requests through executeRequest. A new token (onSuccessToken), a
 * network return or reconnect calls connect, which sets CONNECTING, builds fresh clients and
 * starts a DownChannel thread. That thread sends the authorized request and streams the multipart
 * body into a MultipartParser that feeds the consumer given to the constructor. The state field, a
 * one-permit semaphore and the listener link the steps: onConnected and onDisconnected set the
 * state, release the permit and notify the listener. disConnect tears down on its own executor,
 * and when the server ends the stream, the parse step disconnects and reconnects unless logged
 * out.
 */
package com.garnelix.ue.avs.http;

import android.content.Context;

import com.garnelix.ue.avs.exception.AVSException;
import com.garnelix.ue.avs.exception.AlexaSystemException;
import com.garnelix.ue.avs.lib.v20160207.AVSRequest;
import com.garnelix.ue.avs.lib.v20160207.message.Message;
import com.garnelix.ue.avs.lib.v20160207.message.response.AlexaExceptionResponse;
import com.garnelix.ue.avs.tools.AVSLogUtils;
import com.garnelix.ue.avs.tools.CSVLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public class ConnectionManager {

    private static String TAG = "ConnectionManager";

    /**
     * Goes NOTCONNECTED to CONNECTING in connect, CONNECTING to CONNECTED in onConnected,
     * CONNECTED or CONNECTING to DISCONNECTING in disConnect, and back to NOTCONNECTED in
     * onDisconnected.
     */
    private State connectionState = State.NOTCONNECTED;
    /**
     * Response being streamed by the current down channel; cleared at each open, closed by
     * closeConnection, and matched by hash code in parseDownChannelResponse to tell whether the
     * stream that ended is still the current one.
     */
    private Response downChannelResponse;
    private URL host;
    /**
     * Replaced on every open, so shutdownGracefully always reaches the parser of the latest
     * channel.
     */
    private MultipartParser downChannelParser;
    private DownChannel downChannel;
    private MultipartParser.MultipartParserConsumer parserConsumer;
    private OkHttpClient http2Client;
    private OkHttpClient http2DwnChannelClient;
    private Context context;

    /**
     * Used only by the onSuccessToken thread, so two tokens arriving together run their
     * disconnect-then-connect sequences one after the other.
     */
    private Object lock = new Object();
    private String accessToken;

    private ConnectionPool connectionPool;

    public boolean isLogOut() {
        return isLogOut;
    }

    private IConnection connListener;
    public enum State {
        NOTCONNECTED,
        DISCONNECTING,
        CONNECTING,
        CONNECTED
    }

    /**
     * One fair permit: reconnect takes it, and the already-connecting branch of connect,
     * onConnected and onDisconnected each release it.
     */
    private Semaphore reconnectSemaphore = new Semaphore(1, true);

    /**
     * Set from disConnect's argument and cleared in onConnected; while true, the end of the down
     * channel stream does not reopen it.
     */
    private boolean isLogOut;

    /**
     * Only stores its arguments; nothing touches the network until a token arrives or connect is
     * reached.
     */
    public ConnectionManager(URL host, Context context, MultipartParser.MultipartParserConsumer msgParser){
        this.host = host;
        this.context = context;
        this.parserConsumer = msgParser;
    }

    public State currentState(){
        return connectionState;
    }

    public boolean isConnected(){
        return connectionState == State.CONNECTED;
    }

    /**
     * Acts only while CONNECTED and passes true, so the ended stream is not reopened by itself;
     * the next onSuccessToken opens a new channel.
     */
    void onTokenExpired(){
        if(connectionState == State.CONNECTED){
            CSVLogger.log(TAG,"disconnecting down channel due to token expiry");
            disConnect(true);
        }
    }

    public void setConnectionListener(IConnection l){
        this.connListener = l;
    }

    /**
     * The token is kept for the Bearer header of later down channel requests; the work runs on a
     * new thread so the caller returns at once.
     */
    void onSuccessToken(String token){

        this.accessToken = token;
        AVSLogUtils.LOGD(TAG,"on success token: "+connectionState);
        CSVLogger.log(TAG,"on success token connection state: "+connectionState);
        Thread downChannelSetupThread = new Thread(new Runnable() {


            @Override
            public void run() {

                synchronized (lock) {
                    if (connectionState == State.CONNECTED) {
                        Future future = disConnect(true);
                        if (future != null) {
                            try {
                                // Blocks until the teardown task, including onDisconnected in its
                                // finally, has run, so the state is NOTCONNECTED and connect below
                                // proceeds.
                                future.get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    AVSLogUtils.LOGD(TAG, "establishing down channel ");
                    connect();

                }
            }
        });
        downChannelSetupThread.start();

    }

    void onNetworkReconnected(){
        CSVLogger.log(TAG,"onNetworkReconnected. trying to establish down channel");
        // Calls connect directly without taking the semaphore permit.
        connect();

    }


    /**
     * Synchronized on the instance, not on lock; starts a channel from NOTCONNECTED or
     * DISCONNECTING, and ignores CONNECTING or CONNECTED.
     */
    private synchronized void connect(){
        if(connectionState !=State.CONNECTING && connectionState != State.CONNECTED) {
            connectionState = State.CONNECTING;
            CSVLogger.log(TAG,"connect method.start connection: " );
            startDownChannel();
        }
        else {
            AVSLogUtils.LOGD(TAG,"connection in progress or already connected return: "+connectionState);
            CSVLogger.log(TAG,"connection in progress or already connected return: "+connectionState);
            // Returns the permit a reconnect caller may hold, since no onConnected or
            // onDisconnected will follow to release it.
            reconnectSemaphore.release();
        }
    }

    public void reconnect() {
        try {
            // Waits up to 3 seconds for the single permit. Without one, no connect is attempted.
            boolean canRetry = reconnectSemaphore.tryAcquire(1, 3, TimeUnit.SECONDS);
            AVSLogUtils.LOGD(TAG,"reconnecting to AVS");
            CSVLogger.log(TAG,"reconnect method, can reconnect: "+canRetry);
            if(!canRetry){
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after the permit is taken or after the wait threw; the permit is given back
        // later by connect's ignore branch, onConnected or onDisconnected.
        this.connect();
    }

    /**
     * The pool keeps at most one idle connection for two hours; a read timeout of 0 disables the
     * read limit so the long-lived stream is never cut, and the events client built from
     * newBuilder shares the pool and interceptor but gives up after 20 seconds without data.
     */
    private void createNewHttpClient() throws Exception {
        connectionPool = new ConnectionPool(1, 2L, TimeUnit.HOURS);
        http2DwnChannelClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .connectionPool(connectionPool)
                .addInterceptor(new RepeatInterceptor())
                .build();

        AVSLogUtils.LOGD(TAG,"down channel client pool: " +http2DwnChannelClient.connectionPool().toString());

        http2Client = http2DwnChannelClient.newBuilder()
                .readTimeout(20, TimeUnit.SECONDS).build();


        AVSLogUtils.LOGD(TAG,"request event client pool: "+http2Client.connectionPool().toString());

    }

    /**
     * Any failure building clients or starting the thread resets the state through onDisconnected,
     * so CONNECTING set by connect does not stick.
     */
    void startDownChannel(){
        try {
            createNewHttpClient();
            AVSLogUtils.LOGD(TAG, "starting new down channel thread");
            CSVLogger.log(TAG, "starting new down channel thread");
            downChannel = new DownChannel();
            downChannel.start();
        }catch (Exception e){
            e.printStackTrace();
            onDisconnected();
        }
    }

    /**
     * Synchronous: the calling thread waits for the response, and network failures surface as
     * IOException.
     */
    Response executeRequest(Request request , boolean isDownChannel) throws IOException
    {
        AVSLogUtils.LOGD(TAG,"executing request on "+(isDownChannel?"DownChannel Client":"Events Client"));
        return isDownChannel ? http2DwnChannelClient.newCall(request).execute(): http2Client.newCall(request).execute();
    }

    /**
     * Returns null when already DISCONNECTING or NOTCONNECTED; otherwise the teardown runs on a
     * one-thread executor that is shut down right after submit, so its thread ends once the task
     * finishes.
     */
    public Future disConnect(boolean isLogout){
        if(connectionState !=State.DISCONNECTING && connectionState!=State.NOTCONNECTED) {
            connectionState = State.DISCONNECTING;
            AVSLogUtils.LOGD(TAG,"shutdown");
            this.isLogOut = isLogout;
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (http2DwnChannelClient != null) {
                            try {
                                // Closing the response first makes the blocked read in
                                // parseDownChannelResponse return, so its finally runs with the
                                // logout flag already set.
                                closeConnection();
                            } catch (Exception e) {
                                AVSLogUtils.LOGD(TAG, "close connection has issue");
                                e.printStackTrace();
                            }
                            http2DwnChannelClient.connectionPool().evictAll();
                            http2DwnChannelClient = null;
                            AVSLogUtils.LOGD(TAG, "evict conn");
                        }

                        if (http2Client != null) {
                            try {
                                http2Client.connectionPool().evictAll();
                                http2Client = null;
                            } catch (Exception e) {
                            }
                        }


                        try {
                            if (downChannel != null) {
                                AVSLogUtils.LOGD(TAG, "down thread: " + downChannel);
                                downChannel.shutdownGracefully();
                                downChannel.interrupt();
                                downChannel = null;
                            }
                        }catch (Exception e){}
                    }
                    finally {
                        // Runs even when a teardown step throws, so the state always returns to
                        // NOTCONNECTED and the permit is released.
                        onDisconnected();
                    }
                }
            });
            executor.shutdown();
            return future;
        }else{
            AVSLogUtils.LOGD(TAG,"it is in a process of disconnection ignore");
        }
        return null;
    }

    // Also called from the down channel thread, so it must not block on other locks
    private void onDisconnected(){
        AVSLogUtils.LOGD(TAG,"down channel disconnected : " );
        CSVLogger.log(TAG,"down channel disconnected ");
        // State and permit are reset before the listener is told, so a listener that calls
        // reconnect finds a free permit.
        connectionState= State.NOTCONNECTED;
        reconnectSemaphore.release();
        if(connListener!=null) {
            connListener.onConnectionChanged(State.NOTCONNECTED);
        }
    }

    /**
     * The URL is the host string joined directly to the resource path, with no separator added
     * between them.
     */
    private void doDownChannelRequest(final AVSRequest request) throws Exception {
        // Create the base request using builder calls

        Request.Builder builder = new Request.Builder();
        builder.url(host.toString() + request.getResource().getPath());
        builder.header("Authorization", "Bearer " + accessToken);

        // For POST requests, we need to also set the request body
        if (AVSClient.Resource.Method.POST.equals(request.getResource().getMethod())) {
            builder.post(request.getRequestBody());
        }

        AVSLogUtils.LOGD(TAG,"creating down channel request: "+builder.toString());

        // Pass along the request, but also tell the consumer it needs to be handling the incoming stream
        doDownChannelRequestActual(builder.build(), request.getMultipartParser());
    }

    /**
     * A non-success status closes the response and resets the state without parsing; on success,
     * onConnected runs on another thread because parsing below blocks this thread for the whole
     * life of the stream, and without a listener onConnected is not called, so the state stays
     * CONNECTING.
     */
    private void doDownChannelRequestActual(final Request request, final MultipartParser parser) throws AVSException, IOException {


        final Response resp = executeRequest(request, true);
        AVSLogUtils.LOGD(TAG,"down channel response headers: "+resp.headers().toString());
        if(!resp.isSuccessful()){
            resp.close();
            onDisconnected();
            return;
        }

        Thread downChannelSetupThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if(connListener!=null) {
                    onConnected();
                }
            }
        });
        downChannelSetupThread.start();
        parseDownChannelResponse(resp, parser);
    }

    /**
     * Clearing the logout flag lets a later server-closed stream reopen itself.
     */
    private void onConnected(){
        AVSLogUtils.LOGD(TAG,"on connected: " );
        CSVLogger.log(TAG,"down channel connected");
        connectionState = State.CONNECTED;
        reconnectSemaphore.release();
        connListener.onConnectionChanged(State.CONNECTED);
        isLogOut = false;
    }

    /**
     * Blocks the down channel thread until the server ends the stream or the response is closed;
     * the finally then decides whether to reopen.
     */
    private void parseDownChannelResponse(Response response, MultipartParser parser) throws IOException, AlexaSystemException {

        int status = response.code();

        AVSLogUtils.LOGD(TAG,"parse response Down channel response code: " + status+" response hash code1 : "+response.hashCode());
        CSVLogger.log(TAG,"Down channel response code: " + status);
        try {
            downChannelResponse = response;
            String boundary = getHeaderParameter(response.headers().get("Content-Type"), "boundary");
            InputStream responseBodyStream = response.body().byteStream();
            // With no boundary the body is not multipart. parseException reads all of it and
            // throws if the server sent an Alexa exception; otherwise there is nothing more to parse.
            if (boundary == null) {
                parseException(responseBodyStream, parser);
                return;
            }
            AVSLogUtils.LOGD(TAG,"parse stream begin: ");
            parser.parseStream(responseBodyStream, boundary);
            AVSLogUtils.LOGD(TAG,"parse stream end: ");
        }
        finally {
            AVSLogUtils.LOGD(TAG,"Down channel is closed by Server isLogout: "+isLogOut+" connection state: "+connectionState+" response hash code1 : "+response.hashCode()+ "response hash code2 :"+(downChannelResponse!=null?downChannelResponse.hashCode():-1));
            CSVLogger.log(TAG,"Down channel is closed by Server isLogout: "+isLogOut+" connection state: "+connectionState+" response hash code1 : "+response.hashCode()+ "response hash code2 :"+(downChannelResponse!=null?downChannelResponse.hashCode():-1));
            // Reopens only when not logged out and this response is still the current one, so a
            // stream replaced by a newer channel does not reconnect again.
            if(!isLogOut && downChannelResponse != null && response.hashCode() == downChannelResponse.hashCode()) {
                try {
                    response.close();
                    Future f = null;
                    if(connectionState == State.CONNECTED){
                        f = disConnect(true);

                    }
                    if(f!=null){
                        // The teardown interrupts the down channel thread, which is the thread
                        // running here, so get can throw InterruptedException; the loop retries
                        // until the future is done.
                        while (!f.isDone()) {
                            try {
                                f.get();
                            } catch (InterruptedException e) {
                            }
                        }
                    }
                } catch (ExecutionException e) {
                }

                AVSLogUtils.LOGD(TAG,"reopening down channel");
                this.connect();
            }
        }
    }

    /**
     * Reads the whole stream into memory, then throws only when the parsed message is an
     * AlexaExceptionResponse; any other message is ignored.
     */
    public void parseException(InputStream is, MessageParser parser) throws IOException, AlexaSystemException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        IOUtils.copy(is, os);

        Message msg = parser.parseServerMessage(os.toByteArray());

        if(msg instanceof AlexaExceptionResponse) {
            CSVLogger.log(TAG,"AlexaExceptionResponse message: "+msg.getRawMessage());
            ((AlexaExceptionResponse)msg).throwException();
        }

    }

    /**
     * Example: "multipart/related; boundary=\"abc\"" with name "boundary" splits on ';', finds
     * trimmed "boundary=\"abc\"", skips the name plus one character, strips the quotes and returns
     * "abc"; the match is a prefix test, and null comes back for null inputs or no match.
     */
    private static String getHeaderParameter(String mimeType, String name) {
        if(mimeType != null && name != null) {
            String[] parts = mimeType.split(";");
            int count = parts.length;

            for(int i = 0; i < count; ++i) {
                String s = parts[i];
                String cleanedString = s.trim();
                if(cleanedString.startsWith(name)) {
                    return cleanedString.substring(name.length() + 1).replaceAll("(^\")|(\"$)", "").trim();
                }
            }
        }

        return null;
    }

    /**
     * Runs one open attempt; when a closed stream triggers reconnect, the next DownChannel is
     * started from this thread.
     */
    private class DownChannel extends Thread {
        public DownChannel() {
            this.setName(this.getClass().getSimpleName());
        }

        /**
         * Delegates to the outer field, which holds the parser of the latest open.
         */
        public void shutdownGracefully() {
            downChannelParser.shutdownGracefully();
        }

        public void run() {
            openConnection();
        }

        private void openConnection() {
            AVSLogUtils.LOGD(TAG,"opening connection");
            CSVLogger.log(TAG,"Down Channel opening connection");
            // Cleared so closeConnection and the hash match never act on the previous channel's
            // response.
            downChannelResponse = null;
            // Create a parser, and set the parser's consumer to the app and pass it along to doDownChannelRequest
            downChannelParser = new MultipartParser(parserConsumer);
            AVSRequest request = new AVSRequest(AVSClient.Resource.DIRECTIVES, null, new ExponentialRetryPolicy(1000L, 3), downChannelParser);
            try {
                doDownChannelRequest(request);
            } catch (Exception e) {
                AVSLogUtils.LOGE(TAG, "There was a problem with the request.", e);
                // Any failure, including an Alexa exception thrown while parsing, resets the state
                // to NOTCONNECTED.
                onDisconnected();

            }
        }
    }
    /**
     * Retries a non-success response up to 3 times, so at most 4 attempts: four 503 replies give
     * four calls and the fourth response is returned; each failed response is closed first, and an
     * IOException from proceed is not retried.
     */
    class RepeatInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            int retryCount = 0;
            Request request = chain.request();
            Response response = chain.proceed(request);

            while (!response.isSuccessful() && retryCount < 3) {
                retryCount++;
                response.close();
                response = chain.proceed(request);
            }

            return response;
        }
    }

    /**
     * Receives CONNECTED from onConnected and NOTCONNECTED from onDisconnected, on whichever
     * thread triggered the change.
     */
    public interface IConnection{
        void onConnectionChanged(State state);
    }

    /**
     * Closing the response ends the body stream that the down channel thread is reading.
     */
    private void closeConnection() throws IOException {
        if(downChannelResponse!=null){
            AVSLogUtils.LOGD(TAG,"close down channel response");
            downChannelResponse.close();
        }
    }

}
